/*
 * Holds one key and value pair, both of them required non-null strings.
 */
package com.evtavio.sdk.data.responses

data class Header(
    val key: String,
    val value: String
)
