/*
 * Flattens the batched intraday measurements and uploads them through the fetcher, then records an
 * upload timestamp from the same measurements only when the upload returns true.
 */
package com.garlerex.connector

class IntradayUploadAction(
    callback: IntradayUploadCallback,
    private val uploadValues: List<Array<IntradayMeasurement>>
) : () -> Unit {
    private val callback: IntradayUploadCallback = callback
    override fun invoke() {
        if (callback.fetcher.uploadSamsungIntradayValues(uploadValues.flatMap { it.asList() })) {
            callback.fetcher.setUploadTimestamp(uploadValues.flatMap { it.asList() })
        }
    }
}
