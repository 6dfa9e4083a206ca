/*
 * Kotlin extensions on SQLCipher's database and cursor: doQuery passes its clauses to query with
 * null defaults, move runs a block on a cursor and then closes it, and the getters read columns by
 * name instead of by index.
 */
package com.garlerex.connector

import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import java.util.Date

internal fun SQLiteDatabase.doQuery(table: String, columns: Array<String>,
                                    selection: String? = null, selectionArgs: Array<String>? = null,
                                    groupBy: String? = null, having: String? = null, orderBy: String? = null):Cursor {
    return query(table, columns, selection, selectionArgs, groupBy, having, orderBy)
}

/**
 * The block gets the cursor itself, so it must move the cursor's position.
 */
internal fun Cursor.move(function: (cursor: Cursor) -> Unit) {
    use { function(it) }
    close()
}

internal fun Cursor.getString(columnName: String): String? = getString(getColumnIndex(columnName))
internal fun Cursor.getInt(columnName: String): Int = getInt(getColumnIndex(columnName))
internal fun Cursor.getDouble(columnName: String): Double = getDouble(getColumnIndex(columnName))
internal fun Cursor.getLong(columnName: String): Long = getLong(getColumnIndex(columnName))
/**
 * The column holds epoch milliseconds; for example, 0 gives the Unix epoch.
 */
internal fun Cursor.getDate(columnName: String): Date = Date(getLong(getColumnIndex(columnName)))
/**
 * Any stored value other than 1, such as 2 or -1, reads as false.
 */
internal fun Cursor.getBoolean(columnName: String): Boolean = when (getInt(getColumnIndex(columnName))) {
    0 -> false
    1 -> true
    else -> false
}
