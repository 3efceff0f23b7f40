/* Stand-in for the Play Billing library's PendingPurchasesParams (com.android.billingclient.api): a plain local replacement written from this app's calls; see BillingClient. */
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Stores nothing here, unlike the library's builder.
         */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
