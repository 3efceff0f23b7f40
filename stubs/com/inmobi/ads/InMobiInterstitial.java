/* Stand-in for the InMobi SDK's InMobiInterstitial (com.inmobi.ads): a plain local replacement written from this app's calls; no network. */
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private Map<String, String> extras = new HashMap<>();
    private AdMetaInfo loadedInfo;
    private boolean showing;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras == null ? new HashMap<>() : new HashMap<>(extras);
    }

    public void load() {
        AdRequestSupport.post(() -> {
            InMobiAdRequestStatus error = showing
                    ? new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.AD_ACTIVE, "An ad is being shown")
                    : AdRequestSupport.check(placementId);
            if (error != null) {
                loadedInfo = null;
                if (listener != null) listener.onAdLoadFailed(this, error);
                return;
            }
            loadedInfo = AdRequestSupport.metaInfo(placementId, extras);
            if (listener != null) listener.onAdLoadSucceeded(this, loadedInfo);
        });
    }

    public boolean isReady() {
        return loadedInfo != null && !showing;
    }

    /**
     * Shows a loaded ad once: displayed, impression, rewards unlocked, dismissed. The placement type lives on the
     * server for this SDK, so every completed full-screen ad unlocks its reward; interstitial listeners ignore it.
     */
    public void show() {
        // All callbacks run back to back in one main-looper task and no activity is launched,
        // unlike the SDK, where dismissal waits for the user to close the ad.
        AdRequestSupport.post(() -> {
            final AdMetaInfo info = loadedInfo;
            if (info == null || showing) {
                if (listener != null) listener.onAdDisplayFailed(this);
                return;
            }
            loadedInfo = null;
            showing = true;
            if (listener != null) {
                listener.onAdDisplayed(this, info);
                listener.onAdImpression(this);
                listener.onRewardsUnlocked(this, new HashMap<>());
            }
            showing = false;
            if (listener != null) listener.onAdDismissed(this);
        });
    }
}
