package webview

/** Held by DraraTixImpl, which checks the system WebView through WebViewCompat. */
class SystemWebViewAvailability
