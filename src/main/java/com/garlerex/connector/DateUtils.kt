/*
 * Computes calendar timestamps in the default time zone: day boundaries, minute-truncated dates,
 * yesterday, the newest timestamp in a list of values, and a stored upload time per token and
 * name. Each method builds a fresh Calendar from a millisecond time and adjusts it through the
 * private setTimeOfDay extension, so no calendar state is shared between calls.
 * getLastUploadTimestamp reads KeyStoreHelper.prefs and limits the result to a window that starts
 * at midnight seven days back.
 */
package com.garlerex.connector

import com.selvarel.CharPermutation
import java.util.Calendar
import java.util.Date

class DateUtils {

    companion object {
        private const val KEY = 969104148591924771L

        /**
         * Returns local midnight of the given day (the current time by default); for example,
         * 14:35:10.250 becomes 00:00:00.000 on the same date.
         */
        fun getStartOfDayTimestamp(day: Date = Date()): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = day.time
            calendar.setTimeOfDay(0, 0, 0, 0)
            return calendar.timeInMillis
        }

        /**
         * Returns the last millisecond of the day, so the range from start to end of day includes
         * both ends.
         */
        fun getEndOfDayTimestamp(day: Date = Date()): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = day.time
            calendar.setTimeOfDay(23, 59, 59, 999)
            return calendar.timeInMillis
        }

        /**
         * Returns a [Date] with seconds and lower to be zero.
         */
        fun getMinuteDate(time: Long): Date {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            // Hour and minute are left as they are because null arguments skip those fields; for
            // example, 10:42:37.512 becomes 10:42:00.000.
            calendar.setTimeOfDay(second = 0, milliseconds = 0)
            return calendar.time
        }

        /**
         * Returns the current moment minus one day, keeping the time of day rather than moving to
         * midnight.
         */
        fun getYesterdayDate(): Date {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            return calendar.time
        }

        /**
         * Returns the newest value's timestamp, or lastUploadTimestamp only when the list is
         * empty; the fallback is never compared, so a newest value older than lastUploadTimestamp
         * still wins.
         */
        fun getLastLocalTimestamp(values: List<DynamicValue>, lastUploadTimestamp: Date): Date {
            var result = lastUploadTimestamp
            if (values.isNotEmpty()) {
                var maxItem = values[0]
                var maxTimestamp = maxItem.timestamp

                for (item in values) {
                    val currentTimestamp = item.timestamp
                    // The strict comparison keeps the first of several equal maximum timestamps.
                    if (maxTimestamp < currentTimestamp) {
                        maxTimestamp = currentTimestamp
                        maxItem = item
                    }
                }

                result = maxItem.timestamp
            }
            return result
        }

        /**
         * The key joins accessToken and name around a decoded constant, and a read of 0 means
         * nothing was stored.
         */
        fun getLastUploadTimestamp(accessToken: String, name: String): Date {
            val timestamp = KeyStoreHelper.prefs.getLong(accessToken + decode("").intern() + name, 0)
            // A stored value of exactly 0 is treated the same as a missing one, giving today's
            // midnight.
            return if (timestamp == 0L) {
                val lastLocalUploadTimestampCalendar = Calendar.getInstance()
                lastLocalUploadTimestampCalendar.setTimeOfDay(0, 0, 0, 0)

                lastLocalUploadTimestampCalendar.time
            } else {
                var result = Date(timestamp)

                val lastLocalUploadTimestampCalendar = Calendar.getInstance()
                lastLocalUploadTimestampCalendar.setTimeOfDay(0, 0, 0, 0)
                // Adding to DAY_OF_YEAR rolls across month and year boundaries; for example, a
                // stored time from ten days ago is raised to midnight seven days ago.
                lastLocalUploadTimestampCalendar.add(Calendar.DAY_OF_YEAR, -7)
                val limit = lastLocalUploadTimestampCalendar.time
                // Later stored dates, including future ones, are returned unchanged.
                if (result.before(limit))
                    result = limit

                result
            }
        }

        /**
         * Sets only the fields whose arguments are non-null, and the other fields keep the
         * calendar's current values.
         */
        private fun Calendar.setTimeOfDay(hour: Int? = null, minute: Int? = null, second: Int? = null, milliseconds: Int? = null) {
            hour?.let {
                set(Calendar.HOUR_OF_DAY, hour)
            }

            minute?.let {
                set(Calendar.MINUTE, minute)
            }

            second?.let {
                set(Calendar.SECOND, second)
            }

            milliseconds?.let {
                set(Calendar.MILLISECOND, milliseconds)
            }
        }

        /**
         * Decodes an obfuscated string constant; the first four characters only seed the XOR pass.
         */
        private fun decode(text: String?): String {
            val chars = CharPermutation.permute(KEY, text?.toCharArray())
            var i = 4
            while (i < chars.size) {
                // The Long product (i - 4) * KEY may overflow, and toInt then toChar keep only its
                // low 16 bits.
                chars[i] = (chars[i].toLong() xor chars[i % 4].toLong() xor (i - 4) * KEY).toInt().toChar()
                i++
            }
            return String(chars, 4, chars.size - 4)
        }
    }

}
