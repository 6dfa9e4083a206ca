package com.garlerex.connector

class IntradayUploadCallback(fetcher: SamsungHealthDataFetcher) : (List<Array<IntradayMeasurement>>) -> Unit {

    val fetcher: SamsungHealthDataFetcher = fetcher

    override fun invoke(uploadValues: List<Array<IntradayMeasurement>>) {
        SamsungHealthDataFetcher.HandlerAsyncTask(IntradayUploadAction(this@IntradayUploadCallback, uploadValues)).execute()
    }
}
