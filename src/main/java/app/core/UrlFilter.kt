package app.core

/**
 * Asks the JS view model what to do with a URL the WebView is about to open.
 */
interface UrlFilter {
    /** Navigation of a frame (the main frame when [isMainFrame]) to [url]. */
    fun onUrlNavigationAttempt(isMainFrame: Boolean, url: String): NavigationDecision

    /** A response of type [mimeType] from [url]: keep it, block it or open it elsewhere. */
    fun shouldRedirectUrl(url: String, mimeType: String): NavigationDecision

    /** A page asks to open a new window on [url]; returns the URL to open, or null for none. */
    fun onWindowOpenAttempt(url: String): String?
}
