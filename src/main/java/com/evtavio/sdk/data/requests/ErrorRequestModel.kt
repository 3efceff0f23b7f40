/*
 * Error report payload whose parts all default to null, so callers supply only the sections they
 * have.
 */
package com.evtavio.sdk.data.requests

data class ErrorRequestModel(
    val ad: ErrorAd? = null,
    val app: ErrorApp? = null,
    val device: ErrorDevice? = null,
    val error: Error? = null,
    val errorSession: ErrorSession? = null
) {

    data class ErrorAd(
        val id: String
    )

    /**
     * bundleId is the only var here, so it can be reassigned after construction.
     */
    data class ErrorApp(
        var bundleId: String
    )

    data class Error(
        val code: Int,
        val message: String? = null
    )

    data class ErrorDevice(
        val time: String
    )

    data class ErrorSession(
        val id: String? = null
    )
}
