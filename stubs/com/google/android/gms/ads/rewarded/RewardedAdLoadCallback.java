/* Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (com.google.android.gms.ads.rewarded): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
