/* Stand-in for the AppLovin MAX SDK's MaxAdReviewListener (com.applovin.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
