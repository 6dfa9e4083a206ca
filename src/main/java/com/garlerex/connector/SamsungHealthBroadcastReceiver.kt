package com.garlerex.connector

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.selvarel.IndexMath
import com.samsung.android.sdk.healthdata.HealthDataStore

class SamsungHealthBroadcastReceiver(
    accessToken: String,
    appId: String,
    appSecret: String,
    activity: Activity,
    mStore: HealthDataStore
) : BroadcastReceiver() {

    private val dataReceiver: SamsungHealthDataReceiver?

    init {
        dataReceiver = SamsungHealthDataFetcher(accessToken, appId, appSecret, activity,  mStore)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: return

        if (SamsungHealthBroadcastReceiver.decodeString(
                "",
                16,
                114.toByte()
            ).intern() == action
        ) {
            if (dataReceiver != null) {
                (dataReceiver as SamsungHealthDataReceiver).runDataFetching()
            }

        }


    }

    companion object {

        private var decodeAlphabet = CharArray(0)
        private var decodeKey: Char = '\u0000'

        init {
            initDecodeTables()
        }

        private fun initDecodeTables() {
            decodeAlphabet = charArrayOf()
            decodeKey = 5.toChar()
        }

        // Decodes a string stored as character pairs substituted through the alphabet table
        private fun decodeString(data: String, length: Int, shift: Byte): String {
            val buffer = data.toCharArray()
            val mapping = decodeAlphabet
            val key = decodeKey
            val out = CharArray(length)

            var adjustedLength = length

            // A trailing unpaired character is only shifted
            if (adjustedLength % 2 != 0) {
                adjustedLength--
                out[adjustedLength] = (buffer[adjustedLength].code - shift).toChar()
            }

            if (adjustedLength > 1) {
                var i = 0
                while (i < adjustedLength) {
                    val a = buffer[i]
                    val b = buffer[i + 1]

                    if (a.code == b.code) {
                        out[i] = (a.code - shift).toChar()
                        out[i + 1] = (b.code - shift).toChar()
                    } else {
                        val aRow = IndexMath.rowOf(a, key)
                        val aCol = IndexMath.columnOf(a, key)
                        val bRow = IndexMath.rowOf(b, key)
                        val bCol = IndexMath.columnOf(b, key)

                        if (aCol == bCol) {
                            // Same column
                            val aShifted = IndexMath.shiftBack(aRow, key)
                            val bShifted = IndexMath.shiftBack(bRow, key)
                            out[i] = mapping[IndexMath.cellIndex(aShifted, aCol, key)]
                            out[i + 1] = mapping[IndexMath.cellIndex(bShifted, bCol, key)]
                        } else if (aRow == bRow) {
                            // Same row
                            val aShifted = IndexMath.shiftBack(aCol, key)
                            val bShifted = IndexMath.shiftBack(bCol, key)
                            out[i] = mapping[IndexMath.cellIndex(aRow, aShifted, key)]
                            out[i + 1] = mapping[IndexMath.cellIndex(bRow, bShifted, key)]
                        } else {
                            // Rectangle
                            out[i] = mapping[IndexMath.cellIndex(aRow, bCol, key)]
                            out[i + 1] = mapping[IndexMath.cellIndex(bRow, aCol, key)]
                        }
                    }
                    i += 2
                }
            }
            return String(out)
        }

        const val FETCH_SAMSUNG_DATA: String = ""
    }
}
