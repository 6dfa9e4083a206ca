/*
 * Turns one SamsungHealthDataValue into a SamsungDynamicValue for upload. The access token from
 * Credentials becomes the user id, and when it is null the result is null. Values with a count of
 * zero also yield null. The numeric valueType code on garlerexType chooses which typed field gets
 * filled, and codes other than 0 through 4 give null.
 */
package com.garlerex.connector

internal class SamsungHealthDataParser {
    fun parseSamsungHealthData(
        value: SamsungHealthDataValue,
        garlerexType: ValueType
    ): SamsungDynamicValue? {
        // A new Credentials object is built on every call, and let runs only when its token is not
        // null.
        return Credentials().accessToken?.let { accessToken ->
            if (value.count == 0.0) null
            else {
                // return@let makes the when result the value of the let lambda, and the outer
                // return passes it on.
                return@let when (garlerexType.valueType) {
                    0 -> SamsungDynamicValue(
                        userId = accessToken,
                        timestamp = value.date,
                        dataSourceType = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        doubleValue = value.count
                    )

                    // toLong truncates toward zero, so a count of 2.7 is stored as 2.
                    1 -> SamsungDynamicValue(
                        userId = accessToken,
                        timestamp = value.date,
                        dataSourceType = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        longValue = value.count.toLong()
                    )

                    // Any count that reaches this point is nonzero, so the flag is always true.
                    2 -> SamsungDynamicValue(
                        userId = accessToken,
                        timestamp = value.date,
                        dataSourceType = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        booleanValue = true
                    )

                    3 -> SamsungDynamicValue(
                        userId = accessToken,
                        timestamp = value.date,
                        dataSourceType = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        dateValue = value.date
                    )

                    // Double.toString keeps the decimal form, so a count of 5.0 becomes the string
                    // 5.0.
                    4 -> SamsungDynamicValue(
                        userId = accessToken,
                        timestamp = value.date,
                        dataSourceType = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        stringValue = value.count.toString()
                    )

                    else -> null
                }
            }
        }
    }
}
