/* Stand-in for the Chartboost SDK's Ad (com.chartboost.sdk.ads): a plain local replacement written from this app's calls; no network. */
package com.chartboost.sdk.ads;

public interface Ad {
    String getLocation();
}
