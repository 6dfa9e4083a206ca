/*
 * Reads today's values for a fixed set of health data types from a Samsung Health HealthDataStore
 * and hands each one to a listener as a SamsungHealthDataValue tagged with a ValueType. The
 * constructor fixes a one-day time window and builds a SamsungHealthDataRetriever. start stores
 * the listener and registers one store observer for many data types. Each query method pairs a
 * data type with a field name, both rebuilt by decode from the companion's character table, builds
 * a read request over the window and passes it to queueRequest, which reads the field from the
 * result and notifies the listener. Results delivered before start has run reach no listener.
 */
package com.garlerex.connector

import com.samsung.android.sdk.healthdata.HealthDataObserver
import com.samsung.android.sdk.healthdata.HealthDataResolver
import com.samsung.android.sdk.healthdata.HealthDataStore
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.TimeZone

/**
 * Implements SamsungHealthDataHandlerInterface over the given store, which is used for the
 * observer registrations in start and is also handed to the retriever built in init.
 */
internal class SamsungHealthDataReporter(
    private val healthStore: HealthDataStore
) : SamsungHealthDataHandlerInterface {

    /**
     * Start of the current day, computed once in init, and that instant plus ONE_DAY_IN_MILLIS;
     * every request built here reads this same window, so a reporter kept past the end of that day
     * keeps querying the day it was created in.
     */
    private val startTime: Long
    private val endTime: Long
    /**
     * One observer object shared by every registration made in start.
     */
    private val mObserver: HealthDataObserver
    /**
     * Built once in init from the same store; every read request in this class goes through its
     * queueSamples.
     */
    private var retriever: SamsungHealthDataRetriever
    /**
     * Null until start runs; queueRequest reaches it with a ?. call, so results that arrive while
     * it is still null are dropped.
     */
    private var mSamsungHealthDataObserver: SamsungHealthDataObserver? = null

    companion object {
        const val TAG = "SHealthClient"
        const val ONE_DAY_IN_MILLIS = 86400000L // (24 * 60 * 60 * 1000)

        /**
         * Set by loadCipherTable before any decode call; decode multiplies it by each character
         * index.
         */
        private var cipherKey: Long = 0
        private lateinit var cipherTable: CharArray

        /**
         * Runs when the companion is first initialized, so the table and key are in place before
         * the first instance's init calls decode.
         */
        init {
            loadCipherTable()
        }

        private fun loadCipherTable() {
            cipherKey = -2343319140768805040L
            // decode indexes this array, so offset plus length of every decode call must stay
            // within its 1453 characters; the largest used here is 1438 + 4 = 1442.
            val chars = CharArray(1453)
            ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1453)
            cipherTable = chars
        }

        // Rebuilds a string from the character table using the given key
        private fun decode(offset: Int, key: Char, length: Int): String {
            val chars = CharArray(length)
            for (i in 0 until length) {
                chars[i] = (cipherTable[offset + i].code.toLong() xor (i * cipherKey) xor key.code.toLong()).toInt().toChar()
            }
            // The same arguments give an equal string on each call; callers intern it so equal
            // results share one instance.
            return String(chars)
        }
    }

    /**
     * Receives each value queueRequest produces. Several queries share one ValueType; for example,
     * four use DynamicValueType.HEART_RATE. The value's dataType and dataTypeName are what tell
     * those results apart.
     */
    interface SamsungHealthDataObserver {
        fun onHealthDataChanged(value: SamsungHealthDataValue, garlerexType: ValueType)
    }

    init {
        // Takes the current moment in the time zone named by the decoded id, then clears hour,
        // minute, second and millisecond to reach that day's midnight. endTime is exactly
        // 86,400,000 ms later, so for a midnight at T the window runs from T to T + 86,400,000.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(decode(0, '\u0000', 3).intern()))
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        startTime = calendar.timeInMillis
        endTime = startTime + ONE_DAY_IN_MILLIS
        mObserver = object : HealthDataObserver(null) {
            override fun onChange(dataTypeName: String) {
            }
        }
        retriever = SamsungHealthDataRetriever(healthStore)
    }

    /**
     * Stores the listener first, so results delivered after this call reach it, then registers
     * mObserver with the store for each data type. Each decode triple here is the same one that
     * some query method passes as its data type.
     */
    fun start(listener: SamsungHealthDataObserver) {
        this.mSamsungHealthDataObserver = listener
        HealthDataObserver.addObserver(healthStore, decode(16, '\u0000', 29).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(45, '\u5e1c', 29).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(74, '\u0000', 27).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(101, '\u0000', 36).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(137, '\uc768', 33).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(170, '\u0000', 25).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(195, '\u0000', 25).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(220, '\u0000', 33).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(253, '\u0000', 30).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(283, '\u4329', 28).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(311, '\u0000', 35).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(137, '\uc768', 33).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(346, '\ucdd7', 24).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(370, '\u2c20', 32).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(402, '\u050c', 30).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(432, '\u689a', 31).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(463, '\u0000', 27).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(283, '\u4329', 28).intern(), mObserver)
        HealthDataObserver.addObserver(healthStore, decode(490, '\u0000', 32).intern(), mObserver)
    }
    /**
     * Reads the given data type over startTime to endTime, passing two decoded property names
     * together with that window to setLocalTimeRange.
     */
    private fun buildIntradayRequest(dataType: String): HealthDataResolver.ReadRequest {
        return HealthDataResolver.ReadRequest.Builder()
            .setDataType(dataType)
            .setLocalTimeRange(decode(522, '\u0000', 10).intern(), decode(532, '\u0000', 11).intern(), startTime, endTime)
            .build()
    }

    /**
     * Its body matches buildIntradayRequest, so choosing one builder over the other does not
     * change the request.
     */
    private fun buildDailyRequest(dataType: String): HealthDataResolver.ReadRequest {
        return HealthDataResolver.ReadRequest.Builder()
            .setDataType(dataType)
            .setLocalTimeRange(decode(522, '\u0000', 10).intern(), decode(532, '\u0000', 11).intern(), startTime, endTime)
            .build()
    }

    /**
     * dataValue is captured by the callback. The loop overwrites it for each record, so the last
     * record's field value is the one reported, and an empty result reports 0.0.
     */
    private fun queueRequest(request: HealthDataResolver.ReadRequest, dataTypeName: String, valueType: ValueType) {
        var dataValue = 0.0
        retriever.queueSamples(request) { readResult: HealthDataResolver.ReadResult ->
            for (hData in readResult) dataValue = hData.getDouble(dataTypeName)
            // The timestamp comes from the clock when the callback runs, not from any record.
            val value = SamsungHealthDataValue(
                dataValue, readResult.dataType, dataTypeName,
                DateUtils.getMinuteDate(System.currentTimeMillis())
            )
            // The result is closed before the listener is called, so the listener gets only the
            // extracted double and names, never the open result.
            readResult.close()
            mSamsungHealthDataObserver?.onHealthDataChanged(value, valueType)
        }
    }
    override fun queryIntradaySteps() {
        val request = buildIntradayRequest(decode(16, '\u0000', 29).intern())
        val dataTypeName = decode(593, '\u974e', 5).intern()
        queueRequest(request, dataTypeName, DynamicValueType.STEPS)
    }

    override fun queryIntradayHeartRate() {
        val request = buildIntradayRequest(decode(45, '\u5e1c', 29).intern())
        val dataTypeName = decode(620, '\ub29d', 16).intern()
        queueRequest(request, dataTypeName, DynamicValueType.HEART_RATE)
    }

    override fun queryIntradayExerciseHeartRate() {
        val request = buildIntradayRequest(decode(74, '\u0000', 27).intern())
        val dataTypeName = decode(663, '\u0000', 15).intern()
        queueRequest(request, dataTypeName, DynamicValueType.HEART_RATE)
    }

    override fun queryIntradayOxygenSaturationHeartRate() {
        val request = buildIntradayRequest(decode(101, '\u0000', 36).intern())
        val dataTypeName = decode(678, '\u0000', 10).intern()
        queueRequest(request, dataTypeName, DynamicValueType.HEART_RATE)
    }

    override fun queryIntradayBloodPressureHeartRate() {
        val request = buildDailyRequest(decode(137, '\uc768', 33).intern())
        val dataTypeName = decode(688, '\u20fb', 5).intern()
        queueRequest(request, dataTypeName, DynamicValueType.HEART_RATE)
    }

    override fun queryIntradayWeight() {
        val request = buildDailyRequest(decode(170, '\u0000', 25).intern())
        val dataTypeName = decode(693, '\u0000', 6).intern()
        queueRequest(request, dataTypeName, DynamicValueType.WEIGHT)
    }

    override fun queryIntradayHeight() {
        val request = buildDailyRequest(decode(195, '\u0000', 25).intern())
        val dataTypeName = decode(722, '\u1dc4', 6).intern()
        queueRequest(request, dataTypeName, DynamicValueType.HEIGHT)
    }

    override fun queryIntradayFloorsClimbed() {
        val request = buildIntradayRequest(decode(220, '\u0000', 33).intern())
        val dataTypeName = decode(751, '\u0000', 5).intern()
        queueRequest(request, dataTypeName, DynamicValueType.FLOORS_CLIMBED)
    }

    override fun queryIntradaySleepStage() {
        val request = buildIntradayRequest(decode(253, '\u0000', 30).intern())
        val dataTypeName = decode(787, '\u0000', 5).intern()
        queueRequest(request, dataTypeName, DynamicValueType.SLEEP_DEEP_BINARY)
    }

    override fun queryIntradayMuscleMass() {
        val request = buildDailyRequest(decode(170, '\u0000', 25).intern())
        val dataTypeName = decode(826, '\u0000', 11).intern()
        queueRequest(request, dataTypeName, DynamicValueType.MUSCLE_MASS)
    }

    override fun queryIntradayFatMass() {
        val request = buildDailyRequest(decode(170, '\u0000', 25).intern())
        val dataTypeName = decode(865, '\ua2db', 13).intern()
        queueRequest(request, dataTypeName, DynamicValueType.FAT_MASS)
    }

    override fun queryIntradayCoveredDistanceBySteps() {
        val request = buildIntradayRequest(decode(16, '\u0000', 29).intern())
        val dataTypeName = decode(903, '\u8a40', 8).intern()
        queueRequest(request, dataTypeName, DynamicValueType.COVERED_DISTANCE)
    }

    override fun queryIntradayCoveredDistanceByExercise() {
        val request = buildIntradayRequest(decode(74, '\u0000', 27).intern())
        val dataTypeName = decode(903, '\u8a40', 8).intern()
        queueRequest(request, dataTypeName, DynamicValueType.COVERED_DISTANCE)
    }

    override fun queryIntradayBurnedCaloriesBySteps() {
        val request = buildIntradayRequest(decode(16, '\u0000', 29).intern())
        val dataTypeName = decode(944, '\u0000', 7).intern()
        queueRequest(request, dataTypeName, DynamicValueType.BURNED_CALORIES)
    }

    override fun queryIntradayBurnedCaloriesByExercise() {
        val request = buildIntradayRequest(decode(74, '\u0000', 27).intern())
        val dataTypeName = decode(944, '\u0000', 7).intern()
        queueRequest(request, dataTypeName, DynamicValueType.BURNED_CALORIES)
    }

    override fun queryIntradayElevationGain() {
        val request = buildIntradayRequest(decode(74, '\u0000', 27).intern())
        val dataTypeName = decode(983, '\uf1bd', 16).intern()
        queueRequest(request, dataTypeName, DynamicValueType.ELEVATION_GAIN)
    }

    override fun queryIntradaySPO2() {
        val request = buildIntradayRequest(decode(101, '\u0000', 36).intern())
        val dataTypeName = decode(1030, '\u0000', 4).intern()
        queueRequest(request, dataTypeName, DynamicValueType.SPO2)
    }

    override fun queryIntradayBodyTemperature() {
        val request = buildDailyRequest(decode(311, '\u0000', 35).intern())
        val dataTypeName = decode(1055, '\u1ed5', 11).intern()
        queueRequest(request, dataTypeName, DynamicValueType.BODY_TEMPERATURE)
    }

    override fun queryIntradayBloodPressureSystolic() {
        val request = buildDailyRequest(decode(137, '\uc768', 33).intern())
        val dataTypeName = decode(1099, '\u0000', 8).intern()
        queueRequest(request, dataTypeName, DynamicValueType.BLOOD_PRESURE_SYSTOLIC)
    }

    override fun queryIntradayBloodPressureDiastolic() {
        val request = buildDailyRequest(decode(137, '\uc768', 33).intern())
        val dataTypeName = decode(1146, '\ue4a9', 9).intern()
        queueRequest(request, dataTypeName, DynamicValueType.BLOOD_PRESURE_DIASTOLIC)
    }

    override fun queryIntradayHbA1c() {
        val request = buildDailyRequest(decode(346, '\ucdd7', 24).intern())
        val dataTypeName = decode(1195, '\u0000', 5).intern()
        queueRequest(request, dataTypeName, DynamicValueType.HBA1C)
    }

    override fun queryIntradayBloodGlucose() {
        val request = buildDailyRequest(decode(370, '\u2c20', 32).intern())
        val dataTypeName = decode(1222, '\ue876', 7).intern()
        queueRequest(request, dataTypeName, DynamicValueType.BLOOD_GLUCOSE)
    }

    override fun queryIntradayFatRatio() {
        val request = buildDailyRequest(decode(170, '\u0000', 25).intern())
        val dataTypeName = decode(1259, '\u0000', 8).intern()
        queueRequest(request, dataTypeName, DynamicValueType.FAT_MASS)
    }

    override fun queryIntradayFatFreeMass() {
        val request = buildDailyRequest(decode(170, '\u0000', 25).intern())
        val dataTypeName = decode(1267, '\uc356', 13).intern()
        queueRequest(request, dataTypeName, DynamicValueType.FAT_FREE_MASS)
    }

    /**
     * Daily queries report DailyDynamicValueType values instead of DynamicValueType; the ValueType
     * parameter of queueRequest accepts both.
     */
    override fun queryDailyMuscleMass() {
        val request = buildDailyRequest(decode(402, '\u050c', 30).intern())
        val dataTypeName = decode(1310, '\u855b', 11).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.MUSCLE_MASS)
    }

    override fun queryDailyWaistCircumference() {
        val request = buildDailyRequest(decode(432, '\u689a', 31).intern())
        val dataTypeName = decode(1321, '\u0000', 12).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.WAIST_CIRCUMFERENCE)
    }

    override fun queryDailyFatMass() {
        val request = buildDailyRequest(decode(463, '\u0000', 27).intern())
        val dataTypeName = decode(1259, '\u0000', 8).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.FAT_MASS)
    }

    override fun queryDailyConsumedCalories() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(944, '\u0000', 7).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_CALORIES)
    }
    override fun queryDailyConsumedFat() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1333, '\u3fa7', 9).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_FAT)
    }
    override fun queryDailyConsumedSaturatedFat() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1342, '\u0000', 13).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_SATURATED_FAT)
    }
    override fun queryDailyConsumedCarbohydrates() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1355, '\u0000', 12).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_CARBOHYDRATES)
    }
    override fun queryDailyConsumedFiber() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1367, '\uc013', 13).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_FIBER)
    }
    override fun queryDailyConsumedSugar() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1380, '\u199b', 5).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_SUGAR)
    }
    override fun queryDailyConsumedProtein() {
        val request = buildDailyRequest(decode(490, '\u0000', 32).intern())
        val dataTypeName = decode(1385, '\u10b8', 13).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_PROTEIN)
    }
    override fun queryDailyConsumedSodium() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1398, '\u0000', 6).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_SODIUM)
    }
    override fun queryDailyConsumedPotassium() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1404, '\u0000', 9).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_POTASSIUM)
    }
    override fun queryDailyConsumedVitaminA() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1413, '\u0000', 9).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_VITAMIN_A)
    }
    override fun queryDailyConsumedVitaminC() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1422, '\ue3bd', 9).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_VITAMIN_C)
    }
    override fun queryDailyConsumedCalcium() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1431, '\u0000', 7).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_CALCIUM)
    }
    /**
     * Like every query here, it returns nothing and reaches the listener only through the callback
     * in queueRequest.
     */
    override fun queryDailyConsumedIron() {
        val request = buildDailyRequest(decode(283, '\u4329', 28).intern())
        val dataTypeName = decode(1438, '\u0000', 4).intern()
        queueRequest(request, dataTypeName, DailyDynamicValueType.CONSUMED_IRON)
    }
}
