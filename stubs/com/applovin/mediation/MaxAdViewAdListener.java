/* Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener (com.applovin.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
