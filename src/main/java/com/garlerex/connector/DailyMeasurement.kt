package com.garlerex.connector

/** A daily value read from S Health, as [DailyUploadCallback] hands it on for upload. */
typealias DailyMeasurement = SamsungDynamicValue
