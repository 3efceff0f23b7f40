/*
 * Has a single method, so a Kotlin lambda can serve as the load callback.
 */
package com.draratix.android.sdk.placement

fun interface DraraTixLoadAdListener {
    /** [isAdAvailable] is false when no ad could be loaded. */
    fun onAdLoaded(isAdAvailable: Boolean)
}
