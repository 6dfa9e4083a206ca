/*
 * Stand-in for the Samsung Health SDK's HealthDataStore (the SDK is not served by any registry):
 * the connection to S Health, the host app on the device. Connecting always succeeds here.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataStore {
    /** Told when the connection to S Health is made, fails or ends. */
    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    private final ConnectionListener listener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    /** Connects and calls the listener's onConnected. */
    public void connectService() {
        // Called at once, before connectService returns, unlike the SDK, which calls it later,
        // once S Health answers.
        listener.onConnected();
    }

    /** Disconnects and calls the listener's onDisconnected. */
    public void disconnectService() {
        listener.onDisconnected();
    }
}
