/*
 * Holds the status code a response must match to count as successful.
 */
package com.evtavio.sdk.utility

/**
 * HTTP status codes the SDK checks responses against.
 */
object ApiStatusCodes {
    const val SUCCESS_CODE = 200
}
