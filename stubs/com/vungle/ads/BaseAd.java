/* Stand-in for the Vungle SDK's BaseAd (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseAd {
    private static int creativeCounter;

    final Context context;
    private final String placementId;
    private String creativeId;
    boolean loaded;
    boolean playing;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    abstract BaseAdListener listener();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Answers on the main looper with onAdLoaded, or onAdFailedToLoad for an empty placement / uninitialised SDK. */
    public void load(String adMarkup) {
        // adMarkup is ignored and no request is made, unlike the Vungle SDK, which fetches the ad
        // and uses the markup for bidding.
        post(() -> {
            BaseAdListener l = listener();
            VungleError error = null;
            if (!VungleAds.isInitialized()) {
                error = new VungleError(VungleError.SDK_NOT_INITIALIZED, "Vungle SDK is not initialized");
            } else if (placementId == null || placementId.isEmpty()) {
                error = new VungleError(VungleError.INVALID_PLACEMENT_ID, "invalid placement id");
            }
            if (error != null) {
                loaded = false;
                if (l != null) l.onAdFailedToLoad(this, error);
                return;
            }
            synchronized (BaseAd.class) {
                creativeId = "vungle-" + placementId + "-" + (++creativeCounter);
            }
            loaded = true;
            onLoaded();
            if (l != null) l.onAdLoaded(this);
        });
    }

    void onLoaded() {
    }
}
