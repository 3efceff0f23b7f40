package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.net.Uri

import com.evtavio.sdk.interfaces.utility.IAMDebug

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class ApplicationUtility {
    companion object {
        /**
         * Retrieves the current date and time as an ISO 8601 timestamp.
         *
         * This function formats the current date and time in ISO 8601 format, including the time zone offset. The
         * date and time are separated by 'T', and the time zone offset is written with a colon (e.g., +02:00).
         *
         * @return The current timestamp in ISO 8601 format as a string.
         */
        @SuppressLint("SimpleDateFormat")
        fun getCurrentIso8601Timestamp(): String {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe
            // and must not be shared.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getDefault()
            val dateAndTimePortion: String = simpleDateFormat.format(Date())
            val offSetSimpleDateFormat = SimpleDateFormat("Z")
            offSetSimpleDateFormat.timeZone = TimeZone.getDefault()
            val timeZonePortion: String = offSetSimpleDateFormat.format(Date())
            // "Z" yields a five-character offset such as +0200 or -0530, and inserting at index 3
            // turns these into +02:00 or -05:30.
            val timeZoneWithColon = StringBuilder(timeZonePortion).insert(3, ":")
            return dateAndTimePortion + timeZoneWithColon.toString()
        }

        /**
         * Hashes a string using the specified hash type.
         *
         * This function takes a string input and its type, then applies the specified hash algorithm (such as MD5,
         * SHA-1, etc.) to generate a hashed string. The hash type is passed in as an algorithm name.
         *
         * @param type The hash type to use (e.g., "md5", "SHA-1", etc.).
         * @param input The string to be hashed.
         * @return The hashed string, or an empty string if an error occurs.
         */
        fun hashString(type: String, input: String, amDebug: IAMDebug): String {
            return try {
                // An unknown algorithm name throws and the catch returns an empty string.
                // Algorithm lookup is case-insensitive, so "md5" resolves.
                val md = MessageDigest.getInstance(type)
                // Kotlin's toByteArray defaults to UTF-8, so the same text hashes identically on
                // every device.
                val digestBytes = md.digest(input.toByteArray())
                // Each byte becomes two lowercase hex digits, so an MD5 digest gives 32
                // characters.
                digestBytes.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                amDebug.log("An error occurred while hashing the input: ${e.message}")
                ""
            }
        }

        /**
         * Splits a URL into its domain and path components.
         *
         * This function takes a URL string, splits it into its domain and path components, and returns them as a pair.
         * The domain component includes the scheme (e.g., https) and authority (e.g., example.com), while the path
         * component includes any subsequent path information.
         *
         * @param url The URL to split.
         * @return A pair containing the domain and path components of the URL.
         */
        fun splitURL(url: String): Pair<String, String> {
            val uri = Uri.parse(url)
            val domain = "${uri.scheme}://${uri.authority}"
            val path = url.substring(domain.length)
            return Pair(domain, path)
        }
    }
}
