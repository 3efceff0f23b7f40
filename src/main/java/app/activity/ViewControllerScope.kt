package app.activity

import app.presentation.ActivityResultListener
import kotlinx.coroutines.CoroutineScope
import userinfo.form.UiComponents

/** Coroutine scope that also carries the view controller's listener and UI components. */
class ViewControllerScope(
    val activityResultListener: ActivityResultListener,
    val uiComponents: UiComponents,
    val scope: CoroutineScope
) : CoroutineScope by scope
