/*
 * A started service that keeps one StepSensorListener in a static field, creating and registering
 * it on the first start command and unregistering it on destroy. On Android O and later, onCreate
 * creates a notification channel whose id and name join the class name to decoded suffixes, then
 * puts the service in the foreground under notification id 1. Binding always yields null. The
 * static guardState and guardSeed counters are stepped modulo 128 in each method, including
 * decodeString.
 */
package com.garlerex.connector;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class StepDetectionService extends Service {
    /**
     * Static, so a single listener is shared across service instances; null means none is
     * registered.
     */
    private static StepSensorListener stepCounter;

    @Override
    public void onCreate() {
        int guard = guardSeed + 59;
        guardState = guard % 128;
        // Both branches do the same work; parity only picks which copy runs.
        if ((guard % 2 != 0 ? 0 : 1) != 0) {
            super.onCreate();
            // NotificationChannel needs API 26, so older versions return here without a channel or
            // foreground start.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
        } else {
            super.onCreate();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
        }
        String channelId = StepDetectionService.class.getSimpleName() + decodeString(151, "", 8, 11, false).intern();
        String channelName = StepDetectionService.class.getSimpleName() + decodeString(150, "", 10,
                13, true).intern();
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = (NotificationManager) getSystemService(decodeString(182,
                "", 9, 12, false).intern());
        // Without a NotificationManager, no channel is made and the service is not moved to the
        // foreground.
        if (manager != null) {
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").build();
            // The channel must exist before the notification that names it is posted, hence this
            // order.
            startForeground(1, notification);
            int guardEnd = guardState + 115;
            guardSeed = guardEnd % 128;
            if (guardEnd % 2 == 0) {}
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int guard = guardState + 83;
        guardSeed = guard % 128;
        if ((guard % 2 == 0 ? 53 : 19) != 19) {
            StepSensorListener current = stepCounter;
            // Guard trap: always throws a NullPointerException
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
            if (current != null) {
                return START_STICKY;
            }
        } else if (stepCounter != null) {
            return START_STICKY;
        }
        // The application context is used so the listener does not keep a reference to this
        // service.
        stepCounter = new StepSensorListener(getApplicationContext());
        stepCounter.registerSensor(getApplicationContext());
        int guardEnd = guardSeed + 41;
        guardState = guardEnd % 128;
        int parity = guardEnd % 2;
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        int guard = guardSeed + 31;
        guardState = guard % 128;
        int parity = guard % 2;
        int guardEnd = guardSeed + 25;
        guardState = guardEnd % 128;
        if ((guardEnd % 2 != 0 ? 0 : 1) != 1) {
            try {
                int length = ((Object[]) null).length;
                return null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        int guard = guardSeed + 91;
        guardState = guard % 128;
        int parity = guard % 2;
        // Unregistering before clearing the field leaves no sensor attached; the next start
        // command then registers a fresh listener.
        if ((stepCounter != null ? 1 : 0) != 0) {
            stepCounter.unregisterSensor(getApplicationContext());
            stepCounter = null;
            int guardEnd = guardState + 73;
            guardSeed = guardEnd % 128;
            if (guardEnd % 2 == 0) {}
        }
        super.onDestroy();
    }



    private static int guardState, guardSeed = 1;
    /**
     * Subtracted from every output char; input 'a' (97) with key 151 gives 248 minus 75, so 173.
     */
    private static int decodeOffset = 75;

    // Decodes an obfuscated string constant: shift, rotate, optionally reverse
    private static String decodeString(final int key, final String s, final int deduction, final int readonly, final boolean indicates) {
        Object source = s;
        if ((s != null ? 50 : 37) != 37) {
            int guard = guardState + 1;
            guardSeed = guard % 128;
            if ((guard % 2 == 0 ? 0 : 1) != 1) {
                source = s.toCharArray();
                try {
                    int trap = 57 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                source = s.toCharArray();
            }
        }
        final char[] chars = (char[]) source;
        // readonly sets the output length, so chars needs at least that many entries.
        char[] chars2 = new char[readonly];
        int guardMid = guardSeed + 73;
        guardState = guardMid % 128;
        int parity = guardMid % 2;
        int i = 0;
        while ((i < readonly ? 81 : 53) != 53) {
            int step = guardState + 55;
            guardSeed = step % 128;
            if (step % 2 == 0) {
                chars2[i] = (char) (key % chars[i]);
                chars2[i] -= decodeOffset;
                i += 37;
                continue;
            }
            chars2[i] = (char) (chars[i] + key);
            chars2[i] -= decodeOffset;
            i++;
        }
        // Rotates left by deduction; with readonly 11 and deduction 8, tail is 3, so old slots
        // 8..10 move to 0..2 and old slots 0..7 move to 3..10. deduction must not exceed readonly.
        if (deduction > 0) {
            int rotateGuard = guardSeed + 15;
            guardState = rotateGuard % 128;
            int rotateParity = rotateGuard % 2;
            char[] chars3 = new char[readonly];
            System.arraycopy(chars2, 0, chars3, 0, readonly);
            int tail = readonly - deduction;
            System.arraycopy(chars3, 0, chars2, tail, deduction);
            System.arraycopy(chars3, deduction, chars2, 0, tail);
        }
        char[] chars4;
        // When indicates is true, the rotated chars are also reversed.
        if (indicates) {
            chars4 = new char[readonly];
            for (int k = 0; (k < readonly ? 0 : 1) != 1; k++) {
                chars4[k] = chars2[readonly - k - 1];
            }
        } else {
            chars4 = chars2;
        }
        String decoded = new String(chars4);
        int guardEnd = guardSeed + 47;
        guardState = guardEnd % 128;
        int parityEnd = guardEnd % 2;
        return decoded;
    }
}
