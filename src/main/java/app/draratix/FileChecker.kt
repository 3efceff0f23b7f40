/*
 * A suspend function, callable only from a coroutine or another suspend function.
 */
package app.draratix

/**
 * Tells whether a downloaded JS core is stored on the device.
 */
interface FileChecker {
    suspend fun fileExists(): Boolean
}
