/*
 * Result of LoginHelper.login. NO_CONNECTION also covers encoding errors and malformed or
 * unexpected replies.
 */
package com.quavafen;

public enum LoginResult {
	NO_CONNECTION,
	BAD_CREDENTIALS,
	SUCCESS,
	UNSUPPORTED_USER_TYPE
}
