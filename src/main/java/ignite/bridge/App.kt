/*
 * Holds the host app's package name for the whole process.
 */
package ignite.bridge

/**
 * The host app as the service should see it. The connection sets [hostPackageName] when it is
 * made; SafeIgniteService stamps it on the requests.
 */
object App {
    /**
     * Volatile, so the value that the connection sets is seen by request threads.
     */
    @Volatile
    var hostPackageName: String? = null
}
