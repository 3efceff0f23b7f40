/* Stand-in for the Vungle SDK's common ad listener (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

public interface BaseAdListener {
    void onAdClicked(BaseAd baseAd);

    void onAdEnd(BaseAd baseAd);

    void onAdFailedToLoad(BaseAd baseAd, VungleError adError);

    void onAdFailedToPlay(BaseAd baseAd, VungleError adError);

    void onAdImpression(BaseAd baseAd);

    void onAdLeftApplication(BaseAd baseAd);

    void onAdStart(BaseAd baseAd);

    void onAdLoaded(BaseAd baseAd);
}
