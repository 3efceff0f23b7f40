/* Stand-in for the AppLovin MAX SDK's MaxAd (com.applovin.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation;

/**
 * The SDK's MaxAd also has getSize() and getDspName().
 */
public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    String getAdReviewCreativeId();

    double getRevenue();

    String getRevenuePrecision();

    MaxAdWaterfallInfo getWaterfall();

    String getAdValue(String key, String defaultValue);
}
