package app.placement

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import com.draratix.android.sdk.placement.DraraTixPlacementExpiryListener
import com.draratix.android.sdk.placement.DraraTixShowListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Placement implementation. This is the object passed in to [DraraTixShowListener] callbacks
 *
 * Provides information about the ad placement, and checks if the ad is loaded
 */
internal class PlacementImpl(
    var placementDelegate: PlacementDelegate,
    override var type: PlacementType,
    override val name: String,
    private val scope: CoroutineScope
) : Placement, CoroutineScope {

    /**
     * Listener to receive additional callbacks when a placement expires
     */
    var expiryListener: DraraTixPlacementExpiryListener? = null

    /**
     * Listener to be set when showing an ad
     */
    var showListener: DraraTixShowListener? = null

    /**
     * Is Ad Available returns a boolean to check if a placement is loaded
     *
     * @return is an ad loaded for the placement
     */
    override val isAdAvailable: Boolean
        get() = placementDelegate.isAdAvailable(name)

    /**
     * Loads an ad for the placement
     *
     * @return true if an ad was loaded for the placement
     */
    override suspend fun loadAd(): Boolean = suspendCoroutine {
        // Suspends until the private loadAd reports. Each path calls onLoaded exactly once, so
        // resume happens once.
        loadAd { loadSuccess ->
            it.resume(loadSuccess)
        }
    }

    /**
     * Loads an ad for the placement and provides a listener to receive callbacks
     * regarding the status of the ad load.
     *
     * @param listener A listener to receive callbacks related to ad loading
     */
    override fun loadAd(listener: DraraTixLoadAdListener) {
        loadAd(listener::onAdLoaded)
    }

    private fun loadAd(onLoaded: (Boolean) -> Unit) {
        // INVALID placements report failure synchronously on the caller's thread, without
        // launching.
        if (type == PlacementType.INVALID) {
            DraraTixLog.e("loadAd was called on an invalid placement!")
            onLoaded(false)
        } else {
            scope.launch {
                val loadSuccess = placementDelegate.loadAd(name)
                onLoaded(loadSuccess)
            }
        }
    }

    /**
     * Loads an ad for the placement from a bid response
     *
     * @param bidResponse the bid response to load the ad from
     *
     * @return true if an ad was loaded for a placement
     */
    override suspend fun loadAd(bidResponse: String): Boolean = suspendCoroutine {
        loadAd(bidResponse) { loadSuccess ->
            it.resume(loadSuccess)
        }
    }

    /**
     * Loads an ad for the placement from a bid response and provides a listener to receive callbacks
     * regarding the status of the ad load.
     *
     * @param bidResponse the bid response to load the ad from
     * @param listener A listener to receive callbacks related to ad loading
     */
    override fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener) {
        loadAd(bidResponse, listener::onAdLoaded)
    }

    private fun loadAd(bidResponse: String, onLoaded: (Boolean) -> Unit) {
        // There is no INVALID check here. For an INVALID placement the delegate is the no-op one,
        // which returns false.
        scope.launch {
            val loadSuccess = placementDelegate.loadBidAd(name, bidResponse)
            onLoaded(loadSuccess)
        }
    }

    /**
     * Used to set a listener that will emit additional callbacks related to the
     * ad expiring for this placement
     */
    override fun setPlacementExpiryListener(listener: DraraTixPlacementExpiryListener?) {
        expiryListener = listener
    }

    /**
     * Used to notify the SDK to try and display the placement
     *
     * @param listener listener to receive additional callbacks for the show
     */
    override fun showAd(listener: DraraTixShowListener) {
        // For INVALID, started, display error and closed(false) are sent synchronously in that
        // order, and the listener is not kept.
        when (type) {
            PlacementType.INVALID -> {
                DraraTixLog.e("showAd called on an invalid placement!")
                listener.onAdStarted(this)
                listener.onAdDisplayError(this, DraraTixErrors.PLACEMENT_DOES_NOT_EXIST)
                listener.onAdClosed(this, false)
            }
            else -> {
                // Stored before showAd so that later controller callbacks, such as adImpression,
                // find it.
                showListener = listener
                placementDelegate.showAd(name)
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
