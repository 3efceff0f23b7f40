/*
 * Builds a ByteChannel that replaces a close cause rooted in SocketTimeoutException with
 * z_2.SocketTimeoutException(request, cause); other causes pass unchanged.
 */
package app.network.errors

import io.ktor.utils.io.ByteChannel
import na.z_2
import qa.e_2
import wa.G_2
import java.net.SocketTimeoutException

internal fun ByteChannelWithMappedExceptions(request: e_2): ByteChannel {
    return ByteChannel { cause ->
        if (cause != null && G_2.getRootCause(cause) is SocketTimeoutException) {
            z_2.SocketTimeoutException(request, cause)
        } else {
            cause
        }
    }
}
