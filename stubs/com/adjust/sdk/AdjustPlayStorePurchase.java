/* Stand-in for the Adjust SDK's AdjustPlayStorePurchase (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public class AdjustPlayStorePurchase {

    final String productId;
    final String purchaseToken;

    public AdjustPlayStorePurchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
