/*
 * Logs each exception's localized message at error level, under a tag that decode rebuilds at run
 * time from a stored string.
 */
package com.garlerex.connector

import android.util.Log
import com.selvarel.CharPermutation

internal object ErrorLogger : (Exception) -> Unit {
    @Obfuscate
    private inline val e0: String
            get() = ""
    @Obfuscate
    private inline val key: Long
        get() = 7139336879573076881L

    @Obfuscate
    override fun invoke(exception: Exception) {
        Log.e(decode(e0), exception.localizedMessage)
    }

    @Obfuscate
    private fun decode(str: String): String {
        val string = str.toCharArray()
        val s = CharPermutation.permute(key, string)
        // Characters 0 to 3 serve only as a repeating mask for the later ones, and the return then
        // drops them.
        for (i in 4..s.size - 1) {
            s[i] = (s[i].toLong() xor s[i % 4].toLong() xor ((i - 4) * key)).toChar()
        }
        return String(s, 4, s.size - 4)
    }
}
