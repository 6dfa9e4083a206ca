/*
 * On each alarm, starts the synchronization service under a wake lock, so the device stays awake
 * until that service reports completion.
 */
package com.garlerex.connector;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives the synchronization alarm set by {@link SyncAlarmScheduler} and starts
 * {@link SynchronizationIntentService}, holding a wake lock until the service calls
 * {@link #completeWakefulIntent(Intent)}.
 */
public class SynchronizationAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm intent's extras are not passed on; the service always gets a fresh intent.
        startWakefulService(context, new Intent(context, SynchronizationIntentService.class));
    }
}
