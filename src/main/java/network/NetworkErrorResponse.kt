/*
 * Failure result holding the error text and the last recorded status code.
 */
package network

class NetworkErrorResponse(
    val errorMessage: String,
    private val code: Int
) : NetworkResponse() {
    override fun getStatusCode(): Int {
        return code
    }
}
