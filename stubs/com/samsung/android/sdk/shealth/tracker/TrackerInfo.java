/*
 * Stand-in for the Samsung Health SDK's TrackerInfo (the SDK is not served by any registry): a
 * tracker as TrackerManager hands it out, built from the TrackerData it read.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

public final class TrackerInfo {
    final TrackerData data;

    /** The context is not needed by this stand-in; only the tracker's data is kept. */
    TrackerInfo(Context context, TrackerData data) {
        this.data = data;
    }

    /** A tracker can be started when its availability is positive. */
    public boolean isAvailable() {
        return data.availability > 0;
    }
}
