/*
 * Two failure kinds; inserting one before Failed would change Failed's code.
 */
package com.evtavio.sdk.data.enums

/**
 * Failure kinds of a network call. ISafeCall reports the ordinal as the error code, so the order
 * matters: Timeout is 0 and Failed is 1.
 */
enum class RequestResult {
    Timeout,
    Failed
}
