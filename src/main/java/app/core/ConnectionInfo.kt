/*
 * A single query whose result is always a non-null string label.
 */
package app.core

/** Names the device's current connection ("WIFI", a cellular subtype, "roaming", ...). */
interface ConnectionInfo {
    fun getConnectionType(): String
}
