package com.draratix.android.sdk.activity

import androidx.activity.ComponentActivity

/**
 * The offer viewer: a screen of the SDK's own; DefaultPresentationController starts it by class
 * and [controller] runs it.
 */
class DraraTixOfferViewerActivity : ComponentActivity() {
    var controller: DraraTixBaseViewController? = null
}
