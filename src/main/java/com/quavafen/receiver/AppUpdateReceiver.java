/*
 * Starts SensorListenerService with false as the second argument on every broadcast received,
 * without checking the intent's action.
 */
package com.quavafen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavafen.service.SensorListenerService;

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SensorListenerService.start(context, false);
    }
}
