/*
 * Pairs a required session id string with its required Configuration object.
 */
package com.evtavio.sdk.data.responses

data class Session(
    val id: String,
    val configuration: Configuration
)
