/*
 * Hosts an in-app browser whose views Binding builds in code. Its behavior comes from a
 * BrowserPresenter found in the app's ViewModelRegistry under the intent's "baseAdId" extra.
 * onCreate attaches the activity as the presenter's view, binds the web view to the presenter's
 * view model, wires the header and navigation buttons to the shared interface, and reports the
 * browser ready only after that. Calendar, share, picture and close requests go to the presenter's
 * controller. On destroy the controller is told and the web view is destroyed.
 */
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
    val navigator = Navigator()
    val imageCapture: ImageCaptureInterface = ImageCaptureHandler()
    var binding: Binding? = null
    /**
     * Null until onCreate finds a presenter; until then, the safe calls make the delegating
     * methods do nothing.
     */
    var presenter: BrowserPresenter? = null
    var f: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = Binding(this)
        this.binding = binding
        setContentView(binding.root)
        // A null anywhere in this chain yields a null registry, but a non-null object of another
        // type makes the cast throw.
        val registry = AppScopes.scope.core?.applicationModule?.presenterFactory as ViewModelRegistry?
        val presenter = registry?.viewModels?.get(intent.getStringExtra("baseAdId")) as BrowserPresenter?
        if (presenter == null) {
            // Without a presenter there is nothing to show, so the activity closes at once and
            // skips all wiring.
            finish()
            return
        }
        this.presenter = presenter
        // The view is attached before resetViews runs and before the presenter is told the browser
        // is ready.
        presenter.view = this
        presenter.resetViews()
        binding.webView.bindViewModel(presenter.viewModel.viewModelIdentifier, null)
        binding.header.closeButton.setOnClickListener { presenter.sharedInterface.close() }
        binding.navigationBar.backButton.setOnClickListener { presenter.sharedInterface.navigateBackPressed() }
        binding.navigationBar.forwardButton.setOnClickListener { presenter.sharedInterface.onNavigateForwardPressed() }
        // Each back press creates a BackPressCallback for this activity and invokes it with the
        // dispatcher's callback.
        onBackPressedDispatcher.addCallback(this) { BackPressCallback(this@DraraTixBrowserActivity)(this) }
        // Called last, once the views, click listeners and back handler are all in place.
        presenter.sharedInterface.browserReady()
    }

    @Deprecated("The image chooser answers here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is handled in a coroutine tied to this activity's lifecycle, so it is
        // cancelled if the activity is destroyed.
        lifecycleScope.launch { ImageCaptureCoroutine(this@DraraTixBrowserActivity, requestCode, resultCode, data)() }
    }

    override fun onDestroy() {
        // The controller hears of the dismissal before the web view is destroyed and before the
        // superclass teardown.
        presenter?.settings?.controller?.onBrowserDismissed()
        binding?.webView?.destroy()
        super.onDestroy()
    }

    override fun createCalendarEvent(data: String) {
        presenter?.settings?.controller?.createCalendarEvent(data)
    }

    override fun openShareSheet(data: String) {
        presenter?.settings?.controller?.openShareSheet(data)
    }

    override fun storePicture(url: String) {
        presenter?.settings?.controller?.storePicture(url)
    }

    /**
     * Commands for this screen; each call does nothing while presenter or binding is null.
     */
    inner class Navigator {
        fun draraTixBrowserClosed() {
            presenter?.settings?.controller?.draraTixBrowserClosed()
        }

        /** Opens [url] in the browser's page. */
        fun openUrl(url: String) {
            binding?.webView?.loadUrl(url)
        }
    }

    /** The browser's views: the header, the page and the navigation bar. */
    class Binding(activity: AppCompatActivity) {
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val header = Header(activity)
        val webView = WebViewContainer(activity)
        val navigationBar = NavigationBar(activity)

        init {
            root.addView(header.root)
            // A height of 0 with weight 1 gives the page all the vertical space the header and
            // navigation bar leave.
            root.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            root.addView(navigationBar.root)
        }
    }

    /** The close button and the page title. */
    class Header(activity: AppCompatActivity) {
        val root = LinearLayout(activity)
        val closeButton = Button(activity).apply { text = "X" }
        val title = TextView(activity)

        init {
            root.addView(closeButton)
            root.addView(title)
        }
    }

    /** The back and forward buttons. */
    class NavigationBar(activity: AppCompatActivity) {
        val root = LinearLayout(activity)
        val backButton = Button(activity).apply { text = "<" }
        val forwardButton = Button(activity).apply { text = ">" }

        init {
            root.addView(backButton)
            root.addView(forwardButton)
        }
    }
}
