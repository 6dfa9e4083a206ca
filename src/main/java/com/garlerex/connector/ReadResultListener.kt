/*
 * Adapts a Kotlin function to the Samsung Health SDK result listener by passing each delivered
 * read result to that function unchanged.
 */
package com.garlerex.connector

import com.samsung.android.sdk.healthdata.HealthDataResolver
import com.samsung.android.sdk.healthdata.HealthResultHolder

class ReadResultListener(
    private val callback: (HealthDataResolver.ReadResult) -> Unit
) : HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> {
    override fun onResult(result: HealthDataResolver.ReadResult) {
        callback.invoke(result)
    }
}
