/*
 * Describes one timestamped reading for a user, whose value sits in one of several nullable typed
 * fields.
 */
package com.garlerex.connector

import java.util.Date

interface DynamicValue {

    var timestamp: Date

    var userId: String

    var type: Int?

    var valueType: Int?

    var dataSourceType: Int

    var longValue: Long?
    var booleanValue: Boolean?
    var doubleValue: Double?
    var stringValue: String?
    var dateValue: Date?
}
