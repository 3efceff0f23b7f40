package webview

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.draratix.android.R

internal object WebViewFactory {
    fun createWebView(context: Context): WebView {
        return WebView(context).apply {
            id = R.id.webview
            // Compatibility mode lets an HTTPS page load some HTTP content, such as images,
            // instead of blocking all of it.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            CookieManager.getInstance().run {
                // Third-party cookies are allowed for this WebView only.
                setAcceptThirdPartyCookies(this@apply, true)
            }
        }
    }
}
