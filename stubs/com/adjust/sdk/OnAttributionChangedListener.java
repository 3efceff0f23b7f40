/* Stand-in for the Adjust SDK's OnAttributionChangedListener (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {

    void onAttributionChanged(AdjustAttribution attribution);
}
