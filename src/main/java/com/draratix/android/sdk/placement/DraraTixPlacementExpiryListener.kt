/*
 * Callback naming the placement whose loaded ad has expired.
 */
package com.draratix.android.sdk.placement

interface DraraTixPlacementExpiryListener {
    fun onAdExpired(placement: Placement)
}
