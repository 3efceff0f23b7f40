/* Stand-in for the BidMachine SDK's RewardedAd (io.bidmachine.rewarded): a plain local replacement written from this app's calls; no network. */
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullScreenAd;
import io.bidmachine.utils.BMError;

public class RewardedAd extends FullScreenAd<RewardedAd, RewardedRequest, RewardedListener> {
    public RewardedAd(Context context) {
        super(context, "rewarded");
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
        // Reward and close follow at once, while the real SDK waits for playback and dismissal.
        listener.onAdImpression(this);
        if (listener != null) listener.onAdRewarded(this);
        if (listener != null) listener.onAdClosed(this, true);
    }
}
