/*
 * Completed request result holding the status code, the body read from the stream and the response
 * headers.
 */
package network

class NetworkSuccessResponse(
    private val statusCode: Int,
    val body: Any?,
    val headers: Map<String?, List<String>>
) : NetworkResponse() {

    override fun getStatusCode(): Int {
        return statusCode
    }
}
