/*
 * Connection options for performRequest, with timeouts in milliseconds that default to 30 seconds.
 */
package network

class RequestConfig(
    val followRedirect: Boolean = true,
    val readTimeout: Int = 30000,
    val connectionTimeout: Int = 30000,
    val additionalHeaders: Map<String, String> = HashMap()
)
