package com.garlerex.connector

class IntradayUploadAction(
    callback: IntradayUploadCallback,
    private val uploadValues: List<Array<IntradayMeasurement>>
) : () -> Unit {
    private val outerClassReference: IntradayUploadCallback = callback
    override fun invoke() {
        if ((outerClassReference.fetcher.uploadSamsungIntradayValues(uploadValues.flatMap { it.asList() }))) {
            outerClassReference.fetcher.setUploadTimestamp(uploadValues.flatMap { it.asList() })
        }
    }
}
