package com.garlerex.connector

/** An intraday value read from S Health, as [IntradayUploadCallback] hands it on for upload. */
typealias IntradayMeasurement = SamsungDynamicValue
