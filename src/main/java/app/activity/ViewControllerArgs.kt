/*
 * Bundles what a presentation view controller is built from. The listener arrives as the concrete
 * presentation controller but is exposed only through the listener interface.
 */
package app.activity

import app.presentation.ActivityResultListener
import app.presentation.DefaultPresentationController
import app.core.ImageCache
import kotlinx.coroutines.CoroutineScope
import userinfo.form.UiComponents

/** Arguments for building a presentation view controller. */
class ViewControllerArgs(
    activityResultListener: DefaultPresentationController,
    val imageCacheManager: ImageCache,
    val uiComponents: UiComponents,
    val requiredInformation: List<*>,
    val scope: CoroutineScope
) {
    val activityResultListener: ActivityResultListener = activityResultListener
}
