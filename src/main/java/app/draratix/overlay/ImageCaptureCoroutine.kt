package app.draratix.overlay

import android.content.Intent
import app.draratix.ImageCaptureCallback
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity

internal class ImageCaptureCoroutine(
    private val activity: DraraTixBrowserActivity,
    private val requestCode: Int,
    private val resultCode: Int,
    private val intent: Intent?
) {
    suspend operator fun invoke() {
        with (activity) {
            // The cast throws unless presenter is a non-null ImageCaptureCallback, and then no
            // result is processed.
            val callback = presenter as ImageCaptureCallback
            imageCapture.processActivityResult(
                activity,
                requestCode,
                resultCode,
                intent,
                callback
            )
        }
    }
}
