package com.garlerex.connector

internal class SamsungHealthDataParser {
    fun parseSamsungHealthData(
        value: SamsungHealthDataValue,
        garlerexType: ValueType
    ): SamsungDynamicValue? {
        return Credentials().accessToken?.let { accessToken ->
            if (value.count == 0.toDouble()) null
            else {
                return@let when (garlerexType.valueType) {
                    0 -> SamsungDynamicValue(
                        creationTime = accessToken,
                        endDate = value.date,
                        source = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        value = value.count
                    )

                    1 -> SamsungDynamicValue(
                        creationTime = accessToken,
                        endDate = value.date,
                        source = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        valueNumber = value.count.toLong()
                    )

                    2 -> SamsungDynamicValue(
                        creationTime = accessToken,
                        endDate = value.date,
                        source = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        valueBool = true
                    )

                    3 -> SamsungDynamicValue(
                        creationTime = accessToken,
                        endDate = value.date,
                        source = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        value_date = value.date
                    )

                    4 -> SamsungDynamicValue(
                        creationTime = accessToken,
                        endDate = value.date,
                        source = DataSourceType.SAMSUNG.rawValue,
                        type = garlerexType.type,
                        valueType = garlerexType.valueType,
                        valueString = value.count.toString()
                    )

                    else -> null
                }
            }
        }
    }
}
