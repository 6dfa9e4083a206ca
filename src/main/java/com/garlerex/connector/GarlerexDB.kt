/*
 * Exposes the database name and version for the connector; the name is rebuilt on every read by
 * decrypt, which maps key bytes through a character table.
 */
package com.garlerex.connector

private val CHAR_ARRAY: CharArray = charArrayOf()
private val CHAR_OFFSET = 294
private val BIT_FLAG = true
private val CHARS_FLAG = true

/**
 * A new string is built on each read, and interning makes equal results share one instance.
 */
val DATABASE_NAME: String
    get() = decrypt(null, 127, null, "").intern()

val DATABASE_VERSION: Int
    get() = 11

// Looks up table entries in reverse order, taking the positions from the key bytes, the input chars or the index array.
private fun decrypt(input: String?, seed: Int, indices: IntArray?, key: String?): String {
    val keyArray = key?.toByteArray(Charsets.ISO_8859_1)
    val inputChars = input?.toCharArray()
    return when {
        BIT_FLAG -> {
            val bytes = keyArray!!
            // Output position idx reads key byte size-1-idx, so the order is reversed: for a
            // 3-byte key, output 0 uses bytes[2]. Each table index is that signed byte plus seed,
            // and CHAR_OFFSET is subtracted from the character found there.
            String(CharArray(bytes.size) { idx ->
                CHAR_ARRAY[bytes[bytes.size - 1 - idx] + seed] - CHAR_OFFSET
            })
        }
        CHARS_FLAG -> {
            val chars = inputChars!!
            String(CharArray(chars.size) { idx ->
                CHAR_ARRAY[chars[chars.size - 1 - idx].code - seed] - CHAR_OFFSET
            })
        }
        else -> {
            val positions = indices!!
            String(CharArray(positions.size) { idx ->
                CHAR_ARRAY[positions[positions.size - 1 - idx] - seed] - CHAR_OFFSET
            })
        }
    }
}
