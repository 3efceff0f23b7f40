/*
 * Adapts an EventPublisher to WebViewEventDispatcher. Identifier, property, presenter and destroy
 * calls pass straight through, and commands become named events with a small map of arguments.
 * Typed answers are read from named properties, with defaults when a property is absent.
 */
package webview

import app.presentation.EventPublisher
import kotlinx.coroutines.CoroutineScope

/**
 * The JS view model of a web view as the web view's view model reaches it: the page and web view
 * events go out as events on [eventPublisher], and the view model's state is read from its
 * properties.
 */
internal class WebViewJsViewModel(private val eventPublisher: EventPublisher) : WebViewEventDispatcher(eventPublisher) {
    /**
     * There is no backing field: the identifier is stored only in the publisher.
     */
    override var viewModelIdentifier: String
        get() = eventPublisher.viewModelIdentifier
        set(value) { eventPublisher.viewModelIdentifier = value }

    override fun getProperty(property: String): Any? = eventPublisher.getProperty(property)

    override fun publishEvent(eventName: String, data: Map<String, Any?>?): Any? = eventPublisher.publishEvent(eventName, data)

    override fun setPresenter(nativeObject: CoroutineScope) = eventPublisher.setPresenter(nativeObject)

    override fun setWebViewPresenter(nativeObject: Any) = eventPublisher.setWebViewPresenter(nativeObject)

    override fun destroy() = eventPublisher.destroy()

    /**
     * A missing or non-string property gives "" rather than a cast failure.
     */
    override fun getUserAgent(): String = getProperty("userAgent") as? String ?: ""

    override fun openUrl(url: String) {
        publishEvent("openUrl", mapOf("url" to url))
    }

    override fun handleUrl(url: String) {
        publishEvent("handleUrl", mapOf("url" to url))
    }

    /**
     * as? with ?: false reads a missing or non-boolean property as not ready; isJsPaused below
     * works the same way.
     */
    override fun isReady(): Boolean = getProperty("isReady") as? Boolean ?: false

    override fun isJsPaused(): Boolean = getProperty("isJsPaused") as? Boolean ?: false

    override fun setCurrentUrl(currentUrl: String) {
        publishEvent("setCurrentUrl", mapOf("url" to currentUrl))
    }

    override fun onScrollChanged(x: Float, y: Float) {
        publishEvent("onScrollChanged", mapOf("x" to x, "y" to y))
    }
}
