/* Stand-in helper for the InMobi SDK's ad classes (com.inmobi.ads): a plain local replacement written from this app's calls; no network. */
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

final class AdRequestSupport {
    private static int creativeCounter;

    private AdRequestSupport() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The load error for this request, or null when it can be served. */
    static InMobiAdRequestStatus check(long placementId) {
        if (!InMobiSdk.isSDKInitialized()) {
            return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR, "InMobi SDK is not initialized");
        }
        if (placementId <= 0) {
            return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId);
        }
        return null;
    }

    /** The bid is the CPM the request carries in its extras under "floor" (0 when absent or not a number). */
    static AdMetaInfo metaInfo(long placementId, Map<String, String> extras) {
        double bid = 0;
        String floor = extras == null ? null : extras.get("floor");
        if (floor != null) {
            try {
                bid = Math.max(0, Double.parseDouble(floor));
            } catch (NumberFormatException ignored) {
                bid = 0;
            }
        }
        // Creative ids come from a local counter, unlike the SDK's, which come from its ad server.
        int n;
        synchronized (AdRequestSupport.class) {
            n = ++creativeCounter;
        }
        return new AdMetaInfo("inmobi-" + placementId + "-" + n, bid);
    }
}
