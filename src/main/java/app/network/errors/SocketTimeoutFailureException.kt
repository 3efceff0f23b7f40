/*
 * SocketTimeoutException that carries a message and an optional cause.
 */
package app.network.errors

import java.net.SocketTimeoutException

internal class SocketTimeoutFailureException(
    message: String,
    override val cause: Throwable? = null,
) : SocketTimeoutException(message)
