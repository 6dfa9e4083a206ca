/*
 * Builds a set of Samsung Health read-permission keys whose data-type names are rebuilt at runtime
 * from a character table held in the companion object. A caller first runs
 * addSamsungHealthPermissions, which adds twenty READ keys to the instance's HashSet, and then
 * reads the set through getPermissionKeys. decode produces each name by taking a slice of the
 * table, given by an offset and a length, and XORing each char with a position-based value and a
 * per-name seed. The companion's init block fills the table once, before any decode call can run.
 */
package com.garlerex.connector

import com.samsung.android.sdk.healthdata.HealthPermissionManager

import java.nio.ByteBuffer
import java.util.HashSet

class SamsungHealthPermissionKeyManager {

    /**
     * Mutable set owned by this instance. getPermissionKeys hands out this same object, so keys
     * added by callers and by repeated calls to addSamsungHealthPermissions all end up here.
     */
    private val permissionKeys = HashSet<HealthPermissionManager.PermissionKey>()

    /**
     * The calls slice the table back to back: each offset equals the previous offset plus its
     * length, so 0+30 gives 30 and 30+29 gives 59. The last slice, 564 plus 32, ends exactly at
     * 596, the table size. Each name is interned so that equal strings share one instance.
     */
    fun addSamsungHealthPermissions() {
        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\uC6DD', 30, 0).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 29, 30).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u7325', 29, 59).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 25, 88).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0146', 25, 113).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u2A92', 33, 138).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 24, 171).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\uA0F5', 31, 195).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\uB459', 32, 226).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 30, 258).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u1029', 27, 288).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 30, 315).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\uF27D', 28, 345).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\uBF8D', 27, 373).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\uE587', 36, 400).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 36, 436).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 35, 472).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 33, 507).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 24, 540).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )

        permissionKeys.add(
            HealthPermissionManager.PermissionKey(
                decode('\u0000', 32, 564).intern(),
                HealthPermissionManager.PermissionType.READ
            )
        )
    }

    /**
     * Returns the live set rather than a copy, and the set stays empty until
     * addSamsungHealthPermissions has run.
     */
    fun getPermissionKeys(): HashSet<HealthPermissionManager.PermissionKey> = permissionKeys

    companion object {
        /**
         * decode multiplies this by the char index. Long overflow wraps, and only the low 16 bits
         * survive the final toChar, so at index 0 the mask is the seed alone.
         */
        private const val XOR_KEY = 4535743171712927156L
        private val encodedChars: CharArray

        init {
            val chars = CharArray(596)
            // ByteBuffer reads big-endian by default, two bytes per char, so filling 596 chars
            // takes 1192 bytes of the ISO-8859-1 encoding.
            ByteBuffer.wrap(""
                .toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(chars, 0, 596)
            encodedChars = chars
        }

        // Decodes a slice of the encoded table by XOR with a position-dependent key and a seed
        private fun decode(seed: Char, length: Int, offset: Int): String {
            // offset plus length must not exceed 596, or the table read goes out of bounds.
            val chars = CharArray(length)
            for (index in 0 until length) {
                // The XOR runs in Long arithmetic, and toInt().toChar() then keeps the low 16 bits
                // as the output char.
                chars[index] = (encodedChars[offset + index].code.toLong() xor
                        (index * XOR_KEY) xor seed.code.toLong()).toInt().toChar()
            }
            return String(chars)
        }
    }
}
