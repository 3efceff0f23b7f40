/*
 * Being sealed, its subtypes all live in this module, so a when over them can be exhaustive.
 */
package network

/**
 * Outcome of a native request made for the JS core: [NetworkSuccessResponse] or
 * [NetworkErrorResponse]; both report the HTTP status code (0 when none was read).
 */
sealed class NetworkResponse {
    abstract fun getStatusCode(): Int
}
