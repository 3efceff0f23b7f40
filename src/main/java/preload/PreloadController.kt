package preload

import webview.WebViewContainer

/**
 * Preloads the JS core's images and keeps the web views it asks to have ready (JS object
 * "HYPRCacheListener").
 */
internal interface PreloadController {
    val preloadedWebViews: MutableMap<String, WebViewContainer>

    fun preloadPortraitImage(portraitUrl: String, width: Int, height: Int, target: Boolean?)

    fun preloadUIImage(url: String, width: Int, height: Int, crop: Float?, fallback: Boolean?, widthOffset: Int?, heightOffset: Int?)

    fun removeInstance(viewModelIdentifier: String)

    fun storeInstance(viewModelIdentifier: String)
}
