/*
 * Callbacks for one showing of an ad: start, impression, a display failure with its DraraTixErrors
 * value, and close.
 */
package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.DraraTixErrors

interface DraraTixShowListener {
    fun onAdStarted(placement: Placement)

    fun onAdImpression(placement: Placement)

    fun onAdDisplayError(placement: Placement, error: DraraTixErrors)

    /** [finished] is true when the ad ran to its end. */
    fun onAdClosed(placement: Placement, finished: Boolean)
}
