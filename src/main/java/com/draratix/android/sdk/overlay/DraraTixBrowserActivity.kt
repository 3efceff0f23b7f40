package com.draratix.android.sdk.overlay

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.draratix.AppScopes
import app.draratix.overlay.BackPressCallback
import app.draratix.overlay.BrowserPresenter
import app.draratix.overlay.BrowserView
import app.draratix.overlay.ImageCaptureCoroutine
import app.draratix.overlay.ImageCaptureHandler
import app.draratix.overlay.ImageCaptureInterface
import app.presentation.ViewModelRegistry
import kotlinx.coroutines.launch
import webview.WebViewContainer
import webview.loadUrl

/**
 * The SDK's in-app browser: a header with the page title and a close button, the page, and back
 * and forward buttons; OverlayController starts it for the presenter named by the extra
 * "baseAdId".
 */
class DraraTixBrowserActivity : AppCompatActivity(), BrowserView {
    /** What the browser's commands do on this screen. */
    val a = Navigator()
    val b: ImageCaptureInterface = ImageCaptureHandler()
    var c: Binding? = null
    var d: BrowserPresenter? = null
    var f: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = Binding(this)
        c = binding
        setContentView(binding.root)
        val registry = AppScopes.scope.core?.applicationModule?.presenterFactory as ViewModelRegistry?
        val presenter = registry?.viewModels?.get(intent.getStringExtra("baseAdId")) as BrowserPresenter?
        if (presenter == null) {
            finish()
            return
        }
        d = presenter
        presenter.view = this
        presenter.resetViews()
        binding.webView.bindViewModel(presenter.viewModel.viewModelIdentifier, null)
        binding.c.c.setOnClickListener { presenter.sharedInterface.close() }
        binding.b.b.setOnClickListener { presenter.sharedInterface.navigateBackPressed() }
        binding.b.c.setOnClickListener { presenter.sharedInterface.onNavigateForwardPressed() }
        onBackPressedDispatcher.addCallback(this) { BackPressCallback(this@DraraTixBrowserActivity)(this) }
        presenter.sharedInterface.browserReady()
    }

    @Deprecated("The image chooser answers here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleScope.launch { ImageCaptureCoroutine(this@DraraTixBrowserActivity, requestCode, resultCode, data)() }
    }

    override fun onDestroy() {
        d?.settings?.controller?.onBrowserDismissed()
        c?.webView?.destroy()
        super.onDestroy()
    }

    override fun createCalendarEvent(data: String) {
        d?.settings?.controller?.createCalendarEvent(data)
    }

    override fun openShareSheet(data: String) {
        d?.settings?.controller?.openShareSheet(data)
    }

    override fun storePicture(url: String) {
        d?.settings?.controller?.storePicture(url)
    }

    inner class Navigator {
        fun draraTixBrowserClosed() {
            d?.settings?.controller?.draraTixBrowserClosed()
        }

        /** Opens [url] in the browser's page. */
        fun a(url: String) {
            c?.webView?.loadUrl(url)
        }
    }

    /** The browser's views: [b] the navigation bar, [c] the header. */
    class Binding(activity: AppCompatActivity) {
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val c = Header(activity)
        val webView = WebViewContainer(activity)
        val b = NavigationBar(activity)

        init {
            root.addView(c.root)
            root.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            root.addView(b.root)
        }
    }

    /** [b] the title, [c] the close button. */
    class Header(activity: AppCompatActivity) {
        val root = LinearLayout(activity)
        val c = Button(activity).apply { text = "X" }
        val b = TextView(activity)

        init {
            root.addView(c)
            root.addView(b)
        }
    }

    /** [b] back, [c] forward. */
    class NavigationBar(activity: AppCompatActivity) {
        val root = LinearLayout(activity)
        val b = Button(activity).apply { text = "<" }
        val c = Button(activity).apply { text = ">" }

        init {
            root.addView(b)
            root.addView(c)
        }
    }
}
