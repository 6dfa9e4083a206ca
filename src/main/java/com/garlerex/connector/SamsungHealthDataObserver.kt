/*
 * Routes health-data change notifications to reporter queries. onChange compares the changed data
 * type name against names rebuilt at call time by decodeString, and each matching branch starts
 * one or more reporter queries for that data type. decodeString builds each name from the shared
 * stringTable, which is filled once when the companion object loads, using a per-name key, length
 * and offset. Names that match no branch reach the empty else branch, so those changes are ignored
 * and no query runs.
 */
package com.garlerex.connector

import com.samsung.android.sdk.healthdata.HealthDataObserver

import java.nio.ByteBuffer

internal class SamsungHealthDataObserver(private val reporter: SamsungHealthDataReporter) :
    HealthDataObserver(null) {
    override fun onChange(dataTypeName: String) {
        // Kotlin's when tests branches top to bottom and stops at the first match, so each change
        // decodes every name up to the matching one, and all of them when nothing matches.
        when (dataTypeName) {
            //-----------------------SAMSUNG_INTRA_DAY_DATA---------------------------
            decodeString('\uf8b3', 29, 375).intern() -> reporter.queryIntradayHeartRate()
            // A single notification fans out to three queries, which are called one after another
            // in this order.
            decodeString('\u9954', 29, 255).intern() -> {
                reporter.queryIntradaySteps()
                reporter.queryIntradayCoveredDistanceBySteps()
                reporter.queryIntradayBurnedCaloriesBySteps()
            }
            // Each of these grouped branches issues its queries in sequence, so a failing call
            // stops the calls listed after it.
            decodeString('\u0000', 27, 404).intern() -> {
                reporter.queryIntradayExerciseHeartRate()
                reporter.queryIntradayCoveredDistanceByExercise()
                reporter.queryIntradayBurnedCaloriesByExercise()
                reporter.queryIntradayElevationGain()
            }
            decodeString('\udb81', 35, 483).intern() -> reporter.queryIntradayBodyTemperature()
            decodeString('\u9e7b', 33, 284).intern() -> {
                reporter.queryIntradayBloodPressureSystolic()
                reporter.queryIntradayBloodPressureDiastolic()
                reporter.queryIntradayBloodPressureHeartRate()
            }
            decodeString('\u1a29', 32, 161).intern() -> reporter.queryIntradayBloodGlucose()
            decodeString('\u8217', 33, 342).intern() -> reporter.queryIntradayFloorsClimbed()
            decodeString('\u0000', 30, 39).intern() -> reporter.queryIntradaySleepStage()
            decodeString('\uc99a', 36, 125).intern() -> {
                reporter.queryIntradayOxygenSaturationHeartRate()
                reporter.queryIntradaySPO2()
            }
            decodeString('\u6b1c', 25, 317).intern() -> reporter.queryIntradayHeight()
            decodeString('\ucd00', 25, 100).intern() -> {
                reporter.queryIntradayWeight()
                reporter.queryIntradayMuscleMass()
                reporter.queryIntradayFatMass()
            }

            //-----------------------SAMSUNG_DAILY_DATA---------------------------
            decodeString('\u4d9d', 30, 193).intern() -> reporter.queryDailyMuscleMass()
            decodeString('\u44a7', 27, 12).intern() -> reporter.queryDailyFatMass()
            decodeString('\u27c0', 31, 69).intern() -> reporter.queryDailyWaistCircumference()
            decodeString('\u0000', 24, 431).intern() -> reporter.queryIntradayHbA1c()
            decodeString('\u0000', 32, 223).intern() -> reporter.queryDailyConsumedProtein()
            decodeString('\u0000', 28, 455).intern() -> {
                reporter.queryDailyConsumedCalcium()
                reporter.queryDailyConsumedCalories()
                reporter.queryDailyConsumedCarbohydrates()
                reporter.queryDailyConsumedFat()
                reporter.queryDailyConsumedFiber()
                reporter.queryDailyConsumedIron()
                reporter.queryDailyConsumedPotassium()
                reporter.queryDailyConsumedSaturatedFat()
                reporter.queryDailyConsumedSodium()
                reporter.queryDailyConsumedSugar()
                reporter.queryDailyConsumedVitaminA()
                reporter.queryDailyConsumedVitaminC()
            }
            else -> {}
        }
    }

    private companion object {
        /**
         * Used in decodeString as a multiplier by character index, so each position in a name is
         * combined with a different mask.
         */
        private const val STRING_KEY = -5798714460675561878L

        // Encoded character table used to build the data type names
        private val stringTable: CharArray = CharArray(518).also {
            ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(it, 0, 518)
        }

        // Decodes `length` characters starting at `offset` of the table with the given key
        private fun decodeString(key: Char, length: Int, offset: Int): String {
            // Precondition: offset + length must not exceed the table size of 518, or indexing
            // throws; the largest pair used here, offset 483 with length 35, ends exactly at 518.
            val chars = CharArray(length)
            for (index in 0 until length) {
                // At index 0 the product index * STRING_KEY is 0, so the first character is just
                // the table character XOR the key; toInt().toChar() keeps only the lower 16 bits
                // of the Long result.
                chars[index] = (stringTable[offset + index].code.toLong() xor (index * STRING_KEY) xor key.code.toLong())
                    .toInt().toChar()
            }
            return String(chars)
        }
    }
}
