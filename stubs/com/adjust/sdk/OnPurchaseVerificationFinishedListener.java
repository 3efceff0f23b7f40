/* Stand-in for the Adjust SDK's OnPurchaseVerificationFinishedListener (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public interface OnPurchaseVerificationFinishedListener {

    void onVerificationFinished(AdjustPurchaseVerificationResult result);
}
