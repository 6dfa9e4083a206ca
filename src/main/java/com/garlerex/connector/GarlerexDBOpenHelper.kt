/*
 * Opens an SQLCipher database through one shared helper instance and builds the SQL it runs at
 * runtime with decode. Creation runs one statement, and a version upgrade runs a second statement
 * and then repeats the creation step.
 */
package com.garlerex.connector

import android.content.Context
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

class GarlerexDBOpenHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {

        private val xorKey: Long = 6740881303400793585L
        private val cipherChars: CharArray = charArrayOf()
        private var sInstance: GarlerexDBOpenHelper? = null

        /**
         * Synchronized, so the null check and construction happen atomically and concurrent
         * callers receive the same instance.
         */
        @Synchronized
        fun getInstance(context: Context): GarlerexDBOpenHelper {
            if (sInstance == null) {
                sInstance = GarlerexDBOpenHelper(context)
            }
            return sInstance as GarlerexDBOpenHelper
        }

        // Rebuilds an encoded string from the character table, XOR-ing each char with the key and its position.
        private fun decode(key: Char, length: Int, offset: Int): String {
            val chars = CharArray(length)
            for (index in 0 until length) {
                // Only the low 16 bits of each XOR result survive the toInt().toChar() conversion.
                chars[index] = (cipherChars[offset + index].code.toLong() xor (index * xorKey) xor key.code.toLong())
                    .toInt()
                    .toChar()
            }
            return String(chars)
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(decode('\u0000', 239, 2).intern())
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(decode('\u0000', 39, 241).intern())
        // The creation statement runs again on the same database, right after the upgrade
        // statement.
        onCreate(db)
    }
}
