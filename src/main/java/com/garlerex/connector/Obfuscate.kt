package com.garlerex.connector

/**
 * Marks members whose strings are hidden by the connector's string tables. It changes nothing at
 * run time.
 */
@Retention(AnnotationRetention.BINARY)
annotation class Obfuscate
