/*
 * Describes one verification entry: vendor, resource and optional parameters.
 */
package com.evtavio.sdk.data.models

internal data class VerificationNode(
    val vendor: String,
    val resource: String,
    val parameters: String?
)
