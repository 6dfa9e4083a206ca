/*
 * Stores typed dynamic values in a password-protected SQLCipher database and reads them back for
 * one time range. storeDynamicValue turns each value into a row that fills only the column
 * matching its valueType, nulls the other value columns and inserts it on an AsyncTask background
 * thread. getDynamicValues runs on the caller's thread, selects rows for the current access token
 * and period, and rebuilds values from the same valueType codes. Both methods reassign the shared
 * dbHelper from GarlerexDBOpenHelper.getInstance, open the database with PASSWORD, route work
 * through the private transaction helper and close the database afterwards.
 */
package com.garlerex.connector

import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.selvarel.BlowfishCipher
import net.sqlcipher.database.SQLiteDatabase

/**
 * This class is responsible for storing and retrieving data from the local database.
 *
 * @property context The context.
 */
internal class GarlerexDBManager(val context: Context) {

    /**
     * Assigned at the start of each public method before any use. storeDynamicValue writes it from
     * the background thread, while getDynamicValues writes it from the caller's thread.
     */
    private lateinit var dbHelper: GarlerexDBOpenHelper

    // region Store values

    /**
     * Stores a list of [GarlerexDynamicValue].
     *
     * @param values The list of [GarlerexDynamicValue] to be stored.
     */
    fun storeDynamicValue(values: List<GarlerexDynamicValue>) {
        Log.d(TAG, decryptString('\u0000', 22, 24).intern())
        // execute() returns at once, so storeDynamicValue returns before any row is written; a
        // getDynamicValues call made right after may not see the new rows.
        StoreValuesTask {
            dbHelper = GarlerexDBOpenHelper.getInstance(context)
            // A null database skips the whole block, so nothing is stored and no error reaches the
            // caller.
            val db = dbHelper.getWritableDatabase(PASSWORD)
            db?.apply {
                for (value in values) {
                    val contentValues = ContentValues().apply {
                        // A new Credentials object is read for every row. getDynamicValues filters
                        // on this same token, so rows stored under another token are not returned.
                        put(GarlerexDynamicValueTable.USER_ID, Credentials().accessToken)
                        // Stored as epoch milliseconds, the same unit getDynamicValues binds for
                        // its day bounds.
                        put(GarlerexDynamicValueTable.TIMESTAMP, value.timestamp.time)
                        put(GarlerexDynamicValueTable.DATA_SOURCE_TYPE, value.dataSourceType)
                        put(GarlerexDynamicValueTable.TYPE, value.type)
                        put(GarlerexDynamicValueTable.VALUE_TYPE, value.valueType)
                        // Value types: 0 = double, 1 = long, 2 = boolean, 3 = date, 4 = string
                        when (value.valueType) {
                            // Each branch sets exactly one value column and nulls the other four.
                            // For example, valueType 2 with booleanValue true gives BOOLEAN_VALUE
                            // true and null in the rest. A valueType outside 0 to 4 matches no
                            // branch, so the row keeps only the common columns and reads back as
                            // null.
                            0 -> {
                                put(GarlerexDynamicValueTable.DOUBLE_VALUE, value.doubleValue)
                                putNull(GarlerexDynamicValueTable.STRING_VALUE)
                                putNull(GarlerexDynamicValueTable.BOOLEAN_VALUE)
                                putNull(GarlerexDynamicValueTable.LONG_VALUE)
                                putNull(GarlerexDynamicValueTable.DATE_VALUE)
                            }
                            1 -> {
                                put(GarlerexDynamicValueTable.LONG_VALUE, value.longValue)
                                putNull(GarlerexDynamicValueTable.STRING_VALUE)
                                putNull(GarlerexDynamicValueTable.BOOLEAN_VALUE)
                                putNull(GarlerexDynamicValueTable.DOUBLE_VALUE)
                                putNull(GarlerexDynamicValueTable.DATE_VALUE)
                            }
                            2 -> {
                                put(GarlerexDynamicValueTable.BOOLEAN_VALUE, value.booleanValue)
                                putNull(GarlerexDynamicValueTable.STRING_VALUE)
                                putNull(GarlerexDynamicValueTable.DOUBLE_VALUE)
                                putNull(GarlerexDynamicValueTable.LONG_VALUE)
                                putNull(GarlerexDynamicValueTable.DATE_VALUE)
                            }
                            3 -> {
                                // A missing dateValue gives a null DATE_VALUE, so the row stores
                                // no value in any of the five columns.
                                val dateValueAsLong = value.dateValue?.time
                                put(GarlerexDynamicValueTable.DATE_VALUE, dateValueAsLong)
                                putNull(GarlerexDynamicValueTable.STRING_VALUE)
                                putNull(GarlerexDynamicValueTable.BOOLEAN_VALUE)
                                putNull(GarlerexDynamicValueTable.DOUBLE_VALUE)
                                putNull(GarlerexDynamicValueTable.LONG_VALUE)
                            }
                            4 -> {
                                put(GarlerexDynamicValueTable.STRING_VALUE, value.stringValue)
                                putNull(GarlerexDynamicValueTable.BOOLEAN_VALUE)
                                putNull(GarlerexDynamicValueTable.DOUBLE_VALUE)
                                putNull(GarlerexDynamicValueTable.LONG_VALUE)
                                putNull(GarlerexDynamicValueTable.DATE_VALUE)
                            }
                        }
                    }
                    // Each insert gets its own transaction. An exception thrown there is printed,
                    // and the loop goes on with the next value.
                    transaction {
                        insert(GarlerexDynamicValueTable.TABLE_NAME, null, contentValues)
                    }
                }
                // Runs once after the loop, only when the database was opened.
                close()
            }
        }.execute()
    }

