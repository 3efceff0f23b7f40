package com.draratix.android.sdk.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import app.activity.ActivityState
import app.activity.DestroyViewJob
import app.activity.OfferViewerBackPressHandler
import app.activity.ViewControllerModuleDelegate
import kotlinx.coroutines.launch

/**
 * The offer viewer: a screen of the SDK's own; DefaultPresentationController starts it by class
 * after putting the offer's presenter in ActivityState, and [controller] runs it.
 */
class DraraTixOfferViewerActivity : ComponentActivity() {
    var controller: DraraTixBaseViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val module = ActivityState.presentationController as? ViewControllerModuleDelegate
        if (module == null) {
            finish()
            return
        }
        onBackPressedDispatcher.addCallback(this, OfferViewerBackPressHandler(this))
        controller = OfferViewController(this, module).also { it.start() }
    }

    override fun onDestroy() {
        (controller as? OfferViewController)?.let { viewController ->
            viewController.stop()
            viewController.scope.launch { DestroyViewJob(viewController)(this) }
        }
        super.onDestroy()
    }
}
