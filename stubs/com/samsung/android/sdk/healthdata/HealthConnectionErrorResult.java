/*
 * Stand-in for the Samsung Health SDK's HealthConnectionErrorResult (the SDK is not served by any
 * registry): why a connection to S Health failed, handed to ConnectionListener.onConnectionFailed.
 */
package com.samsung.android.sdk.healthdata;

/**
 * Empty here, unlike the SDK's class, which offers getErrorCode, hasResolution and resolve.
 */
public class HealthConnectionErrorResult {
}
