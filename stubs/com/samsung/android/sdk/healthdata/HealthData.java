/*
 * Stand-in for the Samsung Health SDK's HealthData (the SDK is not served by any registry): one
 * record of an S Health data type, its properties by name.
 */
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;

public class HealthData {
    /**
     * Nothing fills this map, so every getter returns zero; the SDK's class has put methods.
     */
    private final Map<String, Number> values = new HashMap<>();

    public long getLong(String key) {
        Number value = values.get(key);
        return value == null ? 0L : value.longValue();
    }

    public double getDouble(String key) {
        Number value = values.get(key);
        return value == null ? 0.0 : value.doubleValue();
    }
}
