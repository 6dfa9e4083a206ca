/*
 * Stand-in for the Samsung Health SDK's HealthDataObserver (the SDK is not served by any
 * registry): told by S Health, the host app, when data of a type changes. There is no host here
 * to tell it, so addObserver keeps nothing.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

public abstract class HealthDataObserver {
    /**
     * The handler is ignored, and onChange is never called in this stub.
     */
    public HealthDataObserver(Handler handler) {
    }

    public abstract void onChange(String dataTypeName);

    public static void addObserver(HealthDataStore store, String dataTypeName, HealthDataObserver observer) {
    }
}
