/*
 * Preloads content for the JS engine. Image requests launch cache fetches on the controller's own
 * scope and return at once. storeInstance builds a web-view container for a view model identifier
 * and keeps it in preloadedWebViews; removeInstance empties that entry and reports the removal
 * through the listener. Listener calls and coroutine launches are delegated to the listener and
 * scope given to the constructor.
 */
package preload

import android.content.Context
import app.core.ImageCache
import app.core.fetchImage
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import app.jsengine.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import webview.WebViewContainer

internal class PreloadControllerImpl(
    jsEngine: JsEngine,
    private val imageCacheManager: ImageCache,
    private val applicationContext: Context,
    override val preloadedWebViews: MutableMap<String, WebViewContainer>,
    private val coroutineScope: CoroutineScope,
    private val preloadControllerSharedInterface: PreloadListener
) : PreloadController,
    PreloadListener by preloadControllerSharedInterface,
    CoroutineScope by coroutineScope {

    /**
     * Starts with a fresh empty map of preloaded containers and a JsPreloadBridge over the engine
     * as its listener.
     */
    @Suppress("LongParameterList")
    constructor(
        jsEngine: JsEngine,
        imageCacheManager: ImageCache,
        applicationContext: Context,
        coroutineScope: CoroutineScope
    ) : this(
        jsEngine,
        imageCacheManager,
        applicationContext,
        mutableMapOf(),
        coroutineScope,
        JsPreloadBridge(jsEngine)
    )

    /**
     * Registers this controller with the listener; with the secondary constructor, the JS engine
     * receives it as HYPRCacheListener.
     */
    init {
        // Constructor properties are assigned before init runs, so the listener receives a
        // controller whose cache, map and scope are already set.
        postToListener(this)
    }

    @RetainMethodSignature
    override fun preloadPortraitImage(portraitUrl: String, width: Int, height: Int, target: Boolean?) {
        // Only the URL is used, and this returns before the image is cached.
        launch {
            fetchImage(imageCacheManager, portraitUrl)
        }
    }

    @RetainMethodSignature
    override fun preloadUIImage(url: String, width: Int, height: Int, crop: Float?, fallback: Boolean?, widthOffset: Int?, heightOffset: Int?) {
        // Launched in the delegated scope, so the fetch is cancelled along with that scope.
        launch {
            fetchImage(imageCacheManager, url)
        }
    }

    /**
     * Removal is immediate, but storeInstance adds its entry later from a coroutine; an unknown
     * identifier is still reported as removed.
     */
    override fun removeInstance(viewModelIdentifier: String) {
        DraraTixLog.d("removeInstance for $viewModelIdentifier")
        preloadedWebViews.remove(viewModelIdentifier)
        // The listener hears of the removal only after the map entry is gone.
        notifyInstanceRemoved(viewModelIdentifier)
    }

    override fun storeInstance(viewModelIdentifier: String) {
        DraraTixLog.d("storeInstance for $viewModelIdentifier")
        // The map entry appears only after this coroutine runs, and it replaces any container
        // already stored under the same identifier.
        launch {
            // Built on the application context, the only context this controller holds.
            val container = WebViewContainer(applicationContext)
            container.bindViewModel(viewModelIdentifier, null)
            preloadedWebViews[viewModelIdentifier] = container
        }
    }
}
