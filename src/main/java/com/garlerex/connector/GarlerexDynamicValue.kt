package com.garlerex.connector

import java.util.Date

data class GarlerexDynamicValue(
    /** The user ID. */
    override var userId: String,

    /** The time stamp of a data point. */
    override var timestamp: Date,

    /**
     * The type of the data source the value comes from.
     */
    override var dataSourceType: Int,

    /**
     * Defines what type of data the value is.
     */
    override var type: Int?,

    /**
     * Specifies what kind of data the value holds (Date, Double, etc.).
     */
    override var valueType: Int?,

    /**
     * The double value of the data point.
     */
    override var doubleValue: Double? = null,

    /**
     * The long (or integer) value of the data point.
     */
    override var longValue: Long? = null,

    /**
     * The boolean value of the data point.
     */
    override var booleanValue: Boolean? = null,

    /**
     * The date value of the data point.
     */
    override var dateValue: Date? = null,

    /**
     * The string value of the data point.
     */
    override var stringValue: String? = null,
) : DynamicValue {
    override fun toString(): String {
        return "${decrypt('\u4ee6', 26, 22).intern()}$userId${decrypt('\u0000', 12, 48).intern()}$timestamp${decrypt('\u0000', 17, 60).intern()}$dataSourceType${decrypt('\ud256', 7, 77).intern()}$type${decrypt('\u73a1', 12, 84).intern()}$valueType${decrypt('\u0000', 14, 96).intern()}$doubleValue${decrypt('\u9423', 12, 110).intern()}$longValue${decrypt('\u0000', 15, 122).intern()}$booleanValue${decrypt('\u158a', 12, 137).intern()}$dateValue${decrypt('\uacb4', 14, 149).intern()}$stringValue${decrypt('\u5a27', 1, 163).intern()}"
    }

    companion object {
        @JvmStatic
        private var key = -2342515835492681237L

        @JvmStatic
        private var chars: CharArray = charArrayOf()

        /** Decodes [length] characters of [chars] starting at [offset], mixed with [key] and [seed]. */
        private fun decrypt(seed: Char, length: Int, offset: Int): String {
            val result = CharArray(length)
            for (index in 0 until length) {
                result[index] = (chars[offset + index].code.toLong() xor (index * key) xor seed.code.toLong()).toInt().toChar()
            }
            return String(result)
        }
    }
}
