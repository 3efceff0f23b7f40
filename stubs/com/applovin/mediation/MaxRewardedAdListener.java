/* Stand-in for the AppLovin MAX SDK's MaxRewardedAdListener (com.applovin.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
