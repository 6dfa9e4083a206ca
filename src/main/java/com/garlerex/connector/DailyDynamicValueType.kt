/*
 * Declares a ValueType interface whose companion exposes shared ValueTypeImpl constants for body
 * measurements and consumed nutrients, each built from a numeric code and a second integer.
 */
package com.garlerex.connector

/**
 * Type interface of daily dynamic values
 */
interface DailyDynamicValueType : ValueType {

    companion object {
        /**
         * Body measurements use codes in the 5000 range and pass 1 as the second argument.
         */
        val WAIST_CIRCUMFERENCE: ValueType = ValueTypeImpl(
            5027,
            1
        )
        val MUSCLE_MASS: ValueType = ValueTypeImpl(
            5021,
            1
        )
        val FAT_MASS: ValueType = ValueTypeImpl(
            5024,
            1
        )
        /**
         * Calories is the only 8000-range code that passes 1; every other nutrient below passes 0.
         */
        val CONSUMED_CALORIES: ValueType = ValueTypeImpl(
            8000,
            1
        )
        val CONSUMED_FAT: ValueType = ValueTypeImpl(
            8001,
            0
        )
        val CONSUMED_SATURATED_FAT: ValueType = ValueTypeImpl(
            8002,
            0
        )
        val CONSUMED_CARBOHYDRATES: ValueType = ValueTypeImpl(
            8003,
            0
        )
        /**
         * Codes are not in declaration order: fiber uses 8009 though sugar after it uses 8004.
         */
        val CONSUMED_FIBER: ValueType = ValueTypeImpl(
            8009,
            0
        )
        val CONSUMED_SUGAR: ValueType = ValueTypeImpl(
            8004,
            0
        )
        val CONSUMED_PROTEIN: ValueType = ValueTypeImpl(
            8005,
            0
        )
        /**
         * Sodium and potassium likewise run in reverse, 8013 then 8012.
         */
        val CONSUMED_SODIUM: ValueType = ValueTypeImpl(
            8013,
            0
        )
        val CONSUMED_POTASSIUM: ValueType = ValueTypeImpl(
            8012,
            0
        )
        val CONSUMED_VITAMIN_A: ValueType = ValueTypeImpl(
            8023,
            0
        )
        val CONSUMED_VITAMIN_C: ValueType = ValueTypeImpl(
            8032,
            0
        )
        val CONSUMED_CALCIUM: ValueType = ValueTypeImpl(
            8010,
            0
        )
        val CONSUMED_IRON: ValueType = ValueTypeImpl(
            8011,
            0
        )
    }
}
