/* Stand-in for the Adjust SDK's OnAttributionReadListener (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public interface OnAttributionReadListener {

    void onAttributionRead(AdjustAttribution attribution);
}
