/* Stand-in for the Chartboost SDK's Interstitial (com.chartboost.sdk.ads): a plain local replacement written from this app's calls; no network. */
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.DismissEvent;

public class Interstitial implements Ad {
    private final String location;
    private final InterstitialCallback callback;
    private final AdState state;

    public Interstitial(String location, InterstitialCallback callback, Mediation mediation) {
        this.location = location;
        this.callback = callback;
        this.state = new AdState(this, callback);
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void cache() {
        state.cache();
    }

    public boolean isCached() {
        return state.cachedAdId != null && !state.showing;
    }

    /** Shows the cached ad once, then dismisses it. */
    public void show() {
        // No ad screen is displayed: dismiss follows at once, while Chartboost dismisses only when
        // the user closes the ad.
        AdState.post(() -> {
            if (state.show() == null) return;
            state.cachedAdId = null;
            state.showing = false;
            if (callback != null) callback.onAdDismiss(new DismissEvent(this));
        });
    }

    public void clearCache() {
        state.cachedAdId = null;
    }
}
