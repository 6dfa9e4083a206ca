/*
 * Listens for broadcasts and, when an intent's action matches a string decoded at runtime, asks
 * its data receiver to run data fetching. The receiver is a SamsungHealthDataFetcher that the
 * constructor builds once from the access token, app credentials, activity and health data store,
 * and every later broadcast reuses it. The companion object fills the decode tables while it
 * initializes, so they are set before any decode call. decodeString turns character pairs into
 * output characters by splitting each code into a row and column, using the key's code as the grid
 * width.
 */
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

    /**
     * Held only through the SamsungHealthDataReceiver type, and only runDataFetching is called on
     * it.
     */
    private val dataReceiver: SamsungHealthDataReceiver?

    init {
        dataReceiver = SamsungHealthDataFetcher(accessToken, appId, appSecret, activity,  mStore)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, or one with no action, ends the call without doing anything.
        val action = intent?.action ?: return

        // The expected action is decoded again on every broadcast, and Kotlin's == compares the
        // content of the two strings.
        if (decodeString(
                "",
                16,
                114.toByte()
            ).intern() == action
        ) {
            if (dataReceiver != null) {
                dataReceiver.runDataFetching()
            }

        }


    }

    companion object {

        /**
         * Holds the output characters that decodeString looks up at the index
         * IndexMath.linearIndex returns.
         */
        private var decodeAlphabet = CharArray(0)
        /**
         * Its char code is the last argument to every IndexMath call in decodeString.
         */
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
            // The length parameter sets the output size, and every index below it is read from
            // data.
            val buffer = data.toCharArray()
            val mapping = decodeAlphabet
            val key = decodeKey
            val out = CharArray(length)

            var adjustedLength = length

            // A trailing unpaired character is only shifted
            if (adjustedLength % 2 != 0) {
                // For example, a length of 5 handles index 4 here and leaves pairs 0-1 and 2-3 for
                // the loop.
                adjustedLength--
                out[adjustedLength] = (buffer[adjustedLength].code - shift).toChar()
            }

            if (adjustedLength > 1) {
                var i = 0
                while (i < adjustedLength) {
                    val a = buffer[i]
                    val b = buffer[i + 1]

                    // Equal characters are handled like the unpaired tail, and each one is only
                    // lowered by shift.
                    if (a.code == b.code) {
                        out[i] = (a.code - shift).toChar()
                        out[i + 1] = (b.code - shift).toChar()
                    } else {
                        // Each character's code is split into a row and a column with IndexMath,
                        // using the key code as the width.
                        val aRow = IndexMath.divide(a.code, key.code)
                        val aCol = IndexMath.modulo(a.code, key.code)
                        val bRow = IndexMath.divide(b.code, key.code)
                        val bCol = IndexMath.modulo(b.code, key.code)

                        if (aCol == bCol) {
                            // Same column
                            val aShifted = IndexMath.previousIndex(aRow, key.code)
                            val bShifted = IndexMath.previousIndex(bRow, key.code)
                            out[i] = mapping[IndexMath.linearIndex(aShifted, aCol, key.code)]
                            out[i + 1] = mapping[IndexMath.linearIndex(bShifted, bCol, key.code)]
                        } else if (aRow == bRow) {
                            // Same row
                            val aShifted = IndexMath.previousIndex(aCol, key.code)
                            val bShifted = IndexMath.previousIndex(bCol, key.code)
                            out[i] = mapping[IndexMath.linearIndex(aRow, aShifted, key.code)]
                            out[i + 1] = mapping[IndexMath.linearIndex(bRow, bShifted, key.code)]
                        } else {
                            // Rectangle
                            out[i] = mapping[IndexMath.linearIndex(aRow, bCol, key.code)]
                            // Each character keeps its own row and takes the other character's
                            // column.
                            out[i + 1] = mapping[IndexMath.linearIndex(bRow, aCol, key.code)]
                        }
                    }
                    i += 2
                }
            }
            // Any position that is never written stays as the zero char in the result.
            return String(out)
        }

        const val FETCH_SAMSUNG_DATA: String = ""
    }
}
