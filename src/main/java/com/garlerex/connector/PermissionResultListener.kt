/*
 * Handles the result of a Samsung Health permission request. It enables the integration on the
 * assistant, then checks the permission map: if any permission is denied, it logs each denied data
 * type and stops; otherwise it logs every key and calls initialiseRoutines. Log texts are stored
 * encoded and recovered by two helpers, a per-char XOR and a two-char block cipher whose keys are
 * set when the companion loads.
 */
package com.garlerex.connector

import android.util.Log
import com.selvarel.TeaCharCipher
import com.samsung.android.sdk.healthdata.HealthPermissionManager
import com.samsung.android.sdk.healthdata.HealthResultHolder

internal class PermissionResultListener<T: HealthResultHolder.BaseResult>(private val assistant: SamsungHealthAssistant): HealthResultHolder.ResultListener<T> {
    @Obfuscate
    override fun onResult(baseResult: T) {
        // Any other result type makes this cast throw ClassCastException.
        val permissionResult = baseResult as HealthPermissionManager.PermissionResult
        // Runs before the map is checked, so it happens whether or not the permissions were
        // granted.
        assistant.enableIntegration()

        val resultMap = permissionResult.resultMap
        // One false value skips initialiseRoutines; an empty map counts as all granted.
        if (resultMap.containsValue(false)) {
            Log.e(decodePermissionText(""), decodePermissionText(""))

            resultMap.entries.forEach {
                if (it.value == false) Log.e(decode(e0), "${decode(e1)}${it.key.dataType}}") }
            return
        }

        val iterator = resultMap.keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            Log.e(decodePermissionText(""), decodePermissionText("") + key)
        }
        //this list has been approved. No further interaction needed
        Log.w(decode(e2), decode(e3))
        assistant.initialiseRoutines()
    }

    @Obfuscate
    private fun decode(string: String): String {
        val cryptText = string.toCharArray()
        val seed = cryptText[0]
        // The first char is the key, so the output is one char shorter.
        val plainText = CharArray(cryptText.size - 1)
        for (idx in 1..cryptText.size - 1) {
            // For example, at idx 2 with a key char of code 3, the char is XORed with 6 and with
            // the low 16 bits of seed.
            plainText[idx - 1] = (cryptText[idx].toLong() xor (idx * seed.toInt()).toLong() xor PermissionResultListener.seed).toChar()
        }
        return String(plainText)
    }

    companion object {
        const val e0 = ""
        const val e1 = ""
        inline val seed: Long get() = 5535229498382081494L
        const val e2 = ""
        const val e3 = ""

        private var keyA: Char = 0.toChar()
        private var keyB: Char = 0.toChar()
        private var keyC: Char = 0.toChar()
        private var keyD: Char = 0.toChar()

        init {
            // Sets the keys before decodePermissionText can run.
            initKeys()
        }

        private fun initKeys() {
            keyD = 0x1465.toChar()
            keyB = 0xD8B1.toChar()
            keyC = 0x6A3F.toChar()
            keyA = 0xBE50.toChar()
        }

        // Decrypts the text two chars at a time; the first decoded char holds the text length
        private fun decodePermissionText(s: String?): String {
            val cs: CharArray = s!!.toCharArray()
            val buf = CharArray(cs.size)
            val data = CharArray(2)
            var op = 0
            // The input length must be even, since each step also reads cs[op + 1].
            while (op < cs.size) {
                data[0] = cs[op]
                data[1] = cs[op + 1]
                TeaCharCipher.scramble(data, keyA, keyC, keyD, keyB)
                buf[op] = data[0]
                buf[op + 1] = data[1]
                op += 2
            }
            // The output skips the length char at index 0.
            return String(buf, 1, buf[0].code)
        }
    }
}
