/* Stand-in for the Adjust SDK's OnSessionTrackingSucceededListener (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {

    void onSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess);
}
