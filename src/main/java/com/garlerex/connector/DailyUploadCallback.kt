/*
 * Takes batches of daily measurements and runs a DailyUploadAction for them through the fetcher's
 * HandlerAsyncTask.
 */
package com.garlerex.connector

class DailyUploadCallback(val fetcher: SamsungHealthDataFetcher) : (List<Array<DailyMeasurement>>) -> Unit {

    override fun invoke(uploadValues: List<Array<DailyMeasurement>>) {
        SamsungHealthDataFetcher.HandlerAsyncTask(DailyUploadAction(this, uploadValues)).execute()
    }
}
