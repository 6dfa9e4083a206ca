/*
 * Reads today's records from a Samsung Health data store, uploads them through DataSourceClient
 * and stores the latest uploaded local timestamp in preferences. Each query method builds a
 * ReadRequest for one data type and passes it, with a value key and a value type, to readValues.
 * readValues registers an asynchronous listener that turns the records into SamsungDynamicValue
 * objects and hands the list to a daily or intraday upload callback. setUploadTimestamp runs only
 * when that upload reports success, and an empty list counts as success. The strings given to the
 * SDK, the logger and the preference key come from decodeString, which reads a character table
 * built in the companion object's init block.
 */
package com.garlerex.connector

import android.app.Activity
import android.os.AsyncTask
import android.util.Log
import com.samsung.android.sdk.healthdata.HealthDataResolver
import com.samsung.android.sdk.healthdata.HealthDataStore
import com.samsung.android.sdk.healthdata.HealthResultHolder
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.TimeZone

/**
 * The three credentials go into every upload, and accessToken also starts the preference key.
 * mStore is passed unchecked to each HealthDataResolver.
 */
class SamsungHealthDataFetcher(
    private val accessToken: String,
    private val appId: String,
    private val appSecret: String,
    private val activity: Activity,
    private val mStore: HealthDataStore?)
    : SamsungHealthDataHandlerInterface,
        SamsungHealthDataReceiver {

    /**
     * One parser instance is shared by the result listeners of every read.
     */
    private val parser = SamsungHealthDataParser()

    /**
     * The Calendar uses the time zone whose ID decodeString yields, and clearing every field below
     * the day gives the current day's midnight in that zone. It is recomputed on each call, so
     * every request takes a fresh start time.
     */
    private fun getStartOfDayMillis() = Calendar.getInstance(TimeZone.getTimeZone(decodeString(0,
        0x0.toChar(), 3)))
        .apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    /**
     * Evaluated once at construction, not per request: if midnight is T, this holds T + 86,400,000
     * for the life of the instance.
     */
    private val tomorrowStartMillis = getStartOfDayMillis() + ONE_DAY_IN_MILLIS

    /**
     * Sets only a lower bound at today's midnight. Unlike buildLocalTimeRangeRequest, it has no
     * end time.
     */
    private fun buildReadRequest(dataType: String): HealthDataResolver.ReadRequest =
            HealthDataResolver.ReadRequest.Builder()
                    .setDataType(dataType)
                    .setTimeAfter(getStartOfDayMillis())
                    .build()

    /**
     * Limits records to between today's midnight and tomorrowStartMillis. The two field names tell
     * the resolver which record properties hold the time and its local offset.
     */
    private fun buildLocalTimeRangeRequest(
        dataType: String,
        sourceTimeField: String,
        localTimeField: String): HealthDataResolver.ReadRequest =
            HealthDataResolver.ReadRequest.Builder()
                    .setDataType(dataType)
                    .setLocalTimeRange(sourceTimeField, localTimeField, getStartOfDayMillis(),
                            tomorrowStartMillis)
                    .build()

    /**
     * Starts an asynchronous read and returns at once. The records reach callback later, inside
     * the listener, already converted by the parser. timeKey names the long field that sets each
     * value's minute date.
     */
    private fun readValues(
        readRequest: HealthDataResolver.ReadRequest,
        valueKey: String,
        dynamicValueType: ValueType,
        timeKey: String,
        callback: (List<SamsungDynamicValue>) -> Unit) {

        // For each record, reads the double at valueKey and the long at timeKey. The result is
        // closed after mapping and before callback runs, so callback receives only the finished
        // list.
        fun buildResultHandler(): (HealthDataResolver.ReadResult) -> Unit = { result ->
            callback(result.mapNotNull { data ->
                val sourceTime = data.getLong(timeKey)
                // Carries the result's data type and the value key along with the value, so the
                // parser can tell which field the number came from.
                SamsungHealthDataValue(
                    data.getDouble(valueKey),
                    result.dataType,
                    valueKey,
                    DateUtils.getMinuteDate(sourceTime)).let {
                    // A null from the parser drops that record through mapNotNull, so the list may
                    // be shorter than the result, or empty.
                    parser.parseSamsungHealthData(it, dynamicValueType)
                }
            }.also { result.close() })
        }

        // Each read gets its own resolver over the same store.
        with(HealthDataResolver(mStore, null)) {
            try {
                // The listener fires only when the SDK delivers the result, so nothing after this
                // line can rely on the data being present.
                read(readRequest).setResultListener(HealthResultHolder.ResultListener(buildResultHandler()))
            } catch (e: Exception) {
                // An exception while starting the read is logged together with the request and
                // then swallowed. The callback never runs in that case, so that type gets no
                // upload and no timestamp update.
                Log.e(decodeString(8, '\u8587', 20), decodeString(28, '\u0000', 8) + readRequest + decodeString(36, '\u0000', 7), e)
            }
        }
    }

    /**
     * Daily reads use their own decoded time key and send values through uploadDaily, not
     * uploadIntraday.
     */
    private fun readDailyValues(
        readRequest: HealthDataResolver.ReadRequest,
        valueKey: String,
        dynamicValueType: ValueType) =
        readValues(
            readRequest,
            valueKey,
            dynamicValueType,
            decodeString(173, '\u2b17', 11),
            { values -> if (uploadSamsungDailyValues(values)) setUploadTimestamp(values) }
        )

    /**
     * The time key here is the same decoded field that every intraday query passes as the range's
     * time field. The range filter and each value's timestamp therefore read the same property.
     */
    private fun readIntradayValues(
        readRequest: HealthDataResolver.ReadRequest,
        valueKey: String,
        dynamicValueType: ValueType) =
        readValues(
            readRequest,
            valueKey,
            dynamicValueType,
            decodeString(93, '\u66a3', 10),
            { values -> if (uploadSamsungIntradayValues(values)) setUploadTimestamp(values) }
        )

    /**
     * Takes the same time key and upload callback as readIntradayValues, so both paths behave the
     * same. Only the query methods differ in which one they call.
     */
    private fun readLiveValues(
        readRequest: HealthDataResolver.ReadRequest,
        valueKey: String,
        dynamicValueType: ValueType) = readValues(
        readRequest,
        valueKey,
        dynamicValueType,
        decodeString(93, '\u66a3', 10),
        { values -> if (uploadSamsungIntradayValues(values)) setUploadTimestamp(values) }
    )

    /**
     * Returns false only when a non-empty list fails to upload. With an empty list it logs a
     * warning and returns true, so setUploadTimestamp still runs.
     */
    internal fun uploadSamsungIntradayValues(values: List<SamsungDynamicValue>): Boolean {
        if (values.isNotEmpty()) {
            // A new DataSourceClient is created for every call, tied to the constructor's
            // activity.
            val result = DataSourceClient(activity).uploadIntraday(
                accessToken, appId, appSecret, values, DataSourceType.SAMSUNG)
            // A null result counts as a failure, the same as isSuccess being false. The log then
            // appends the error message, or "null" when there is no result.
            if (result != null && result.isSuccess) {
                return true
            } else {
                Log.e(decodeString(184, '\u0000', 13), decodeString(197, '\u0000', 42) +
                    result?.errorMessage)
                return false
            }
        } else {
            // An empty list falls through to the final return true.
            Log.w(decodeString(184, '\u0000', 13), decodeString(251, '\u0000', 63))
        }
        return true
    }

    /**
     * Mirrors uploadSamsungIntradayValues: an empty list is a success, and a null or failed result
     * is a failure. It also logs the whole list at debug level before uploading.
     */
    internal fun uploadSamsungDailyValues(values: List<SamsungDynamicValue>): Boolean {
        if (values.isEmpty()) {
            Log.w(decodeString(184, '\u0000', 13), decodeString(314, '\u0000', 60))
        } else {
            Log.d(decodeString(184, '\u0000', 13), values.toString())
            val result = DataSourceClient(activity).uploadDaily(
                accessToken, appId, appSecret, values, DataSourceType.SAMSUNG)
            if (result == null || !result.isSuccess) {
                Log.e(decodeString(184, '\u0000', 13), decodeString(197, '\u0000', 42) +
                        result?.errorMessage)
                return false
            }
        }
        return true
    }

    /**
     * Stores the latest local timestamp of the uploaded values for this access token
     */
    internal fun setUploadTimestamp(values: List<SamsungDynamicValue>) {
        // The key joins accessToken, a decoded suffix and the simple class name, and it contains
        // no data type. Every query's callback therefore reads and overwrites the same entry. The
        // stored value comes from DateUtils.getLastLocalTimestamp, which is given the entry's
        // current value as its second argument.
        KeyStoreHelper.prefs.edit()
            .putLong(
                accessToken + decodeString(114, '\u343f', 17) + SamsungDynamicValue::class.java.simpleName,
                DateUtils.getLastLocalTimestamp(values,
                    DateUtils.getLastUploadTimestamp(accessToken, SamsungDynamicValue::class.java.simpleName)).time)
            .apply()
    }

    /**
     * Every intraday query passes the same two decoded time fields. Steps shares its data type
     * with both "by steps" queries, which read different value keys.
     */
    override fun queryIntradaySteps() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(374, '\u0000', 29),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(403, '\u5e33', 5),
        DynamicValueType.STEPS
    )

    /**
     * Reads the same time fields as the other intraday queries but its own data type and key.
     */
    override fun queryIntradayHeartRate() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(430, '\u0000', 29),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(459, '\ube68', 16),
        DynamicValueType.HEART_RATE
    )

    /**
     * Its data type is shared with the distance, calories and elevation queries that read exercise
     * records.
     */
    override fun queryIntradayExerciseHeartRate() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(502, '\u0000', 27),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(529, '\u0000', 15),
        DynamicValueType.HEART_RATE
    )

    /**
     * Shares its data type with queryIntradaySPO2 but reads a different key, and parses the value
     * as HEART_RATE.
     */
    override fun queryIntradayOxygenSaturationHeartRate() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(544, '\u891c', 36),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(580, '\u102f', 10),
        DynamicValueType.HEART_RATE
    )

    /**
     * Goes through readLiveValues. Its data type is shared with the systolic and diastolic
     * queries, and it reads a separate key as HEART_RATE.
     */
    override fun queryIntradayBloodPressureHeartRate() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(590, '\ubec9', 33),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(623, '\u0000', 5),
        DynamicValueType.HEART_RATE
    )

    /**
     * This data type is also read by the muscle mass, fat mass, fat ratio and fat-free mass
     * queries. Each one picks a different value key from the same records.
     */
    override fun queryIntradayWeight() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(628, '\u1a77', 25),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(653, '\u0000', 6),
        DynamicValueType.WEIGHT
    )

    /**
     * Uses readLiveValues with its own data type and key.
     */
    override fun queryIntradayHeight() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(682, '\u337e', 25),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(707, '\uec84', 6),
        DynamicValueType.HEIGHT
    )

    /**
     * Uses readIntradayValues with its own data type and key.
     */
    override fun queryIntradayFloorsClimbed() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(736, '\ua5d3', 33),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(769, '\u0000', 5),
        DynamicValueType.FLOORS_CLIMBED
    )

    /**
     * Its values are parsed as SLEEP_DEEP_BINARY.
     */
    override fun queryIntradaySleepStage() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(805, '\u4b71', 30),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(835, '\ub78f', 5),
        DynamicValueType.SLEEP_DEEP_BINARY
    )

    /**
     * Same data type as queryIntradayWeight, with a different value key.
     */
    override fun queryIntradayMuscleMass() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(628, '\u1a77', 25),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(874, '\u0000', 11),
        DynamicValueType.MUSCLE_MASS
    )

    /**
     * Same data type as queryIntradayWeight, parsed as FAT_MASS.
     */
    override fun queryIntradayFatMass() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(628, '\u1a77', 25),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(913, '\u0000', 13),
        DynamicValueType.FAT_MASS
    )

    /**
     * Reads the same value key as queryIntradayCoveredDistanceByExercise, but from the steps data
     * type.
     */
    override fun queryIntradayCoveredDistanceBySteps() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(374, '\u0000', 29),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(951, '\u0000', 8),
        DynamicValueType.COVERED_DISTANCE
    )

    /**
     * Reads exercise records. Both distance queries produce COVERED_DISTANCE values.
     */
    override fun queryIntradayCoveredDistanceByExercise() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(502, '\u0000', 27),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(951, '\u0000', 8),
        DynamicValueType.COVERED_DISTANCE
    )

    /**
     * Its value key is also used by queryIntradayBurnedCaloriesByExercise and
     * queryDailyConsumedCalories.
     */
    override fun queryIntradayBurnedCaloriesBySteps() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(374, '\u0000', 29),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(992, '\ucf00', 7),
        DynamicValueType.BURNED_CALORIES
    )

    /**
     * Uses the exercise data type with the same calorie key as the steps variant.
     */
    override fun queryIntradayBurnedCaloriesByExercise() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(502, '\u0000', 27),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(992, '\ucf00', 7),
        DynamicValueType.BURNED_CALORIES
    )

    /**
     * Uses the exercise data type and parses the value as ELEVATION_GAIN.
     */
    override fun queryIntradayElevationGain() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(502, '\u0000', 27),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1031, '\u0000', 16),
        DynamicValueType.ELEVATION_GAIN
    )

    /**
     * Uses the oxygen saturation data type and parses the value as SPO2.
     */
    override fun queryIntradaySPO2() = readIntradayValues(
        buildLocalTimeRangeRequest(
            decodeString(544, '\u891c', 36),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1078, '\u0000', 4),
        DynamicValueType.SPO2
    )

    /**
     * Uses readLiveValues and parses the value as BODY_TEMPERATURE.
     */
    override fun queryIntradayBodyTemperature() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(1103, '\u0000', 35),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1138, '\u0000', 11),
        DynamicValueType.BODY_TEMPERATURE
    )

    /**
     * Uses the blood pressure data type and parses the value as BLOOD_PRESURE_SYSTOLIC.
     */
    override fun queryIntradayBloodPressureSystolic() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(590, '\ubec9', 33),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1182, '\u0000', 8),
        DynamicValueType.BLOOD_PRESURE_SYSTOLIC
    )

    /**
     * Uses the blood pressure data type with a different key, parsed as BLOOD_PRESURE_DIASTOLIC.
     */
    override fun queryIntradayBloodPressureDiastolic() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(590, '\ubec9', 33),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1229, '\u0000', 9),
        DynamicValueType.BLOOD_PRESURE_DIASTOLIC
    )

    /**
     * Uses readLiveValues and parses the value as HBA1C.
     */
    override fun queryIntradayHbA1c() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(1278, '\u0000', 24),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1302, '\u9583', 5),
        DynamicValueType.HBA1C
    )

    /**
     * Uses readLiveValues and parses the value as BLOOD_GLUCOSE.
     */
    override fun queryIntradayBloodGlucose() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(1329, '\u0000', 32),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1361, '\u0000', 7),
        DynamicValueType.BLOOD_GLUCOSE
    )

    /**
     * Uses the same value key as queryDailyFatMass and also stores the values as FAT_MASS.
     */
    override fun queryIntradayFatRatio() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(628, '\u1a77', 25),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1398, '\u7f3e', 8),
        DynamicValueType.FAT_MASS
    )

    /**
     * Uses the weight data type and parses the value as FAT_FREE_MASS.
     */
    override fun queryIntradayFatFreeMass() = readLiveValues(
        buildLocalTimeRangeRequest(
            decodeString(628, '\u1a77', 25),
            decodeString(93, '\u66a3', 10),
            decodeString(103, '\u4121', 11)),
        decodeString(1406, '\u0f61', 13),
        DynamicValueType.FAT_FREE_MASS
    )

    /**
     * Daily queries use buildReadRequest, which has no end time, and parse through
     * DailyDynamicValueType.
     */
    override fun queryDailyMuscleMass() = readDailyValues(
        buildReadRequest(decodeString(1449, '\u0000', 30)),
        decodeString(1479, '\u0000', 11),
        DailyDynamicValueType.MUSCLE_MASS
    )

    /**
     * Uses its own daily data type and key, parsed as WAIST_CIRCUMFERENCE.
     */
    override fun queryDailyWaistCircumference() = readDailyValues(
        buildReadRequest(decodeString(1490, '\u0000', 31)),
        decodeString(1521, '\u7ee9', 12),
        DailyDynamicValueType.WAIST_CIRCUMFERENCE
    )

    /**
     * Uses its own daily data type, parsed as FAT_MASS.
     */
    override fun queryDailyFatMass() = readDailyValues(
        buildReadRequest(decodeString(1533, '\uefe9', 27)),
        decodeString(1398, '\u7f3e', 8),
        DailyDynamicValueType.FAT_MASS
    )

    /**
     * Most consumed-nutrient queries share this data type and differ only in value key. The
     * calorie key is the same one the intraday burned-calorie queries read.
     */
    override fun queryDailyConsumedCalories() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(992, '\ucf00', 7),
        DailyDynamicValueType.CONSUMED_CALORIES
    )

    /**
     * Same nutrition data type, with its own key for fat.
     */
    override fun queryDailyConsumedFat() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1588, '\u0000', 9),
        DailyDynamicValueType.CONSUMED_FAT
    )

    override fun queryDailyConsumedSaturatedFat() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1597, '\u1ee8', 13),
        DailyDynamicValueType.CONSUMED_SATURATED_FAT
    )

    override fun queryDailyConsumedCarbohydrates() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1610, '\ubc36', 12),
        DailyDynamicValueType.CONSUMED_CARBOHYDRATES
    )

    override fun queryDailyConsumedFiber() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1622, '\u0000', 13),
        DailyDynamicValueType.CONSUMED_FIBER
    )

    override fun queryDailyConsumedSugar() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1635, '\u0000', 5),
        DailyDynamicValueType.CONSUMED_SUGAR
    )

    /**
     * Uses a different data type from the other consumed-nutrient queries.
     */
    override fun queryDailyConsumedProtein() = readDailyValues(
        buildReadRequest(decodeString(1640, '\ufe18', 32)),
        decodeString(1672, '\u0000', 13),
        DailyDynamicValueType.CONSUMED_PROTEIN
    )

    /**
     * Same nutrition data type, with its own key for sodium.
     */
    override fun queryDailyConsumedSodium() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1685, '\u3373', 6),
        DailyDynamicValueType.CONSUMED_SODIUM
    )

    override fun queryDailyConsumedPotassium() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1691, '\u2f1d', 9),
        DailyDynamicValueType.CONSUMED_POTASSIUM
    )

    override fun queryDailyConsumedVitaminA() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1700, '\ud4f5', 9),
        DailyDynamicValueType.CONSUMED_VITAMIN_A
    )

    override fun queryDailyConsumedVitaminC() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1709, '\u1eef', 9),
        DailyDynamicValueType.CONSUMED_VITAMIN_C
    )

    override fun queryDailyConsumedCalcium() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1718, '\u0000', 7),
        DailyDynamicValueType.CONSUMED_CALCIUM
    )

    override fun queryDailyConsumedIron() = readDailyValues(
        buildReadRequest(decodeString(1560, '\u608b', 28)),
        decodeString(1725, '\u77ae', 4),
        DailyDynamicValueType.CONSUMED_IRON
    )

    /**
     * An AsyncTask running the given handler in the background.
     */
    internal class HandlerAsyncTask(private val handler: () -> Unit) : AsyncTask<Void, Void, Any?>() {

        // Runs the handler on the AsyncTask worker thread. It returns null, so there is never a
        // result to pass on.
        override fun doInBackground(vararg params: Void?): Any? {
            handler()
            return null
        }
    }

    /**
     * Queries the intraday values, apart from the exercise, oxygen saturation and blood pressure
     * heart rates, and all daily values; the results are uploaded in the read callbacks
     */
    override fun runDataFetching() {
        // Intraday
        queryIntradaySteps()
        // Each call only registers a listener and returns, so the uploads arrive in whatever order
        // the store answers. Every callback also writes the same timestamp entry.
        queryIntradayHeartRate()
        queryIntradayWeight()
        queryIntradayHeight()
        queryIntradayFloorsClimbed()
        queryIntradaySleepStage()
        queryIntradayMuscleMass()
        queryIntradayFatMass()
        queryIntradayCoveredDistanceBySteps()
        queryIntradayCoveredDistanceByExercise()
        queryIntradayBurnedCaloriesByExercise()
        queryIntradayBurnedCaloriesBySteps()
        queryIntradayElevationGain()
        queryIntradaySPO2()
        queryIntradayBodyTemperature()
        queryIntradayBloodPressureSystolic()
        queryIntradayBloodPressureDiastolic()
        queryIntradayHbA1c()
        queryIntradayBloodGlucose()
        queryIntradayFatRatio()
        queryIntradayFatFreeMass()
        // Daily
        queryDailyMuscleMass()
        // The daily queries start right after the intraday ones without waiting for any of their
        // results.
        queryDailyWaistCircumference()
        queryDailyFatMass()
        queryDailyConsumedCalories()
        queryDailyConsumedFat()
        queryDailyConsumedSaturatedFat()
        queryDailyConsumedCarbohydrates()
        queryDailyConsumedFiber()
        queryDailyConsumedSugar()
        queryDailyConsumedProtein()
        queryDailyConsumedSodium()
        queryDailyConsumedPotassium()
        queryDailyConsumedVitaminA()
        queryDailyConsumedVitaminC()
        queryDailyConsumedCalcium()
        queryDailyConsumedIron()
    }

    /**
     * Holds the table and the multiplier that decodeString reads. Both are set once, in the init
     * block, when the class is first used.
     */
    companion object {
        /**
         * Number of milliseconds between midnight for today and tomorrow ( this day, next day)
         */
        const val ONE_DAY_IN_MILLIS = 86400000L

        /**
         * TAG for logging purposes
         */
        const val TAG = "SHDataFetcher"

        /**
         * Every decodeString call needs offset + len to be no more than 1762, the table length.
         */
        private val decodeTable : CharArray
        /**
         * Multiplied by the character index in decodeString, so each position in a string gets a
         * different mask.
         */
        private var decodeKey = 0L
        init {
            decodeKey = 6904884087129118303UL.toLong()
            val cs = CharArray(1762)
            // ISO-8859-1 turns each source character into one byte. The char view then pairs the
            // bytes big-endian, the ByteBuffer default, so 1762 chars need 3524 bytes.
            val bb = ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1))

            // Copies exactly 1762 chars into cs, which then becomes decodeTable.
            bb.asCharBuffer().get(cs, 0, 1762)

            decodeTable = cs

        }
        /**
         * Rebuilds len characters starting at offset. The same offset, key and length always give
         * the same string, which is why several queries share one decoded data type name.
         */
        private fun decodeString(offset: Int, xorKey: Char, len: Int) : String {
            // Each table char is XOR-ed with a position-dependent key and the given key char
            val cs = CharArray(len)
            // With len 0 the range 0..-1 is empty, and the result is an empty string.
            for(i in 0..(len-1)) {
                cs[i] = (decodeTable[offset + i].code.toLong() xor (i * decodeKey) xor xorKey.code.toLong()).toInt().toChar()
            }
            return String(cs)
        }

    }
}
