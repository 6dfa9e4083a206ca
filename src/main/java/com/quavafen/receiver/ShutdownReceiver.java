/*
 * Starts SensorListenerService with true as the second argument on every broadcast received,
 * without checking the intent's action.
 */
package com.quavafen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavafen.service.SensorListenerService;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SensorListenerService.start(context, true);
    }
}
