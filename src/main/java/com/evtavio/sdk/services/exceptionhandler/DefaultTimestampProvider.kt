/*
 * Returns the current local time as an ISO-style string, rebuilt on each read, using java.time on
 * API 26 and above and SimpleDateFormat below.
 */
package com.evtavio.sdk.services.exceptionhandler

import android.os.Build
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Default implementation of TimestampProvider.
 */
class DefaultTimestampProvider : TimestampProvider {
    override val isoFormattedTimestamp: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        } else {
            // Unlike the API 26 branch, this pattern has no zone offset or fractional seconds.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            sdf.timeZone = TimeZone.getDefault()
            sdf.format(Date())
        }
}
