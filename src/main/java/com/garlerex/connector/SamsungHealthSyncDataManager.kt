/*
 * Starts or stops a periodic sync through SyncAlarmScheduler, first writing a debug log entry
 * whose tag and message are built by decode. decode maps each input unit through a shared table,
 * reads the input back to front and subtracts shift. Two companion flags choose among byte, char
 * and int-array input. These settings live in the companion, so every instance shares them.
 */
package com.garlerex.connector

import android.content.Context
import android.util.Log

class SamsungHealthSyncDataManager(private val context: Context) {

    companion object {
        private var shift = 20
        private var decodeFromChars = true
        private var encodedTable = charArrayOf()
        private var decodeFromBytes = true

        // Decodes an obfuscated string by reverse lookup in the character table
        private fun decode(chars: String?, offset: Int, codes: IntArray?, bytesSource: String?): String {
            val bytes = bytesSource?.toByteArray(charset(""))
            val charArray = chars?.toCharArray()
            val table = encodedTable
            val currentShift = shift
            // This branch is checked first, so it wins whenever both flags are true, and result[0]
            // comes from the last byte. Bytes are signed, so with offset 127 a byte of 0 reads
            // index 127 and a byte of -1 reads index 126.
            if (decodeFromBytes) {
                val length = bytes!!.size
                val result = CharArray(length)
                for (index in 0 until length) {
                    result[index] = table[bytes[length - 1 - index] + offset] - currentShift
                }
                return String(result)
            }
            // Unlike the byte branch, this branch subtracts the offset from each char code.
            if (decodeFromChars) {
                val length = charArray!!.size
                val result = CharArray(length)
                for (index in 0 until length) {
                    result[index] = table[charArray[length - 1 - index].code - offset] - currentShift
                }
                return String(result)
            }
            val length = codes!!.size
            val result = CharArray(length)
            for (index in 0 until length) {
                result[index] = table[codes[length - 1 - index] - offset] - currentShift
            }
            return String(result)
        }
    }

    fun startSync() {
        Log.d(decode(null, 127, null,
                "")
                .intern(),
                decode(null, 127, null,
                "")
                .intern())
        SyncAlarmScheduler(context).startAlarm()
    }

    fun stopSync() {
        Log.d(decode(null, 127, null,
                "")
                .intern(),
                decode(null, 127, null,
                "")
                .intern())
        SyncAlarmScheduler(context).cancelAlarm()
    }
}
