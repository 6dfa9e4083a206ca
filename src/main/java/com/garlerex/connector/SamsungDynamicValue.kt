/*
 * Holds one timestamped value reading for a user as a data class that implements DynamicValue,
 * with one optional slot per value kind. Its toString output builds each field label at call time
 * by running decode over slices of a companion char table, then appends the field's value after
 * it. The table, key and decoder live only in the companion object and are never written.
 */
package com.garlerex.connector

import java.util.Date

/**
 * Every property is a mutable var, so equals and hashCode follow the current field values, and a
 * changed instance can stop matching a hash key it was stored under.
 */
data class SamsungDynamicValue(
    override var userId: String,
    override var timestamp: Date,
    override var dataSourceType: Int,
    override var type: Int?,
    override var valueType: Int?,
    override var doubleValue: Double? = null,
    override var longValue: Long? = null,
    override var booleanValue: Boolean? = null,
    override var dateValue: Date? = null,
    override var stringValue: String? = null,
) : DynamicValue {
    /**
     * Each label comes from a contiguous slice of the table: every offset is the previous offset
     * plus its length, for example 22 + 27 = 49 and 49 + 12 = 61. Nulls are appended as the text
     * null.
     */
    override fun toString(): String =
        buildString {
            // intern returns the JVM's canonical copy of the decoded label, so equal labels share
            // one String instance across calls.
            append(decode(22, '\uA543', 27).intern()).append(userId)
            append(decode(49, '\u5CF6', 12).intern()).append(timestamp)
            append(decode(61, '\u0000', 17).intern()).append(dataSourceType)
            append(decode(78, '\u61D0', 7).intern()).append(type)
            append(decode(85, '\u0000', 12).intern()).append(valueType)
            append(decode(97, '\u79BC', 14).intern()).append(doubleValue)
            append(decode(111, '\u0000', 12).intern()).append(longValue)
            append(decode(123, '\uA0D4', 15).intern()).append(booleanValue)
            append(decode(138, '\u0000', 12).intern()).append(dateValue)
            append(decode(150, '\u0000', 14).intern()).append(stringValue)
            append(decode(164, '\u44E1', 1).intern())
        }

    companion object {
        /**
         * A Long, so index * xorKey is computed in 64 bits and may wrap, and only the low 16 bits
         * survive the mask in decode.
         */
        private val xorKey = 2180886431689605206L
        private var encodedTable = charArrayOf('\u991E', '\u9907', '\u99EB', '\u9854', '\u9857', '\u98B3', '\u9B18', '\u0075', '\u0025', '\u00C9', '\u0170', '\u0111', '\u01CA', '\u0074', '\u003F', '\u00C1', '\u0167', '\u012B', '\u01DA', '\u0265', '\u0237', '\u02C0', '\uA510', '\uA574', '\uA582', '\uA432', '\uA46E', '\uA483', '\uA720', '\uA75D', '\uA78A', '\uA62B', '\uA67E', '\uA69C', '\uA122', '\uA17E', '\uA1A1', '\uA028', '\uA04F', '\uA080', '\uA32A', '\uA309', '\uA38E', '\uA23E', '\uA242', '\uA28B', '\uAD1A', '\uAD41', '\uADC2', '\u5CDA', '\u5C80', '\u5C2E', '\u5D9D', '\u5DC3', '\u5D3D', '\u5E81', '\u5ED8', '\u5E27', '\u5F9D', '\u5FDA', '\u5F79', '\u002C', '\u0076', '\u00C8', '\u0163', '\u012C', '\u01CF', '\u0257', '\u0235', '\u02C5', '\u0374', '\u033F', '\u03D7', '\u045C', '\u0427', '\u04C4', '\u056F', '\u055D', '\u61FC', '\u61A6', '\u6108', '\u60AB', '\u60F8', '\u601B', '\u63E9', '\u002C', '\u0076', '\u00DA', '\u0163', '\u0134', '\u01DB', '\u0261', '\u020E', '\u02C9', '\u0376', '\u0339', '\u038F', '\u7990', '\u79CA', '\u7974', '\u78D1', '\u7891', '\u7870', '\u7BD4', '\u7B83', '\u7B5A', '\u7ADB', '\u7A8C', '\u7A7B', '\u7DD1', '\u7DDF', '\u002C', '\u0076', '\u00C0', '\u016D', '\u0136', '\u01C9', '\u0252', '\u023B', '\u02DC', '\u0373', '\u0339', '\u038F', '\uA0F8', '\uA0A2', '\uA01A', '\uA1B9', '\uA1E3', '\uA116', '\uA2B5', '\uA2EF', '\uA20A', '\uA384', '\uA3E9', '\uA30A', '\uA4A9', '\uA4EF', '\uA45D', '\u002C', '\u0076', '\u00C8', '\u0163', '\u012C', '\u01CB', '\u0252', '\u023B', '\u02DC', '\u0373', '\u0339', '\u038F', '\u002C', '\u0076', '\u00DF', '\u0176', '\u012A', '\u01C7', '\u026A', '\u023D', '\u02E6', '\u0367', '\u0330', '\u03C7', '\u046D', '\u0463', '\u44C8')

        // Decodes `length` chars of the table starting at `offset`, xor-ed with the position-scaled key and `key`.
        private fun decode(
            offset: Int,
            key: Char,
            length: Int,
        ): String {
            var decoded = CharArray(length)

            for (index in decoded.indices) {
                // At index 0 the position term is zero, so the first char is just the table entry
                // xor key. The and 0xFFFF keeps the result inside the Char range.
                decoded[index] = Char((encodedTable[offset + index].code.toLong() xor (index * xorKey) xor key.code.toLong()).toInt() and 0xFFFF)
            }

            return String(decoded)
        }
    }

}
