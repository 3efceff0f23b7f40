/*
 * ConnectException that also carries an optional underlying cause.
 */
package app.network.errors

import java.net.ConnectException

internal class ConnectFailureException(
    message: String,
    override val cause: Throwable? = null,
) : ConnectException(message)
