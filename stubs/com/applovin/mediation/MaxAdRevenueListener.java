/* Stand-in for the AppLovin MAX SDK's MaxAdRevenueListener (com.applovin.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
