/* Stand-in for the Google Mobile Ads SDK's LoadAdError (com.google.android.gms.ads): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads;

/**
 * Lacks the real getResponseInfo.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
