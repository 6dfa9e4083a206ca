/*
 * Stand-in for the Samsung Health SDK's Shealth entry point (the SDK is not served by any
 * registry). It only tells whether the S Health app is installed on this device.
 */
package com.samsung.android.sdk.shealth;

import android.content.Context;
import android.content.pm.PackageManager;

public class Shealth {
    /** The S Health app, the host program that the SDK talks to. */
    public static final String SHEALTH_PACKAGE = "com.sec.android.app.shealth";

    private static Context appContext;

    /** Must be called once before any feature check. */
    public void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Every feature is there when the S Health app is installed.
     *
     * @throws IllegalStateException before initialize
     */
    public boolean isFeatureEnabled(int... features) {
        if (appContext == null) {
            throw new IllegalStateException("Shealth is not initialized.");
        }
        try {
            appContext.getPackageManager().getPackageInfo(SHEALTH_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
