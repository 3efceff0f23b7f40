/* Stand-in for the Adjust SDK's AdjustPurchaseVerificationResult (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public class AdjustPurchaseVerificationResult {

    private final String verificationStatus;

    AdjustPurchaseVerificationResult(String verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }
}
