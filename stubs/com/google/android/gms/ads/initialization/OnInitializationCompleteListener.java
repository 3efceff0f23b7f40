/* Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (com.google.android.gms.ads.initialization): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
