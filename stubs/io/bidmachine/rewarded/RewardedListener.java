/* Stand-in for the BidMachine SDK's RewardedListener (io.bidmachine.rewarded): a plain local replacement written from this app's calls; no network. */
package io.bidmachine.rewarded;

import io.bidmachine.utils.BMError;

public interface RewardedListener {
    void onAdLoaded(RewardedAd ad);

    void onAdLoadFailed(RewardedAd ad, BMError error);

    void onAdShowFailed(RewardedAd ad, BMError error);

    void onAdImpression(RewardedAd ad);

    void onAdClicked(RewardedAd ad);

    void onAdClosed(RewardedAd ad, boolean finished);

    void onAdExpired(RewardedAd ad);

    void onAdRewarded(RewardedAd ad);
}
