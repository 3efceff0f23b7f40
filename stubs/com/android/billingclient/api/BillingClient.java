/*
 * Stand-in for the Play Billing library's BillingClient (com.android.billingclient.api): a plain
 * local replacement written from this app's calls, in place of the served library, which only
 * talks to the Play Store app. It answers unpaid, on the main looper as the library does:
 * - the connection is set up at once;
 * - product details are answered for the ids asked that the store listing holds with the type
 *   asked, at the listed price. The listing is the JSON file named by the system property
 *   "billing.listing": {"<product id>": {"type": "inapp" or "subs", "price": "0.99",
 *   "currency": "USD"}, ...} (type defaults to "inapp"); with no listing no product is found;
 * - every purchase flow ends as the user cancelling it, unless a test has set a purchase for the
 *   product with setPurchaseForTest (one flow only);
 * - no purchases are owned, so a purchase query finds none and a consume or acknowledge answers
 *   that the item is not owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static final String TAG = "BillingClient";
    private static final Map<String, Purchase> purchasesForTest = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the next purchase flow of the purchase's product ends with this purchase. */
    public static void setPurchaseForTest(Purchase purchase) {
        purchasesForTest.put(purchase.getProducts().get(0), purchase);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        int code = BillingResponseCode.OK;
        String path = System.getProperty("billing.listing");
        try {
            JSONObject listing = path == null ? new JSONObject()
                    : new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (QueryProductDetailsParams.Product product : params.productList) {
                JSONObject entry = listing.optJSONObject(product.productId);
                if (entry == null || !entry.optString("type", "inapp").equals(product.productType)) continue;
                BigDecimal price = new BigDecimal(entry.getString("price"));
                String currency = entry.getString("currency");
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                format.setCurrency(Currency.getInstance(currency));
                // For example, "0.99" gives 990000 micros, and with currency "USD" it is formatted
                // by US conventions as "$0.99".
                found.add(new ProductDetails(product.productId, product.productType,
                        price.movePointRight(6).longValueExact(), format.format(price), currency));
            }
        } catch (Exception e) {
            // Any bad entry fails the whole query with ERROR and no products, for example a price
            // with more than six decimals (longValueExact throws) or an unknown currency code; the
            // library answers from the Play Store instead.
            Log.w(TAG, "Store listing " + path + " not readable: " + e);
            found.clear();
            code = BillingResponseCode.ERROR;
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> detailsListener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    /**
     * The activity and the offer token are ignored, and no purchase screen appears; only the first
     * product's id counts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = purchasesForTest.remove(productId);
        if (purchase != null) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED),
                params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED)));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Nothing is checked here; the library's build throws IllegalArgumentException when no
         * listener is set or pending purchases are not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
