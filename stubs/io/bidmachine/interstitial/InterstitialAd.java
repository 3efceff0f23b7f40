/* Stand-in for the BidMachine SDK's InterstitialAd (io.bidmachine.interstitial): a plain local replacement written from this app's calls; no network. */
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullScreenAd;
import io.bidmachine.utils.BMError;

public class InterstitialAd extends FullScreenAd<InterstitialAd, InterstitialRequest, InterstitialListener> {
    public InterstitialAd(Context context) {
        super(context, "interstitial");
    }

    @Override
    protected void fireLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    protected void fireLoadFailed(BMError error) {
        listener.onAdLoadFailed(this, error);
    }

    @Override
    protected void fireShowFailed(BMError error) {
        listener.onAdShowFailed(this, error);
    }

    @Override
    protected void fireShown() {
        // Closes at once, while in the real SDK onAdClosed waits for the user to dismiss the ad.
        listener.onAdImpression(this);
        if (listener != null) listener.onAdClosed(this, true);
    }
}
