/*
 * Wraps an Android Context so requests can read the default user agent.
 */
package network

import android.content.Context

class ConnectionContext(
    val context: Context
)
