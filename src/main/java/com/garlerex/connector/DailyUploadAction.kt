/*
 * Flattens the batched daily measurement arrays into one list and passes it to the fetcher's daily
 * upload when invoked.
 */
package com.garlerex.connector

class DailyUploadAction(
    callback: DailyUploadCallback,
    private val uploadValues: List<Array<DailyMeasurement>>,
    ) : () -> Unit {

    private val callback: DailyUploadCallback = callback

    override fun invoke() {
        callback.fetcher.uploadSamsungDailyValues(uploadValues.flatMap { it.asList() })
    }
}
