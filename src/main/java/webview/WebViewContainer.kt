/*
 * A FrameLayout that holds one WebView filling its whole area and acts as the WebViewHost for a
 * WebViewViewModel. bindViewModel either rebinds an existing view model or creates one from the
 * app's presenter factory, installs the web and chrome clients and the download listener, and
 * registers the two JS bridges; loadUrlWithAgent registers the bridges again before every load.
 * Attach, detach and size events go to the view model. destroy runs in order: optional blank page,
 * unlinking from the presenter, bridge removal, client removal, then destroying the WebView.
 */
package webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.core.DelegatingEventPublisher
import app.core.ViewUtils
import app.presentation.PresenterFactory
import app.presentation.ViewModelFactory
import app.presentation.ViewModelRegistry
import app.lifecycle.LifecycleEventSender
import app.draratix.AppScopes
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import webview.bridge.JavascriptOfferBridge
import webview.bridge.MraidJsBridge

@SuppressLint("ViewConstructor")
class WebViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    url: String? = null,
    webView: WebView = WebViewFactory.createWebView(context)
) : FrameLayout(context, attrs, defStyleAttr), WebViewHost {
    /**
     * Null until bindViewModel creates or finds a view model, and cleared in destroy; while null,
     * most callbacks here do nothing.
     */
    internal var presenter: WebViewViewModel? = null
    override var containingActivity: Activity? = null

    override var webSettings: WebViewConfiguration? = null

    override var webView: WebView = webView
    override val currentUrl: String?
        get() = webView.url
    override val progress: Int
        get() = webView.progress

    /**
     * Read again on every access; null when the app scope has no core, and then bindViewModel
     * cannot create a view model.
     */
    private val presenterFactory: PresenterFactory?
        get() {
            val controller = AppScopes.scope.core
            return controller?.applicationModule?.presenterFactory
        }

    init {
        // Runs after the property initializers, so this.webView is the constructor's WebView,
        // sized to match this container.
        attachWebView(this.webView)
    }

    internal fun attachWebView(newWebView: WebView) {
        newWebView.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(newWebView)
    }

    @SuppressLint("AddJavascriptInterface")
    override fun loadUrlWithAgent(url: String, userAgent: String?) {
        DraraTixLog.d("Attaching JS Interfaces")
        // Bridges are added before loadUrl because WebView only exposes injected objects to a page
        // after its next load.
        presenter?.let { nonNullPresenter ->
            webView.run {
                addJavascriptInterface(
                    JavascriptOfferBridge(nonNullPresenter),
                    "AndroidOfferViewerJavascriptInterface"
                )
                addJavascriptInterface(MraidJsBridge(nonNullPresenter), "mraidJSInterface")
            }
        }

        DraraTixLog.d("loadUrl($url) with userAgent = $userAgent")
        // A null or blank agent keeps whatever user agent the WebView already has.
        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }

        webView.loadUrl(url)
    }

    override fun removeJsInterfaces() {
        DraraTixLog.d("Removing JS Interfaces")
        // Removal happens only while a presenter is bound.
        presenter?.let {
            webView.run {
                removeJavascriptInterface("AndroidOfferViewerJavascriptInterface")
                removeJavascriptInterface("mraidJSInterface")
            }
        }
    }

    override fun resume() {
        webView.onResume()
    }

    override fun applySettings() {
        // Does nothing when webSettings is null, so settings take effect only if they are set
        // before this call.
        webSettings?.let { settings ->
            setTouchScrollEnabled(settings.scrollable)
            // go through and apply each of the settings.
            webView.run {
                // backgroundColor holds hex digits without the leading '#', e.g. "FFFFFF" becomes
                // "#FFFFFF"; Color.parseColor throws IllegalArgumentException on a value it cannot
                // parse.
                setBackgroundColor(Color.parseColor("#${settings.backgroundColor}"))
                overScrollMode = if (settings.bounceEnable) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
                // A null or empty custom agent leaves the current user agent in place.
                if (settings.customUserAgent != null && settings.customUserAgent.isNotEmpty()) {
                    this.settings.userAgentString = settings.customUserAgent
                }
                this.settings.javaScriptEnabled = settings.javascriptEnabled
                this.settings.domStorageEnabled = settings.domStorageEnabled
                this.settings.loadWithOverviewMode = settings.loadWithOverviewMode
                this.settings.useWideViewPort = settings.useWideViewPort
                this.settings.setSupportZoom(settings.allowPinchGesture)
                this.settings.displayZoomControls = settings.displayZoomControls
                this.settings.builtInZoomControls = settings.builtInZoomControls
                // WebView calls onCreateWindow in OfferWebChromeClient only when multiple windows
                // are supported.
                this.settings.setSupportMultipleWindows(settings.supportMultiWindow)
                this.settings.mediaPlaybackRequiresUserGesture = settings.playbackRequiresUserAction
            }
        }
    }

    override fun onAttachedToWindow() {
        DraraTixLog.d("onAttachedToWindow ${presenter?.sharedInterface?.getIdentifier()}")
        // The attach event is sent before super runs; the detach event below is sent after super.
        presenter?.lifecycleHandler?.dispatchEvent("onAttachedToWindow")
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        DraraTixLog.d("onDetachedFromWindow ${presenter?.sharedInterface?.getIdentifier()}")
        super.onDetachedFromWindow()
        presenter?.lifecycleHandler?.dispatchEvent("onDetachedFromWindow")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        presenter?.let {
            // Sizes are sent in dp, converted through ViewUtils, not in raw pixels.
            val widthInDp = ViewUtils.pxToDp(w, context)
            val heightInDp = ViewUtils.pxToDp(h, context)
            it.sharedInterface.notifyWebViewSizeChange(width = widthInDp, height = heightInDp)
        }
    }

    override fun setUserAgent(userAgent: String) {
        webView.settings.userAgentString = userAgent
    }

    override fun destroy() {
        presenter?.let {
            // The shared interface decides whether the page is cleared to about:blank before
            // teardown.
            if (it.sharedInterface.shouldLoadAboutBlank()) {
                webView.loadUrl("about:blank")
            }
        }

        // Unlinks both directions, so the view model no longer reaches this container and this
        // container no longer calls the view model.
        presenter?.view = null
        presenter = null
        containingActivity = null
        // remove the JS interfaces before destroying the WebView.
        removeJsInterfaces()
        webView.apply {
            // Removing the chrome client and installing a plain WebViewClient stops callbacks into
            // the old view model during and after destroy.
            webChromeClient = null
            webViewClient = WebViewClient()
            destroy()
        }

    }

    override fun pause() {
        webView.onPause()
    }

    override fun setTouchScrollEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            // A null listener restores WebView's default touch handling, including scrolling.
            webView.setOnTouchListener(null)
        } else {
            // Consuming every ACTION_MOVE blocks drag scrolling, while down and up events still
            // reach the page so taps work.
            webView.setOnTouchListener { _, ev ->
                ev.action == MotionEvent.ACTION_MOVE
            }
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }
    }

    override fun evaluateScript(script: String) {
        // The result callback is null, so any value the script returns is dropped.
        webView.evaluateJavascript(script, null)
    }

    override fun bindViewModel(viewModelIdentifier: String, userAgent: String?) {
        // The agent is applied before binding, whether or not a view model already exists.
        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }

        presenter?.let {
            // When already bound, only a differing identifier is republished, and the method
            // returns early, so no new view model or clients are created and no bridges are
            // re-added.
            if (it.sharedInterface.getIdentifier() != viewModelIdentifier) {
                DraraTixLog.d("Rebind webview from ${it.sharedInterface.getIdentifier()} to $viewModelIdentifier")
                it.sharedInterface.publishValue(viewModelIdentifier)
                it.sharedInterface.sendNativeObject(it)
            }
            return
        }

        presenterFactory?.let {
            // This cast throws if the factory is not a ViewModelRegistry.
            val factory = it as ViewModelRegistry
            val sharedInterface = WebViewJsViewModel(ViewModelFactory.createViewModel(factory.jsEngine, viewModelIdentifier))
            val scope = factory.coroutineScope
            // The anonymous subclass passes destroy on to the shared interface; that same object
            // is also handed in for several other constructor roles.
            val viewModel = object : WebViewViewModel(
                this,
                viewModelIdentifier,
                factory.jsEngine,
                scope,
                sharedInterface,
                DelegatingEventPublisher(sharedInterface, scope),
                LifecycleEventSender(sharedInterface),
                sharedInterface
            ) {
                override fun destroy() = sharedInterface.destroy()
            }
            DraraTixLog.d("Updating webview with chrome, client, download, js listeners")
            // Both clients and the download listener get the new view model before it is stored as
            // presenter.
            webView.webViewClient = OfferWebViewClient(viewModel)
            webView.webChromeClient = OfferWebChromeClient(viewModel)
            webView.setDownloadListener(viewModel)
            presenter = viewModel
        }

        DraraTixLog.d("Attaching JS Interfaces")
        // If no factory was available, presenter stays null and no bridges are added.
        presenter?.let {
            webView.run {
                addJavascriptInterface(
                    JavascriptOfferBridge(it),
                    "AndroidOfferViewerJavascriptInterface"
                )
                addJavascriptInterface(MraidJsBridge(it), "mraidJSInterface")
            }
        }
    }

    override fun showJsDialog(
        showCancelButton: Boolean,
        message: String,
        jsResult: JsResult
    ) {
        // No dialog is shown when no activity has been set.
        containingActivity?.let { activity ->
            val alertDialogBuilder = AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    jsResult.confirm()
                }
            // For a confirm, OK confirms and Cancel, back or an outside tap cancels; for an alert,
            // any cancel is turned into confirm because an alert has only one outcome.
            if (showCancelButton) {
                alertDialogBuilder
                    .setNegativeButton(R.string.cancel
                    ) { dialog, _ ->
                        dialog.dismiss()
                        jsResult.cancel()
                    }
                    .setCancelable(true)
                    .setOnCancelListener {
                        jsResult.cancel()
                    }
            } else {
                alertDialogBuilder.setOnCancelListener {
                    jsResult.confirm()
                }
            }
            val dialog = alertDialogBuilder.create()
            // An outside tap cancels the dialog, which fires whichever cancel listener was set
            // above.
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }
}
