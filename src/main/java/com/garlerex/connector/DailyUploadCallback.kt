package com.garlerex.connector

class DailyUploadCallback(fetcher: SamsungHealthDataFetcher) : (List<Array<DailyMeasurement>>) -> Unit {

    val fetcher: SamsungHealthDataFetcher = fetcher

    override fun invoke(uploadValues: List<Array<DailyMeasurement>>) {
        SamsungHealthDataFetcher.HandlerAsyncTask(DailyUploadAction(this@DailyUploadCallback, uploadValues)).execute()
    }
}
