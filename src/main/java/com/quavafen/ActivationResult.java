/*
 * The two outcomes that ActivationHelper.activate can return.
 */
package com.quavafen;

public enum ActivationResult {
    SUCCESS,
    FAILED
}
