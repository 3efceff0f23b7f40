/* Stand-in for the Play Billing library's BillingResult (com.android.billingclient.api): a plain local replacement written from this app's calls; see BillingClient. */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    /**
     * The library's result also has getDebugMessage, which is absent here.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
