/*
 * Contract for types that can start a data fetching run.
 */
package com.garlerex.connector

interface SamsungHealthDataReceiver { fun runDataFetching() }
