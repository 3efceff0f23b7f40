/*
 * Declares the single release call that each listener the core holds must implement.
 */
package app.draratix

/** An API listener the SDK core holds; released when the core is replaced. */
interface SdkListener {
    fun release()
}
