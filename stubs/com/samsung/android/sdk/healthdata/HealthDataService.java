/*
 * Stand-in for the Samsung Health SDK's HealthDataService (the SDK is not served by any registry):
 * the SDK's set-up before a HealthDataStore is made. There is nothing to set up here.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {
    public void initialize(Context context) {
    }
}
