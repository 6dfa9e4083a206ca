package com.garlerex.connector;

final class TokenResult {
    private boolean success;
    private String accessToken;
    private String refreshToken;

    TokenResult(boolean success, String accessToken, String refreshToken) {
        this.success = success;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    final boolean isSuccess() {
        return success;
    }

    final String getAccessToken() {
        return accessToken;
    }

    final String getRefreshToken() {
        return refreshToken;
    }

    // The same values under the names Connector uses: the third value is the server's error message.

    final boolean isSuccessful() {
        return isSuccess();
    }

    final String getValue() {
        return getAccessToken();
    }

    final String getErrorMessage() {
        return getRefreshToken();
    }
}
