/*
 * Carries a success flag, a value and an error message; with private fields and only getters, the
 * three values cannot change after construction.
 */
package com.garlerex.connector;

final class TokenResult {
    private boolean success;
    private String value;
    private String errorMessage;

    TokenResult(boolean success, String value, String errorMessage) {
        this.success = success;
        this.value = value;
        this.errorMessage = errorMessage;
    }

    final boolean isSuccess() {
        return success;
    }

    final String getValue() {
        return value;
    }

    final String getErrorMessage() {
        return errorMessage;
    }
}
