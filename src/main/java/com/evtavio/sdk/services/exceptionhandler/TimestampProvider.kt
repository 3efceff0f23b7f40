/*
 * Puts timestamp creation behind an interface that callers depend on instead of the clock.
 */
package com.evtavio.sdk.services.exceptionhandler

/**
 * Supplies the current time as an ISO 8601 string.
 */
interface TimestampProvider {
    val isoFormattedTimestamp: String
}