    /**
     * Runs the given lambda in doInBackground and returns null. It has no onPostExecute, so the
     * caller gets no signal when storing finishes.
     */
    private class StoreValuesTask(private val action: () -> Unit) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg voids: Void): Void? {
            action()
            return null
        }
    }
    // endregion

    // region Get values

    /**
     * Get a list of [GarlerexDynamicValue] in a given day frame.
     *
     * @param dayStartTimeInMillis The start time of the day frame in milliseconds.
     * @param dayEndTimeInMillis The end time of the day frame in milliseconds.
     * @return The list of [GarlerexDynamicValue]
     */
    fun getDynamicValues(dayStartTimeInMillis: Long, dayEndTimeInMillis: Long): List<GarlerexDynamicValue> {
        // The database is opened and queried synchronously on whatever thread calls this method.
        dbHelper = GarlerexDBOpenHelper.getInstance(context)
        val readableDatabase = dbHelper.getReadableDatabase(PASSWORD)
        val resultList: MutableList<GarlerexDynamicValue> = mutableListOf()

        // If the database or the access token is null, the empty resultList is returned.
        readableDatabase?.let { db ->
            val accessToken = Credentials().accessToken
            accessToken?.let {
                // If the database is not open, the helper skips this block and the list stays
                // empty.
                db.transaction {
                    val columns = GarlerexDynamicValueTable.allColumns
                    // Bound in this order to the placeholders of selection: token first, then the
                    // start and end bounds.
                    val selectionArgs = arrayOf(
                        accessToken,
                        dayStartTimeInMillis.toString(),
                        dayEndTimeInMillis.toString()
                    )
                    // Built from the USER_ID column, a decoded fragment, the TIMESTAMP column and
                    // a second decoded fragment. Its placeholders must line up with selectionArgs.
                    val selection: String = StringBuilder()
                        .append(GarlerexDynamicValueTable.USER_ID)
                        .append(decryptString(kotlin.IntArray(0), 10).intern())
                        .append(GarlerexDynamicValueTable.TIMESTAMP)
                        .append(decryptString(intArrayOf(), 17).intern())
                        .toString()

                    val cursor = db.doQuery(
                        GarlerexDynamicValueTable.TABLE_NAME,
                        columns,
                        selection,
                        selectionArgs
                    )
                    cursor.use {
                        while (it.moveToNext()) {
                            val timestamp = it.getDate(GarlerexDynamicValueTable.TIMESTAMP)
                            val dataSourceType = it.getInt(GarlerexDynamicValueTable.DATA_SOURCE_TYPE)
                            val type = it.getInt(GarlerexDynamicValueTable.TYPE)
                            val valueType = it.getInt(GarlerexDynamicValueTable.VALUE_TYPE)

                            // Uses the same codes as storeDynamicValue, reading only the one
                            // column that type filled. An unknown code, for example 7, yields null
                            // and the row is dropped at the let below.
                            val dynamicValue = when (valueType) {
                                0 -> {
                                    val doubleValue = it.getDouble(GarlerexDynamicValueTable.DOUBLE_VALUE)
                                    // The user id placed in each result is the current access
                                    // token, not a value read from the row.
                                    GarlerexDynamicValue(
                                        accessToken,
                                        timestamp,
                                        dataSourceType,
                                        type,
                                        valueType = valueType,
                                        doubleValue = doubleValue
                                    )
                                }
                                1 -> {
                                    val longValue = it.getLong(GarlerexDynamicValueTable.LONG_VALUE)
                                    GarlerexDynamicValue(
                                        accessToken,
                                        timestamp,
                                        dataSourceType,
                                        type,
                                        valueType = valueType,
                                        longValue = longValue
                                    )
                                }
                                2 -> {
                                    val booleanValue = it.getBoolean(GarlerexDynamicValueTable.BOOLEAN_VALUE)
                                    GarlerexDynamicValue(
                                        accessToken,
                                        timestamp,
                                        dataSourceType,
                                        type,
                                        valueType = valueType,
                                        booleanValue = booleanValue
                                    )
                                }
                                3 -> {
                                    val dateValue = it.getDate(GarlerexDynamicValueTable.DATE_VALUE)
                                    GarlerexDynamicValue(
                                        accessToken,
                                        timestamp,
                                        dataSourceType,
                                        type,
                                        valueType = valueType,
                                        dateValue = dateValue
                                    )
                                }
                                4 -> {
                                    val stringValue = it.getString(GarlerexDynamicValueTable.STRING_VALUE)
                                    GarlerexDynamicValue(
                                        accessToken,
                                        timestamp,
                                        dataSourceType,
                                        type,
                                        valueType = valueType,
                                        stringValue = stringValue
                                    )
                                }
                                else -> null
                            }
                            dynamicValue?.let {
                                resultList.add(it)
                            }
                        }
                    }
                    cursor.close()
                }
            }
            // Closed whether or not an access token was present.
            db.close()
        }

        return resultList
    }
    // endregion

    // region Utils
    private fun SQLiteDatabase.transaction(function : ()->Unit) {
        // On a closed database the block never runs, and the caller is not told.
        if (!isOpen) {
            return
        }

        // The transaction is marked successful only if function returns normally. After a caught
        // exception, endTransaction rolls the work back.
        beginTransaction()
        try {
            function()
            setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            endTransaction()
        }
    }

    // endregion

    companion object {
        /**
         * Multiplied by the character index inside the first decryptString, so each position is
         * XORed with a different mask.
         */
        private const val decryptKey = -2187516285171564146

        private val strings = CharArray(0)

        private val ints = IntArray(0)

        /**
         * Computed once, when the companion object is initialised.
         */
        val TAG = decryptString('\u0000', 15, 9).intern()

        /**
         * Built once from the KeyStoreHelper bytes read as UTF-8 and shared by both the writable
         * and readable opens.
         */
        val PASSWORD = String(KeyStoreHelper.getKeyBytes(), Charsets.UTF_8)

        private fun decryptString(
            xorKey: Char,
            length: Int,
            start: Int
        ): String {
            // Output length is length, and the source is read from strings starting at start.
            val sb = CharArray(size = length)
            for (i in sb.indices) {
                // Character i is the source character XORed with i times decryptKey and with
                // xorKey, then cut to 16 bits by toInt().toChar(). At i = 0 the index term is
                // zero, so only xorKey is applied.
                sb[i] = (strings[start+i].code.toLong() xor (i * decryptKey.toLong()) xor xorKey.code.toLong()).toInt().toChar()
            }
            return String(sb)
        }

        private fun decryptString(
            s: IntArray,
            length: Int
        ): String {
            val tmp = CharArray(4)
            // Each int holds two 16-bit characters, so the buffer is twice the size of s.
            val sb = CharArray(s.size shl 1)
            // processBlock gets a fresh copy on each call, so any change it makes to key does not
            // carry over to later calls.
            val key = ints.copyOf()
            // Takes two ints per step, which is four characters and one block. s must therefore
            // have even length, or s[i + 1] goes past the end.
            for (i in s.indices step 2) {
                // The high half goes first, then the low half. For example, 0x00010002 gives
                // characters 0x0001 and 0x0002.
                tmp[0] = (s[i] shr 16).toChar()
                tmp[1] = s[i].toChar()
                tmp[2] = (s[i + 1] shr 16).toChar()
                tmp[3] = s[i + 1].toChar()
                BlowfishCipher.processBlock(tmp, key, false)
                // Block i starts at character 2*i, matching the two characters per int.
                var k = i shl 1
                sb[k++] = tmp[0]
                sb[k++] = tmp[1]
                sb[k++] = tmp[2]
                sb[k] = tmp[3]
            }
            // Only the first length characters are kept, dropping the rest of the last block.
            return String(sb, 0, length)
        }
    }
}
