/*
 * Stand-in for Google Fit's DataType (play-services-fitness is not served by any registry). Types
 * are equal by name; each knows the OAuth scope that reads it.
 */
package com.google.android.gms.fitness.data;

/**
 * Unlike Google Fit's DataType, this stub defines only a few types and has no getName or
 * getFields, so callers can read only the scope.
 */
public final class DataType {
    private static final String ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
    private static final String LOCATION_READ = "https://www.googleapis.com/auth/fitness.location.read";

    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", ACTIVITY_READ);
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary", ACTIVITY_READ);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", LOCATION_READ);
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", ACTIVITY_READ);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

    private final String name;
    private final String readScope;

    private DataType(String name, String readScope) {
        this.name = name;
        this.readScope = readScope;
    }

    public String getReadScope() {
        return readScope;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataType && name.equals(((DataType) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
