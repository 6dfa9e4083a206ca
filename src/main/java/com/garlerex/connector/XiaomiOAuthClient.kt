package com.garlerex.connector

import android.content.Context
import android.provider.Settings
import android.webkit.WebView
import com.selvarel.TeaCharCipher
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class XiaomiOAuthClient(val context: Context) {

    var authorizeUrl = decodeString('\u0000', 43, 325).intern() + decodeString('\u4a67', 46, 368).intern() + decodeString('\u948d', 19, 414).intern() + decodeString('\u0000', 14, 433).intern() + decodeString('\uc022', 16, 447).intern() + decodeString('\u0000', 5, 463).intern() + decodeString('\u0000', 70, 468).intern() + decodeString('\u2d7d', 30, 538).intern()

    companion object {

        // Encoded character data that decodeString reads from
        private var decodeTable: CharArray = CharArray(568)
        private var decodeKey = -7465652308287498541L

        // Reads count characters starting at length, undoing the XOR mask
        private fun decodeString(key: Char, count: Int, length: Int): String {
            val result = CharArray(count)
            for (index in 0 until count) {
                result[index] = (decodeTable[length + index].toLong() xor (index.toLong() * decodeKey) xor key.toLong()).toInt().toChar()
            }
            return String(result)
        }

        private val keyA = '\uDF99'
        private val keyB = '\u0161'
        private val keyC = '\u726C'
        private val keyD = '\uE98E'

        // Deciphers the value two characters at a time; the first result character holds the length
        private
        fun decodeLiteral(
            value: String
        ): String {
            val characters = value.toCharArray()
            val temp = CharArray(characters.size)
            val pair = CharArray(2)

            var i = 0
            while (i < characters.size) {
                pair[0] = characters[i]
                pair[1] = characters[(i + 1)]
                TeaCharCipher.scramble(pair, keyD, keyA, keyC, keyB)
                temp[i] = pair[0]
                temp[i + 1] = pair[1]

                i += 2
            }
            return String(temp, 1, temp[0].toInt())
        }

        init {
            val CharsetResult = charset("")
            ByteBuffer.wrap("".toByteArray(CharsetResult)).asCharBuffer().get(decodeTable, 0, decodeTable.size)
        }
    }

    fun postXiaomiAuthCodeUrl(webView: WebView, dataSourceUrlToken: String, accessToken: String, completion: (URL) -> Unit) {
        val afterReceiveCode = { code: String ->
            val imei = Settings.Secure.getString(context.contentResolver, decodeLiteral("").intern())
            val idCodeField = md5("${imei}_$accessToken")
            val url = "${decodeLiteral("").intern()}${dataSourceUrlToken}${decodeLiteral("").intern()}${idCodeField}${decodeLiteral("").intern()}${code}"
            completion(URL(url))
        }
        val url = webView.url!!
        val marker = decodeString('\u4984', 18, 7).intern()
        if (url.contains(marker)) {
            webView.stopLoading()
            afterReceiveCode(url.substring(url.indexOf(decodeString('\ud33b', 5, 36).intern()) + 5))
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun md5(input: String): String {
        val hexDigits = decodeString('\u0291', 16, 143).intern()
        return MessageDigest
            .getInstance(decodeString('\u0b28', 3, 140).intern())
            .digest(input.toByteArray())
            .let { it.fold(StringBuilder(it.size shl 1)) { sb, b -> sb.append(hexDigits[b.toInt() shr 4 and 0xF]).append(hexDigits[b.toInt() and 0xF]) } }
            .toString()
            .lowercase()
    }
}
