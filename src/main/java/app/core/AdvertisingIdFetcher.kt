/*
 * Asks Google Play Services for the device advertising ID and wraps the answer as an AdIdResult.
 * Every throwable from the lookup is caught and logged, so callers get AdIdUnavailable instead of
 * an exception whenever no Info comes back.
 */
package app.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Gets the advertising ID info from Google Play Services
 */
internal suspend fun fetchAdvertisingId(
    context: Context
): AdIdResult {
    var adsIdInfo: AdvertisingIdClient.Info? = null
    // This default message is logged unchanged when the Play Services classes are missing at
    // runtime; the other catch branches replace it first.
    var advertiserInfoError = "Google Play Services not linked."

    try {
        adsIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
    } catch (e: GooglePlayServicesNotAvailableException) {
        advertiserInfoError = "Google Play Services not available on device."
        DraraTixLog.d(advertiserInfoError)
    } catch (e: NoClassDefFoundError) {
        DraraTixLog.d(advertiserInfoError)
        // Not all apps will be linked with GMS.
    } catch (e: Throwable) {
        advertiserInfoError = "There was a problem retrieving GAID: $e "
        DraraTixLog.d(advertiserInfoError)
    }

    // A null ID inside a returned Info is replaced by a string resource, so AdIdSuccess always
    // gets a non-null ID.
    return adsIdInfo?.let {
        AdIdSuccess(
            it.isLimitAdTrackingEnabled,
            it.id ?: context.getString(R.string.draratix_gaid_fallback)
        )
    }
        ?: run {
            AdIdUnavailable
        }
}
