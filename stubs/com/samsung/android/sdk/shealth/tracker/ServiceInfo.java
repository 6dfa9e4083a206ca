/*
 * Stand-in for the Samsung Health SDK's ServiceInfo (the SDK is not served by any registry). It
 * holds only the service types that TrackerManager reads from the "type" column.
 */
package com.samsung.android.sdk.shealth.tracker;

public class ServiceInfo {
    public enum Type {
        APP,
        GOAL,
        PROGRAM,
        TRACKER
    }
}
