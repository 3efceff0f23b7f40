/*
 * Presents the browser overlay, delegating event-interface and lifecycle calls to injected objects
 * and running coroutines in the injected scope. Construction publishes a bridge wrapping the
 * presenter, registers it with the core controller and clears the view's controls. Release unlinks
 * and finishes the activity and drops the held references.
 */
package app.draratix.overlay

import android.content.Context
import app.draratix.AppScopes
import app.draratix.SdkListener
import app.jsengine.JsEngine
import app.draratix.lifecycle.LifecycleHandler
import app.presentation.EventPublisher
import app.presentation.PresentationEventListener
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

class BrowserPresenter(
    override var view: BrowserView?,
    viewModelIdentifier: String,
    jsEngine: JsEngine,
    val coroutineScope: CoroutineScope,
    val viewModel: EventPublisher,
    val lifeCycleHandler: LifecycleHandler,
    override val sharedInterface: BrowserEventInterface
) : CoroutineScope, BrowserPresenterContract, BrowserEventInterface by sharedInterface, LifecycleHandler by lifeCycleHandler,
    SdkListener, PresentationEventListener {

    override var settings: BrowserSettings? = null
    override var context: Context? = null

    // Set once a lifecycle call has been forwarded; view updates clear it again.
    var busy = false

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    init {
        // publishNativeObject is served by sharedInterface through delegation, so the bridge is
        // published there.
        this.publishNativeObject((BrowserPresenterBridge(this, this)))
        val sdkController = AppScopes.scope.core
        // Held weakly, so the listener list does not keep the presenter alive; nothing is added
        // when the core is null.
        sdkController?.apiListeners?.add(WeakReference(this))
        resetViews()
    }

    fun resetViews() {
        // Before the browser activity binds its views (no view yet) there is nothing to reset.
        (view as DraraTixBrowserActivity?)?.binding ?: return
        (view as DraraTixBrowserActivity?)?.binding!!.navigationBar.backButton.isEnabled = false
        (view as DraraTixBrowserActivity?)?.binding!!.navigationBar.forwardButton.isEnabled = false
        (view as DraraTixBrowserActivity?)?.binding!!.header.title.text = ""
        (view as DraraTixBrowserActivity?)?.binding!!.header.closeButton.isEnabled = true
    }

    /**
     * Clears the activity's back-references before finishing it, so it no longer reaches this
     * presenter.
     */
    override fun release() {
        (view as DraraTixBrowserActivity?)?.presenter = null
        (view as DraraTixBrowserActivity?)?.f = null
        (view as DraraTixBrowserActivity?)?.finish()
        // Destroyed before the fields are nulled; after release, the view-update extensions find
        // no view and do nothing.
        sharedInterface.destroy()
        view = null
        settings = null
        context = null
    }

    override fun onSuspend() {
        // One flag serves all three methods, so a pause after a suspend is dropped too, not only a
        // repeat of the same call.
        if (busy) return
        busy = true
        lifeCycleHandler.onSuspend()
    }

    override fun onPause() {
        if (busy) return
        busy = true
        lifeCycleHandler.onPause()
    }

    override fun onStop() {
        if (busy) return
        busy = true
        lifeCycleHandler.onStop()
    }

}
