/*
 * Reads Build.VERSION.SDK_INT through an instance property on each access.
 */
package com.evtavio.sdk.utility

import android.os.Build

/**
 * Wraps the platform version so version checks can be replaced in tests.
 */
class BuildVersionWrapper {
    val sdkInt: Int
        get() = Build.VERSION.SDK_INT
}
