package com.garlerex.connector

class DailyUploadAction(
    callback: DailyUploadCallback,
    private val uploadValues: List<Array<DailyMeasurement>>,
    ) : () -> Unit {

    private val outerClassReference: DailyUploadCallback = callback

    override fun invoke() {
        outerClassReference.fetcher.uploadSamsungDailyValues(uploadValues.flatMap { it.asList() })
    }
}
