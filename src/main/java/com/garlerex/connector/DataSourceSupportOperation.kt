/*
 * Creates or deletes one data source through DataSourceClient off the main thread, as isToDelete
 * chooses. On success it stores a boolean preference keyed by a decoded prefix plus the raw type
 * number: true after creation, false after deletion. Failures and exceptions are only logged, and
 * every path returns null.
 */
package com.garlerex.connector

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import java.lang.ref.WeakReference

/**
 * The context is held weakly, so get() may yield null when the task runs; that value goes to
 * DataSourceClient unchanged.
 */
class DataSourceSupportOperation(private val context: WeakReference<Context>, private val isToDelete: Boolean) : AsyncTask<String, Void, String>() {

    // params: access token, app id, app secret, raw data source type
    override fun doInBackground(vararg params: String): String? {

        // Callers must pass at least four params in this order; these three reads sit outside the
        // try.
        val accessToken = params[0]
        val appId = params[1]
        val appSecret = params[2]
        try {
            // A non-numeric type string throws here and lands in the catch below.
            val dataSource = DataSourceType.initWith(params[3].toInt())
            if (isToDelete) {
                val deleteResult = DataSourceClient(context.get()).deleteSource(accessToken, appId, appSecret, dataSource)
                if (deleteResult.isSuccess) {
                    KeyStoreHelper.prefs.edit().putBoolean(decodeString('\u0000', 20, 98).intern() + Integer.valueOf(params[3]), false).apply()
                } else {
                    Log.e(decodeString('\u0e35', 17, 42).intern(), decodeString('\u0000', 22, 59).intern() + dataSource.rawValue + decodeString('\u1167', 17, 81).intern())
                }
                // Returning here keeps the delete path from also creating the source.
                return null
            }

            val createResult = DataSourceClient(context.get()).createSource(accessToken, appId, appSecret, dataSource)
            if (createResult.isSuccess) {
                KeyStoreHelper.prefs.edit().putBoolean(decodeString('\u0000', 20, 98).intern() + Integer.valueOf(params[3]), true).apply()
            } else {
                Log.e(decodeString('\u0e35', 17, 42).intern(), decodeString('\u0000', 22, 59).intern() + dataSource.rawValue + decodeString('\u58f6', 15, 118).intern())
            }
        } catch (e: Exception) {
            Log.e(decodeString('\u0e35', 17, 42).intern(), decodeString('\uf6d3', 25, 133).intern() + e.localizedMessage)
        }

        return null
    }

    companion object {
        private var xorKey: Long = 0L
        private lateinit var charTable: CharArray

        /**
         * Runs on first use of the companion, so the key and table are set before any decodeString
         * call.
         */
        init {
            initKeys()
        }

        // Decodes an obfuscated string literal from the char table
        private fun decodeString(seed: Char, len: Int, idx: Int): String {
            val s = CharArray(len)
            for (i in 0 until len) s[i] = (charTable[idx + i].code.toLong() xor i.toLong() * xorKey xor seed.code.toLong()).toInt().toChar()
            return String(s)
        }

        private fun initKeys() {
            xorKey = -2100526069513084800L
            charTable = charArrayOf()
        }
    }
}
