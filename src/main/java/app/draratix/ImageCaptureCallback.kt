/*
 * A single-method interface; the pick arrives as a string, not a Uri.
 */
package app.draratix

/**
 * Told which image the user picked in the image chooser: its URI, or null when none was picked.
 */
interface ImageCaptureCallback {
    fun imageCaptured(url: String?)
}
