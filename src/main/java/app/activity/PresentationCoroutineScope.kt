/*
 * Bundles a listener, an image cache, UI components and a required-information list with a
 * coroutine scope, delegating every CoroutineScope member to delegateScope.
 */
package app.activity

import app.core.ImageCache
import app.presentation.ActivityResultListener
import userinfo.form.UiComponents
import kotlinx.coroutines.CoroutineScope

class PresentationCoroutineScope(
    val activityResultListener: ActivityResultListener,
    val imageCacheManager: ImageCache,
    val uiComponents: UiComponents,
    val requiredInformation: List<*>,
    val delegateScope: CoroutineScope
) : CoroutineScope by delegateScope
