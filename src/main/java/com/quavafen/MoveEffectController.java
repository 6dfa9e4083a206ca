/*
 * Controller names as enum constants, with no fields or methods of their own.
 */
package com.quavafen;

public enum MoveEffectController {
	ACTION,
	CONVERSATION,
	ERROR,
	EVENT,
	FRIEND,
	GOAL,
	GROUP,
	PUBLIC,
	RUNNER,
	STATISTICS,
	LOGOUT,
	APPLAUNCH, 
	DEEPLINK,
	RUNNERAPP
}
