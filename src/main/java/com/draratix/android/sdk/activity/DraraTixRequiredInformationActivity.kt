package com.draratix.android.sdk.activity

import androidx.activity.ComponentActivity
import app.activity.PresentationCoroutineScope

/** The required-information form: a screen of the SDK's own; RequiredInfoLauncher starts it by class. */
class DraraTixRequiredInformationActivity : ComponentActivity() {
    var backPressed = false
    lateinit var requiredInfoController: PresentationCoroutineScope
}
