package com.draratix.android.sdk.activity

import android.app.Activity

/**
 * A screen of the SDK's own; DefaultPresentationController and its launchers start it by class.
 */
class DraraTixRequiredInformationActivity : Activity()
