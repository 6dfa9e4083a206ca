/*
 * Schedules a repeating wake-up broadcast to SynchronizationAlarmReceiver and cancels it again.
 * The pending intent and alarm manager are static, so every instance shares one schedule.
 * startAlarm schedules nothing while a pending intent is held, so repeated calls do not stack
 * alarms. cancelAlarm clears that intent so a later start can schedule again. Log text and the
 * system service name come from decode, which reads through a table that initDecoder sets up in
 * the static initializer.
 */
package com.garlerex.connector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SyncAlarmScheduler {
    private static final String TAG = SyncAlarmScheduler.class.getSimpleName();
    /**
     * Non-null once startAlarm has built it, until cancelAlarm clears it; this is the guard that
     * makes startAlarm run only once per schedule.
     */
    private static PendingIntent syncIntent;
    /**
     * Not cleared on cancel, so after a first start cancelAlarm keeps acting; calling cancelAlarm
     * before any start does nothing.
     */
    private static AlarmManager alarmManager;
    private Context context;
    private static int flowCounter = 1;
    private static int flowIndex = 0;
    /**
     * Decoder mode flags, set by initDecoder; decode checks decodeFromBytes before
     * decodeFromChars, so the bytes path wins when both are true.
     */
    private static boolean decodeFromBytes;
    private static boolean decodeFromChars;
    private static int charOffset;
    private static char[] charTable;

    static {
        // Runs before the class is first used, so the table, offset and flags are set before any
        // decode call.
        initDecoder();
        int i = flowCounter + 109;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            int i1 = 4 / 0;
        }
    }

    SyncAlarmScheduler(Context context) {
        // The application context is kept so that the stored context outlives any short-lived
        // component passed in.
        this.context = context.getApplicationContext();
    }

    final void startAlarm() {
        if (syncIntent == null) {
            Log.d(TAG, decode(null, 127, null, "").intern() + 15L + decode(null, 127, null, "").intern());
            Intent intent = new Intent(context, SynchronizationAlarmReceiver.class);
            // Request code 0 and no flags; the same intent object is broadcast below as well.
            syncIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager = (AlarmManager) context.getSystemService(decode(null, 127, null, "").intern());
            if (alarmManager != null) {
                // Repeats every 15 minutes, starting 15 minutes from now.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, syncIntent);
                int i = flowCounter + 55;
                flowIndex = i % 128;
                if (i % 2 != 0) {
                }
            }
            // Sends the broadcast at once, so a sync runs now rather than only after the first
            // fifteen-minute delay.
            context.sendBroadcast(intent);
        }
        int i3 = flowCounter + 53;
        flowIndex = i3 % 128;
        int i4 = i3 % 2;
    }

    final synchronized void cancelAlarm() {
        if (alarmManager != null) {
            int i = flowCounter + 67;
            flowIndex = i % 128;
            int i1 = i % 2;
            Log.d(TAG, decode(null, 127, null, "").intern());
            alarmManager.cancel(syncIntent);
            // Clearing it lets the next startAlarm build a new intent and schedule the alarm
            // again.
            syncIntent = null;
            int i2 = flowCounter + 25;
            flowIndex = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    // Decodes an encoded string by reading the source in reverse through the character table.
    private static String decode(String chars, int shift, int[] codes, String bytes) {
        try {
            Object byteSource = bytes;
            Object charSource = chars;
            int i1 = flowIndex + 25;
            flowCounter = i1 % 128;
            if (i1 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            if (bytes != null) {
                int i2 = flowCounter + 111;
                flowIndex = i2 % 128;
                byteSource = bytes.getBytes("");
                if (i2 % 2 != 0) {
                    ((Object) null).hashCode();
                }
            }
            byte[] byteValues = (byte[]) byteSource;
            int i = 0;
            if (chars != null) {
                int i3 = flowCounter + 67;
                flowIndex = i3 % 128;
                charSource = chars.toCharArray();
                if (i3 % 2 != 0) {
                    ((Object) null).hashCode();
                }
            }
            char[] charValues = (char[]) charSource;
            char[] table = charTable;
            int offset = charOffset;
            // Each output character i comes from the source element at length-1-i, so the result
            // is reversed: with length 3, result[0] reads element 2. Each element plus shift
            // indexes the table, and then offset is subtracted.
            if (decodeFromBytes) {
                int length = byteValues.length;
                char[] result = new char[length];
                for (; i < length; i++) {
                    result[i] = (char) (table[byteValues[length - 1 - i] + shift] - offset);
                }
                String decoded = new String(result);
                int i4 = flowCounter + 3;
                flowIndex = i4 % 128;
                if (i4 % 2 != 0) {
                    int length1 = ((Object[]) null).length;
                }
                return decoded;
            }
            if (decodeFromChars) {
                int length = charValues.length;
                char[] result = new char[length];
                for (; i < length; i++) {
                    result[i] = (char) (table[charValues[length - 1 - i] - shift] - offset);
                }
                return new String(result);
            }
            // Only reached when both mode flags are false; it reads the int codes with the shift
            // subtracted instead of added.
            int length = codes.length;
            char[] result = new char[length];
            while (i < length) {
                int i4 = flowIndex + 51;
                flowCounter = i4 % 128;
                int i5 = i4 % 2;
                result[i] = (char) (table[codes[length - 1 - i] - shift] - offset);
                i++;
                int i6 = flowCounter + 69;
                flowIndex = i6 % 128;
                int i7 = i6 % 2;
            }
            return new String(result);
        } catch (Throwable thrown) {
            // Passes checked exceptions, such as an unsupported charset from getBytes, up through
            // sneakyThrow without declaring or wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    static void initDecoder() {
        // Sets both mode flags to true, so decode always takes the bytes path.
        charOffset = 265;
        decodeFromChars = true;
        charTable = new char[]{};
        decodeFromBytes = true;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
