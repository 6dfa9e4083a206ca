package com.garlerex.connector

import java.util.Date

/**
 * One value read from S Health: [count] is the value of the property [dataTypeName] in a record of
 * the data type [dataType], at the minute [date].
 */
data class SamsungHealthDataValue(
    val count: Double,
    val dataType: String?,
    val dataTypeName: String,
    val date: Date
)
