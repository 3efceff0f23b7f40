/* Stand-in for the Fyber Marketplace (DT Exchange) SDK's InneractiveFullScreenAdRewardedListener (com.fyber.inneractive.sdk.external): a plain local replacement written from this app's calls; no network. */
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot adSpot);
}
