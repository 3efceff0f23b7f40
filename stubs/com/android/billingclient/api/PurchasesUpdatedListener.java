/* Stand-in for the Play Billing library's PurchasesUpdatedListener (com.android.billingclient.api): a plain local replacement written from this app's calls; see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
