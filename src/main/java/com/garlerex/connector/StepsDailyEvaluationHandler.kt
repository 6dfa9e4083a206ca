/*
 * Adds up the day's step readings from the local database into one value and sends it through
 * DataSourceClient with the caller's token and app credentials. If there are no readings or the
 * send fails, it writes to the error log, with the tag and message text built by decodeString from
 * a character table.
 */
package com.garlerex.connector

import android.content.Context
import android.util.Log
import java.util.Date

class StepsDailyEvaluationHandler(private val context: Context,
                                  private val accessToken: String,
                                  private val appId: String,
                                  private val appSecret: String) {

    fun upload() {
        val beginOfDay = DateUtils.getStartOfDayTimestamp()
        val endOfDay = DateUtils.getEndOfDayTimestamp()
        // Only entries between the start and end of the current day whose type equals the steps
        // type are kept.
        val dynamicValues = GarlerexDBManager(context).getDynamicValues(beginOfDay, endOfDay).filter {
            it.type != null &&
                    it.type!! == DynamicValueType.STEPS.type
        }

        var dynamicValue: DynamicValue? = null
        if (dynamicValues.isNotEmpty()) {
            // The user id comes from the first entry only.
            val userId = dynamicValues.first().userId
            // Any kept entry with a null doubleValue makes this throw.
            val sum = dynamicValues.sumOf { it.doubleValue!! }
            val date = Date(DateUtils.getEndOfDayTimestamp())
            val dataSource = DataSourceType.GARLEREX_CONNECTOR.rawValue
            val dynamicValueType = DynamicValueType.STEPS.type
            dynamicValue = GarlerexDynamicValue(userId = userId,
                timestamp = date,
                dataSourceType = dataSource,
                type = dynamicValueType,
                valueType = 1,
                longValue = sum.toLong())
        }

        if (dynamicValue == null) {
            Log.e(decodeString("", true, intArrayOf()).intern(),
                decodeString("", true, intArrayOf()).intern())
            return
        }

        // A null result ends the method without logging.
        val result = DataSourceClient(context).sendValues(
            accessToken,
            appId,
            appSecret,
            listOf(dynamicValue),
            DataSourceType.GARLEREX_CONNECTOR
        ) ?: return

        if (!result.isSuccess) {
            Log.e(decodeString("", true, intArrayOf()).intern(),
                decodeString("", false, intArrayOf()).intern() + result.errorMessage)
        }
    }

    companion object {
        private val charTable: CharArray = charArrayOf()

        // Rebuilds a string from a slice of the character table: params hold offset, length, shift and rotation.
        private fun decodeString(data: String?, reverse: Boolean, params: IntArray): String {
            val bytes = data?.toByteArray(charset(""))
            // params must hold at least four values, and offset plus length must fit inside
            // charTable.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val source = CharArray(length)
            System.arraycopy(charTable, offset, source, 0, length)
            var chars = source
            if (bytes != null) {
                chars = CharArray(length)
                var previous = 0
                for (i in 0 until length) {
                    val doubled = source[i].code shl 1
                    // Each character is twice its source code, plus 1 when the matching byte is 1,
                    // minus the previous output code. For example, source 65 with byte 1 and
                    // previous 0 gives 131.
                    chars[i] = (if (bytes[i].toInt() == 1) doubled + 1 - previous else doubled - previous).toChar()
                    previous = chars[i].code
                }
            }
            // Rotates left by rotation: with length 5 and rotation 2, "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = chars.copyOf()
                System.arraycopy(copy, 0, chars, length - rotation, rotation)
                System.arraycopy(copy, rotation, chars, 0, length - rotation)
            }
            // Without reverse, result is the same array as chars, so the shift below changes it in
            // place.
            val result = if (reverse) CharArray(length) { chars[length - it - 1] } else chars
            if (shift > 0) {
                for (i in 0 until length) {
                    result[i] = result[i] - params[2]
                }
            }
            return String(result)
        }
    }
}
