/*
 * Stand-in for Google Fit's Subscription (play-services-fitness is not served by any registry):
 * a recording subscription to one data type.
 */
package com.google.android.gms.fitness.data;

public final class Subscription {
    private final DataType dataType;

    public Subscription(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
