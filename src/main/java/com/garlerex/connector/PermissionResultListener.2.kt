package com.garlerex.connector

import android.util.Log
import com.samsung.android.sdk.healthdata.HealthPermissionManager
import com.samsung.android.sdk.healthdata.HealthResultHolder

internal class PermissionResultListener<T : HealthResultHolder.BaseResult>(private val assistant: SamsungHealthAssistant) : HealthResultHolder.ResultListener {
    @Obfuscate
    override fun onResult(result: HealthResultHolder.BaseResult?) {
        val permissionResult = result as HealthPermissionManager.PermissionResult?
        assistant.enableIntegration()

        val resultMap = permissionResult!!.resultMap
        if (resultMap.containsValue(false)) {

            resultMap.entries.forEach {
                if (it.value == false) Log.e(decode(e0), "${decode(e1)}${it.key.dataType}}") }
        } else {
            //this list has been approved. No further interaction needed
            Log.w(decode(e2), decode(e3))
            assistant.initialiseRoutines()
        }
    }

    @Obfuscate
    private fun decode(string: String): String {
        val cryptText = string.toCharArray()
        val seed = cryptText[0]
        val plainText = CharArray(cryptText.size - 1)
        for (idx in 1..cryptText.size - 1) {
            plainText[idx - 1] = (cryptText[idx].toLong() xor (idx * seed.toInt()).toLong() xor PermissionResultListener.seed).toChar()
        }
        return String(plainText)
    }

    private companion object {
        const val e0 = ""
        const val e1 = ""
        inline val seed: Long get() = 5535229498382081494L
        const val e2 = ""
        const val e3 = ""
    }
}
