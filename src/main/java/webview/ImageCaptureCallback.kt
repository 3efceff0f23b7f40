/*
 * Answers the host's pending file callback with null for a blank path or a one-element Uri array
 * otherwise, then clears it so it is not answered again.
 */
package webview

import android.net.Uri
import android.webkit.ValueCallback

import com.draratix.android.sdk.utility.DraraTixLog

internal class ImageCaptureCallback(private val host: WebViewViewModel, private val path: String) {
    operator fun invoke() {
        if (path.isBlank()) {
            DraraTixLog.d("Image capture returned with empty path.")
            host.fileCallback?.onReceiveValue(null)
        } else {
            host.fileCallback?.onReceiveValue(arrayOf(Uri.parse(path)))
        }

        host.fileCallback = null
    }
}
