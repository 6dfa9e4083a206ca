package com.garlerex.connector;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import com.selvarel.IndexMath;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class StepSensorListener implements SensorEventListener {

    private static final String TAG = StepSensorListener.class.getSimpleName();
    private Context context;
    private SharedPreferences prefs;
    private static int flowCounter = 0;
    private static int flowIndex = 1;
    private static char[] charTable;
    private static char gridSize;

    static {
        initDecoder();
        int i = flowCounter + 5;
        flowIndex = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static void enableStepTracking() {
        KeyStoreHelper.prefs.edit().putBoolean(decode(16, (byte) 2, "").intern(), true).apply();
        int i = flowIndex + 113;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static void disableStepTracking() {
        KeyStoreHelper.prefs.edit().putBoolean(decode(16, (byte) 2, "").intern(), false).apply();
        int i = flowCounter + 35;
        flowIndex = i % 128;
        int i2 = i % 2;
    }

    StepSensorListener(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(decode(22, (byte) 35, "").intern(), Context.MODE_PRIVATE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int i = flowIndex + 37;
        flowCounter = i % 128;
        int i2 = i % 2;
        // Converts the event's elapsed-realtime timestamp to wall-clock milliseconds.
        long timeInMillis = System.currentTimeMillis() + ((event.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000);
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            int stepCount = (int) event.values[0];
            int offset = this.prefs.getInt(decode(24, (byte) 111, "").intern(), stepCount);
            if (stepCount < offset) {
                int i3 = flowCounter + 77;
                flowIndex = i3 % 128;
                int i4 = i3 % 2;
                this.prefs.edit().putInt(decode(24, (byte) 111, "").intern(), 0).apply();
                offset = 0;
            }
            Date minuteDate = DateUtils.Companion.getMinuteDate(timeInMillis);
            if (minuteDate.after(DateUtils.Companion.getMinuteDate(this.prefs.getLong(decode(14, (byte) 101, "").intern(), 0)))) {
                if (stepCount != 0) {
                    this.prefs.edit().putInt(decode(24, (byte) 111, "").intern(), stepCount).apply();
                    int newSteps = stepCount - offset;
                    if (newSteps > 0) {
                        Log.d(TAG, decode(17, (byte) 54, "").intern() + minuteDate + decode(2, (byte) 77, "").intern() + ((double) newSteps));
                        GarlerexDBManager garlerexDBManager = new GarlerexDBManager(this.context);
                        String accessToken = new Credentials().getAccessToken();
                        if (accessToken != null) {
                            List<GarlerexDynamicValue> values = new ArrayList<>();
                            values.add(new GarlerexDynamicValue(accessToken, minuteDate, DataSourceType.GARLEREX_CONNECTOR.getRawValue(), DynamicValueType.STEPS.getType(), 0, (double) newSteps, null, null, null, null));
                            garlerexDBManager.storeDynamicValue(values);
                        }
                    }
                }
                this.prefs.edit().putLong(decode(14, (byte) 101, "").intern(), minuteDate.getTime()).apply();
            }
        }
        int i6 = flowCounter + 45;
        flowIndex = i6 % 128;
        if (i6 % 2 == 0) {
            int i7 = 83 / 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        int i = flowCounter + 77;
        flowIndex = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    final void registerSensor(Context context) {
        Log.d(TAG, decode(30, (byte) 5, "").intern());
        SensorManager sensorManager = (SensorManager) context.getSystemService(decode(6, (byte) 17, "").intern());
        if (sensorManager != null) {
            int i = flowIndex + 21;
            flowCounter = i % 128;
            int i2 = i % 2;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST);
        }
        int i3 = flowCounter + 95;
        flowIndex = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 73 / 0;
        }
    }

    final void unregisterSensor(Context context) {
        int i = flowIndex + 71;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            Log.d(TAG, decode(108, (byte) 25, "").intern());
            SensorManager sensorManager = (SensorManager) context.getSystemService(decode(68, (byte) 122, "").intern());
            if (!(sensorManager == null)) {
                sensorManager.unregisterListener(this);
            }
        } else {
            Log.d(TAG, decode(30, (byte) 104, "").intern());
            SensorManager sensorManager2 = (SensorManager) context.getSystemService(decode(6, (byte) 17, "").intern());
            if (sensorManager2 != null) {
                sensorManager2.unregisterListener(this);
            }
        }
        int i2 = flowIndex + 101;
        flowCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    // Decodes an encoded string pair by pair using positions in a character grid.
    private static String decode(int length, byte shift, String text) {
        char[] chars = text != null ? text.toCharArray() : null;
        char[] table = charTable;
        char size = gridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            int i1 = flowCounter + 49;
            flowIndex = i1 % 128;
            if (i1 % 2 == 0) {
                length += 88;
                result[length] = (char) (chars[length] << shift);
            } else {
                length--;
                result[length] = (char) (chars[length] - shift);
            }
        }
        if (length > 1) {
            int i1 = flowCounter + 125;
            flowIndex = i1 % 128;
            int i2 = i1 % 2;
            for (int i3 = 0; i3 < length; i3 += 2) {
                char first = chars[i3];
                int i4 = i3 + 1;
                char second = chars[i4];
                if (first == second) {
                    int i5 = flowCounter + 27;
                    flowIndex = i5 % 128;
                    int i6 = i5 % 2;
                    result[i3] = (char) (first - shift);
                    result[i4] = (char) (second - shift);
                } else {
                    int firstRow = IndexMath.divide(first, size);
                    int firstColumn = IndexMath.modulo(first, size);
                    int secondRow = IndexMath.divide(second, size);
                    int secondColumn = IndexMath.modulo(second, size);
                    if (firstColumn != secondColumn) {
                        if (firstRow != secondRow) {
                            int firstCell = IndexMath.linearIndex(firstRow, secondColumn, size);
                            int secondCell = IndexMath.linearIndex(secondRow, firstColumn, size);
                            result[i3] = table[firstCell];
                            result[i4] = table[secondCell];
                            int i11 = flowCounter + 43;
                            flowIndex = i11 % 128;
                            int i12 = i11 % 2;
                        } else {
                            int nextFirstColumn = IndexMath.nextIndex(firstColumn, size);
                            int nextSecondColumn = IndexMath.nextIndex(secondColumn, size);
                            int firstCell = IndexMath.linearIndex(firstRow, nextFirstColumn, size);
                            int secondCell = IndexMath.linearIndex(secondRow, nextSecondColumn, size);
                            result[i3] = table[firstCell];
                            result[i4] = table[secondCell];
                        }
                    } else {
                        int nextFirstRow = IndexMath.nextIndex(firstRow, size);
                        int nextSecondRow = IndexMath.nextIndex(secondRow, size);
                        int firstCell = IndexMath.linearIndex(nextFirstRow, firstColumn, size);
                        int secondCell = IndexMath.linearIndex(nextSecondRow, secondColumn, size);
                        result[i3] = table[firstCell];
                        result[i4] = table[secondCell];
                    }
                }
            }
        }
        return new String(result);
    }

    static void initDecoder() {
        charTable = new char[]{};
        gridSize = '\u0006';
    }
}
