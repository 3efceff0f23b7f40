/* Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdOpened() {}

    public void onAdLoaded() {}
}
