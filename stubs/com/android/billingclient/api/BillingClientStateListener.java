/* Stand-in for the Play Billing library's BillingClientStateListener (com.android.billingclient.api): a plain local replacement written from this app's calls; see BillingClient. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * This BillingClient never calls it; the library does when the service connection drops.
     */
    void onBillingServiceDisconnected();
}
