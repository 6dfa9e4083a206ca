/*
 * Each read is sent asynchronously to the health store, and its result reaches the callback
 * through ReadResultListener, not as a return value.
 */
package com.garlerex.connector

import com.samsung.android.sdk.healthdata.HealthDataResolver
import com.samsung.android.sdk.healthdata.HealthDataStore

/**
 * Reads samples from S Health for [SamsungHealthDataReporter] and hands each result to the given
 * callback.
 */
internal class SamsungHealthDataRetriever(private val healthStore: HealthDataStore) {

    fun queueSamples(request: HealthDataResolver.ReadRequest, callback: (HealthDataResolver.ReadResult) -> Unit) {
        // A new HealthDataResolver is built for every request.
        HealthDataResolver(healthStore, null).read(request)
            .setResultListener(ReadResultListener(callback))
    }
}
