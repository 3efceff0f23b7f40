/*
 * Holds a view controller's UI components and scope. The concrete presentation controller is
 * accepted but kept only as its listener interface.
 */
package app.activity

import app.presentation.ActivityResultListener
import app.presentation.DefaultPresentationController
import kotlinx.coroutines.CoroutineScope
import userinfo.form.UiComponents

/** Dependencies of an activity view controller. */
class ViewControllerDependencies(
    activityResultListener: DefaultPresentationController,
    val uiComponents: UiComponents,
    val scope: CoroutineScope
) {
    val activityResultListener: ActivityResultListener = activityResultListener
}
