/* Stand-in for the Play Billing library's ProductDetails (com.android.billingclient.api): a plain local replacement written from this app's calls; see BillingClient. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * One product of the store listing. An in-app product has a one-time offer; a subscription has
 * one offer with one pricing phase, both at the listed price.
 */
public final class ProductDetails {

    /**
     * The library's ProductDetails also has a name, title and description, which are absent here.
     */
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, long priceAmountMicros, String formattedPrice,
                   String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        if ("subs".equals(productType)) {
            PricingPhase phase = new PricingPhase(priceAmountMicros, formattedPrice, priceCurrencyCode);
            oneTimeOffer = null;
            // The offer token is the product id plus ":base", so "gold" gives "gold:base", where
            // the library's is an opaque token from Play; the single phase here has no billing
            // period or recurrence mode, which the library's PricingPhase has.
            subscriptionOffers = Collections.singletonList(
                    new SubscriptionOfferDetails(productId + ":base", new PricingPhases(Collections.singletonList(phase))));
        } else {
            oneTimeOffer = new OneTimePurchaseOfferDetails(priceAmountMicros, formattedPrice, priceCurrencyCode);
            subscriptionOffers = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    /** A price as the listing gives it; the one-time offer and a subscription's pricing phase hold one each. */
    abstract static class Price {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;

        Price(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            super(priceAmountMicros, formattedPrice, priceCurrencyCode);
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            super(priceAmountMicros, formattedPrice, priceCurrencyCode);
        }
    }
}
