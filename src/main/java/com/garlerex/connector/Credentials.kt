/*
 * Persists three credential values as one joined string under a single preferences entry, and each
 * getter reads that entry back and cuts out its own part by separator. The entry key is
 * KeyStoreHelper's key bytes read as UTF-8.
 */
package com.garlerex.connector

class Credentials {

    companion object {
        // Decodes an obfuscated string literal
        private fun decodeString(len: Int, src: String, rotate: Int, reverse: Boolean, shift: Int): String {
            val chars = src.toCharArray()
            val out = CharArray(len)
            for (i in 0 until len) out[i] = (chars[i] + shift - 75).toChar()
            if (rotate > 0) {
                val tmp = out.copyOf()
                // Rotates left by rotate places, e.g. abcd with rotate 1 becomes bcda.
                System.arraycopy(tmp, 0, out, len - rotate, rotate)
                System.arraycopy(tmp, rotate, out, 0, len - rotate)
            }
            if (reverse) { val r = out.copyOf(); for (i in 0 until len) out[i] = r[len - i - 1] }
            return String(out)
        }
    }


    private val separator = decodeString(1, "", 1, false, 133).intern()
    private val prefsKey = String(KeyStoreHelper.getKeyBytes(), Charsets.UTF_8)

    fun save(accessToken: String, appId: String, appSecret: String) {
        KeyStoreHelper.prefs.edit()
            .putString(
                prefsKey,
                "$accessToken:$appId:$appSecret"
            )
            .apply()
    }

    /**
     * Null when nothing is saved; otherwise the text before the first separator.
     */
    val accessToken: String? get() = KeyStoreHelper.prefs.getString(prefsKey, null)?.substringBefore(separator)

    /**
     * The text between the first and second separator.
     */
    fun getAppId(): String? = KeyStoreHelper.prefs.getString(prefsKey, null)
        ?.substringAfter(separator)?.substringBefore(separator)

    fun getAppSecret(): String? = KeyStoreHelper.prefs.getString(prefsKey, null)
        ?.substringAfterLast(separator)
}
