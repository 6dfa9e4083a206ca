/*
 * Names for the table that holds the stored dynamic values and for each of its columns.
 */
package com.garlerex.connector

/**
 * The table of stored dynamic values (see [GarlerexDBManager]).
 *
 * The table is created by a statement that is among the connector's hidden strings
 * ([GarlerexDBOpenHelper]), so its name and the names of its columns are hidden with it and left
 * empty here, like the other hidden strings.
 */
internal object GarlerexDynamicValueTable {
    const val TABLE_NAME = ""
    const val USER_ID = ""
    const val TIMESTAMP = ""
    const val DATA_SOURCE_TYPE = ""
    const val TYPE = ""
    const val VALUE_TYPE = ""
    const val DOUBLE_VALUE = ""
    const val LONG_VALUE = ""
    const val BOOLEAN_VALUE = ""
    const val DATE_VALUE = ""
    const val STRING_VALUE = ""

    /**
     * A fixed column order: user, timestamp, source, type and value type first, then one value
     * column per value type in ValueType's order of double, long, boolean, date and string.
     */
    val allColumns = arrayOf(
        USER_ID, TIMESTAMP, DATA_SOURCE_TYPE, TYPE, VALUE_TYPE,
        DOUBLE_VALUE, LONG_VALUE, BOOLEAN_VALUE, DATE_VALUE, STRING_VALUE
    )
}
