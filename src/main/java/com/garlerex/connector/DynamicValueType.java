/*
 * ValueType constants, each built from a numeric id and a second number that is 0, 1 or 2 here;
 * every _BINARY constant uses 2.
 */
package com.garlerex.connector;

/**
 * Interface fields are implicitly public static final, so each constant is one shared instance,
 * created when the interface is initialized.
 */
public interface DynamicValueType extends ValueType{

    /**
     * Ids are not in order of declaration, so code should look constants up by field, not by
     * position.
     */
    ValueType STEPS = new ValueTypeImpl(1000, 0);
    ValueType CHARGE_BINARY = new ValueTypeImpl(1110, 2);
    ValueType DOFFED_BINARY = new ValueTypeImpl(1111, 2);
    ValueType SLEEP_BINARY = new ValueTypeImpl(1112, 2);
    ValueType REST_BINARY = new ValueTypeImpl(1113, 2);
    ValueType ACTIVE_BINARY = new ValueTypeImpl(1114, 2);
    ValueType WALK_BINARY = new ValueTypeImpl(1115, 2);
    ValueType RUN_BINARY = new ValueTypeImpl(1116, 2);
    ValueType BIKE_BINARY = new ValueTypeImpl(1117, 2);
    ValueType TRANSPORT_BINARY = new ValueTypeImpl(1118, 2);
    /**
     * The activity flags take the consecutive ids 1110 to 1119.
     */
    ValueType SITTING_BINARY = new ValueTypeImpl(1119, 2);

    ValueType ACTIVITY_TYPE = new ValueTypeImpl(1200, 1);

    ValueType LATITUDE = new ValueTypeImpl(1401, 0);
    ValueType LONGITUDE = new ValueTypeImpl(1402, 0);

    ValueType HEART_RATE = new ValueTypeImpl(3000, 1);
    ValueType HEIGHT = new ValueTypeImpl(5030, 1);

    ValueType COVERED_DISTANCE = new ValueTypeImpl(1001, 1);
    ValueType BURNED_CALORIES = new ValueTypeImpl(1010, 1);

    ValueType ELEVATION_GAIN = new ValueTypeImpl(1003, 0);

    /**
     * Sleep-stage ids run from 2002 to 2006 and are declared in descending order.
     */
    ValueType SLEEP_AWAKE_BINARY = new ValueTypeImpl(2006, 2);
    ValueType SLEEP_LIGHT_BINARY = new ValueTypeImpl(2005, 2);
    ValueType SLEEP_DEEP_BINARY = new ValueTypeImpl(2003, 2);
    ValueType SLEEP_REM_BINARY = new ValueTypeImpl(2002, 2);

    ValueType FLOORS_CLIMBED = new ValueTypeImpl(1002, 1);

    ValueType SPO2 = new ValueTypeImpl(3002, 0);
    ValueType BODY_TEMPERATURE = new ValueTypeImpl(5040, 0);
    ValueType BLOOD_PRESURE_SYSTOLIC = new ValueTypeImpl(3301, 1);
    ValueType BLOOD_PRESURE_DIASTOLIC = new ValueTypeImpl(3300, 1);
    ValueType HBA1C = new ValueTypeImpl(3303, 0);
    ValueType BLOOD_GLUCOSE = new ValueTypeImpl(3302, 0);
    ValueType WEIGHT = new ValueTypeImpl(5020, 0);
    ValueType FAT_FREE_MASS = new ValueTypeImpl(5023, 1);
    ValueType MUSCLE_MASS = new ValueTypeImpl(5021, 1);
    ValueType FAT_MASS = new ValueTypeImpl(5024, 1);

    ValueType CONSUMED_PROTEIN = new ValueTypeImpl(8005, 0);

}
