/*
 * Forwards the browser's download starts and the screen's lifecycle callbacks to the publisher as
 * named events. Downloads carry a map payload; lifecycle events carry none.
 */
package download

import android.webkit.DownloadListener
import app.draratix.lifecycle.LifecycleHandler
import app.presentation.EventPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tells the in-app browser's JS view model of the downloads its page starts and of its screen's
 * suspend, pause and stop.
 */
class FileDownloadListener(
    private val viewModel: EventPublisher,
    private val coroutineScope: CoroutineScope
) : DownloadListener, LifecycleHandler {
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
        // The event is published from a coroutine in the given scope, so this call returns before
        // it is sent. The user agent and content disposition are not passed on.
        coroutineScope.launch {
            viewModel.publishEvent("onDownloadStart", mapOf("url" to url, "mimeType" to mimetype, "contentLength" to contentLength))
        }
    }

    /**
     * Lifecycle events are published directly on the calling thread, so they keep the order in
     * which they arrive.
     */
    override fun onSuspend() {
        viewModel.publishEvent("onSuspend", null)
    }

    override fun onPause() {
        viewModel.publishEvent("onPause", null)
    }

    override fun onStop() {
        viewModel.publishEvent("onStop", null)
    }
}
