/*
 * Performs one blocking HTTP exchange through HttpURLConnection, instrumented by Firebase
 * Performance, and turns the outcome into a NetworkResponse. RequestConfig supplies the redirect
 * setting, the timeouts and the extra headers. A body is written only for POST, PUT or PATCH, and
 * PATCH goes out as POST with an override header. The response stream is passed to the supplied
 * reader, and any exception becomes a NetworkErrorResponse holding its toString and the last
 * status code seen.
 */
package network

import android.webkit.WebSettings
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun performRequest(
        url: String,
        config: RequestConfig,
        method: String,
        connectionContext: ConnectionContext,
        body: String? = null,
        inputStreamReader: suspend (InputStream) -> Any?
            = readStreamText): NetworkResponse {
    // Stays 0 unless the finally block manages to read a response code before the exception
    // propagates.
    var statusCode = 0
    return try {
        val file = URL(url)

        val instrumentedConnection = FirebasePerfUrlConnection.instrument(file.openConnection())
        val conn = instrumentedConnection as HttpURLConnection
        try {
            conn.instanceFollowRedirects = config.followRedirect
            conn.readTimeout = config.readTimeout
            conn.connectTimeout = config.connectionTimeout
            conn.requestMethod = method

            if (method == "PATCH") {
                conn.requestMethod = "POST"

                // PATCH is sent as a POST. This property signals the intent for
                // us to perform a patch request.
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH")
            }

            conn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(connectionContext.context))
            conn.setRequestProperty("Accept", "*/*")
            conn.setRequestProperty("Accept-Language", "en-us")

            // These are applied after the defaults above, so a config header with the same name
            // replaces the default value.
            for (header in config.additionalHeaders) {
                conn.setRequestProperty(header.key, header.value)
            }

            if (method == "POST" || method == "PUT" || method == "PATCH") {
                if (body != null) {
                    val chars = body.toByteArray(Charsets.UTF_8)
                    // The fixed length is the UTF-8 byte count rather than the character count, so
                    // multi-byte text is framed with the right length.
                    conn.setFixedLengthStreamingMode(chars.size)
                    conn.doOutput = true
                    OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use {
                        it.write(body)
                    }
                }
            }

            // Called for its side effect; the value is not used
            conn.contentLengthLong
            val responseCode = conn.responseCode
            val outputStream = conn.inputStream
            val bodyContent = inputStreamReader(outputStream)
            return NetworkSuccessResponse(responseCode, bodyContent, conn.headerFields)
        } finally {
            // Record the final status code and release the connection
            conn.responseCode.also { statusCode = it }
            conn.disconnect()
        }
    } catch (e: Exception) {
        NetworkErrorResponse(e.toString(), statusCode)
    }
}
