/*
 * A direct connection reports back through one of two methods: onResult with the token and its
 * flags, or onError with the message and error details.
 */
package com.garlerex.connector;

/**
 * Receives the outcome of a direct data source connection
 * ({@link Connector#handleDataSourceDirectConnection}).
 */
public interface ConnectorCallback {
    void onResult(String accessToken, int errorCode, boolean isPartnerUserCreated, String infoMessage);

    void onError(String errorMessage, int errorCode, String detailedErrorsJSON);
}
