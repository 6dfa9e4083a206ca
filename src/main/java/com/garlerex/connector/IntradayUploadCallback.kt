/*
 * Takes batches of intraday measurements and runs an IntradayUploadAction for them through the
 * fetcher's HandlerAsyncTask.
 */
package com.garlerex.connector

class IntradayUploadCallback(val fetcher: SamsungHealthDataFetcher) : (List<Array<IntradayMeasurement>>) -> Unit {

    override fun invoke(uploadValues: List<Array<IntradayMeasurement>>) {
        SamsungHealthDataFetcher.HandlerAsyncTask(IntradayUploadAction(this, uploadValues)).execute()
    }
}
