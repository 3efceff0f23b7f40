/* Stand-in for the Vungle SDK's RewardedAdListener (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
