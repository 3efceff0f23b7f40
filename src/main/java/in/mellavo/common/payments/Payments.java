/*
 * Wraps Google Play Billing for the game: it builds a package catalogue from GameSpecific strings,
 * connects a BillingClient, loads store prices for in-app and subscription products, launches
 * purchase flows, then verifies, grants, consumes or acknowledges what was bought. A purchase
 * result goes from purchasesUpdatedListener to handlePurchase, which records it and calls
 * consumeItem; that queries owned purchases, verifyPurchasesOnPurchaseList consumes at most one of
 * them, and the consume listener grants it through consumeFinish, which queries again, so pending
 * purchases drain one per round. All state is static and shared: the purchase and signature lists
 * and the set of granted tokens persist through save and load, while the fields set by
 * startPurchase steer every later callback. setActivity must run before get(), which creates the
 * single instance and opens the billing connection.
 */
package in.mellavo.common.payments;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustPlayStorePurchase;
import com.adjust.sdk.AdjustPurchaseVerificationResult;
import com.adjust.sdk.OnPurchaseVerificationFinishedListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import in.mellavo.Constants;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payments {
    /**
     * Keys for the per-package JSON entries in PACKAGES and PACKAGES_LOCALE and for the grant
     * request passed to GameSpecific.sendPurchaseCallback.
     */
    private static final String NAME = "name";
    private static final String PRICE = "price";
    private static final String PRICE_NUMERIC = "priceNumeric";
    private static final String REGIONAL_PRICE_NUMERIC = "regionalPriceNumeric";
    private static final String QTY = "qty";
    private static final String TYPE = "type";
    private static final String TOKEN = "token";
    private static final String ORDER_ID = "orderId";
    private static final String VARIANT = "variant";
    private static final String REGIONAL_CURRENCY = "regionalCurrency";
    /**
     * Catalogue keyed by sku, holding the configured prices; pkgInfo entries are stored with
     * Constants.PACKAGE_PREFIX added, subscription entries under their bare name. Quantity, type
     * and numeric price lookups read this map.
     */
    private static final HashMap<String, JSONObject> PACKAGES = new HashMap<>();
    /**
     * Separate copy of each entry, made through a toString round trip, so store prices can
     * overwrite PRICE, REGIONAL_PRICE_NUMERIC and REGIONAL_CURRENCY here without touching
     * PACKAGES.
     */
    private static final HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<>();
    /**
     * Lets the consume listener, which only receives a token, get back the Purchase; an entry is
     * put before each consumeAsync call in this class, and nothing here removes it.
     */
    private static final Map<String, Purchase> tokenToPurchaseMap = new HashMap<>();
    /**
     * ProductDetails from the store, keyed by product id; startPurchase cannot launch a flow for a
     * sku that has no entry here.
     */
    private static final Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();
    /**
     * TYPE value that marks a subscription; every other type counts as an in-app product in
     * getSkuListForProductType.
     */
    private static final int PKG_TYPE_SUB = 10;
    /**
     * currency is what purchase analytics report and nothing here changes it, while localCurrency
     * is overwritten by each product details result, so the last product processed decides it.
     */
    public static String currency = "USD";
    public static String localCurrency = "USD";
    /**
     * Set once any product details query succeeds; until then getLocaleInfo, and with it
     * getCashPackages, returns an empty string.
     */
    public static boolean didQueryInventoryFinish = false;
    /**
     * Purchase tokens already granted, each mapped to true and persisted, so a token seen again
     * does not send a second grant request.
     */
    private static JSONObject userPurchases = new JSONObject();
    /**
     * Parallel arrays: index i of purchaseList holds a purchase's original JSON and index i of
     * signatureList its signature, so both are filtered and appended together.
     */
    private static JSONArray purchaseList = new JSONArray();
    private static JSONArray signatureList = new JSONArray();
    /**
     * Context of the purchase in progress, set by startPurchase and read by listeners and tracking
     * calls that fire later.
     */
    private static String pkgTypeStr = "";
    private static String curPkgSku = "";
    private static String curPuzzle = "";
    private static String purchaseOrderId = "";
    /**
     * Price taken from PACKAGES before an Adjust verification starts and reported when it
     * finishes, together with purchaseOrderId.
     */
    private static double adjustPurchasePrice = 0.0;
    private static boolean isSkuDetailsLoadedForSubscription = false;
    private static boolean isSkuDetailsLoadedForInAppPurchase = false;
    /**
     * Set in startPurchase; while subscriptionPurchaseFlowStarted is true, handlePurchase only
     * acknowledges and never consumes or grants.
     */
    private static boolean piggyPurchaseFlowStarted = false;
    private static boolean subscriptionPurchaseFlowStarted = false;
    private static boolean billingSetupOk = false;
    /**
     * purchaseComplete true with purchaseGranted false means a purchase succeeded but is not yet
     * granted; attemptConsumeItem retries only in that state.
     */
    private static boolean purchaseComplete = false;
    /**
     * Retry timing in milliseconds: the counter grows by 10000 for each 10 s tick, and a retry
     * fires when it is a multiple of retryDuration.
     */
    private static int retryDuration = 10000;
    private static int timerCountInSecs = 0;
    private static boolean retryTimerRunning = false;
    private static boolean isRetryFlowRunningForINAPP = false;
    private static boolean isRetryFlowRunningForSUBS = false;
    private static Activity activity;
    private static Payments payments;
    private static BillingClient billingClient;
    private static boolean purchaseGranted = true;
    private static Game game;
    /**
     * Shared timer on which retryInitializeSkuDetails(String) schedules its repeating task.
     */
    private static Timer timer = new Timer("Timer");
    /**
     * Handles consumeAsync results; on success it starts optional Adjust verification, drops the
     * product from the stored lists, saves and grants through forwardPurchaseForGrant.
     */
    private static ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult result, String token) {
            int responseCode = result.getResponseCode();
            // Tokens not in the map, such as those from another process run, are ignored with no
            // tracking or retry.
            Purchase purchase = (Purchase) getTokenToPurchaseMap().get(token);
            if (purchase == null) {
                return;
            }
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if(GameSpecific.isAdjustPurchaseVerificationEnabled()) {
                    try {
                        setPurchaseOrderId(purchase.getOrderId());
                        String sku = getSku(purchase);
                        // The verified price comes from the configured PACKAGES entry, not from
                        // the store price.
                        setAdjustPurchasePrice(getNumericPriceForSku(sku));
                        Adjust.verifyPlayStorePurchase(
                                new AdjustPlayStorePurchase(sku, purchase.getPurchaseToken()),
                                new OnPurchaseVerificationFinishedListener() {
                                    @Override
                                    public void onVerificationFinished(AdjustPurchaseVerificationResult verificationResult) {
                                        onPurchaseVerified(verificationResult);
                                    }
                                });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Removing the stored pair and saving before the grant keeps the same purchase
                // from being rebuilt and consumed again through the ITEM_ALREADY_OWNED path.
                removeFromPurchaseList(purchase.getProducts().get(0));
                getPaymentsInstance().save();
                Track.trackCounter("debug", "store_check", "con_finish", purchase.getProducts().get(0), "success", "", getCurPuzzle(), "1", "");
                forwardPurchaseForGrant(purchase);
            } else {
                Track.trackCounter("debug", "store_check", "con_finish", purchase.getProducts().get(0), "fail", "", getCurPuzzle(), "1", "");
                // A failed consume is retried after 2 s only while purchaseComplete is true and
                // purchaseGranted is false; otherwise nothing retries it until the next query.
                scheduleConsumeAttempt();
                Track.trackCounter("debug", "inventory", "fail", "consume", "", "", getCurPuzzle(), "1", "");
            }
        }
    };
    /**
     * Receives launchBillingFlow results; only purchases whose first product equals curPkgSku go
     * on to handlePurchase, and all other response codes report a payment failure.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyPaymentFailed();
                Track.trackCounter("store", getPkgTypeStr(), "purchase", "fail", "" + result.getResponseCode(), "" + result.getResponseCode(), getCurPuzzle(), "1", "");
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Marking the purchase complete but not granted lets a failed consume below be
                // retried by attemptConsumeItem.
                setPurchaseComplete(true);
                setPurchaseGranted(false);

                Track.trackCounter("debug", "store_check", getPurchaseList() + "", getSignatureList() + "", "tem_already_owned", "", "", "1", "");
                try {
                    // Rebuilds the stored Purchase for the current sku from its saved JSON and
                    // signature and consumes it so the sku can be bought again; the user still
                    // gets the failure message and callback, and any grant comes later from the
                    // consume listener.
                    for (int i = 0; i < getPurchaseList().length() && i < getSignatureList().length(); i++) {
                        String purchaseInfo = getPurchaseList().get(i) + "";
                        JSONObject info = new JSONObject(purchaseInfo);
                        String productId = info.getString("productId");
                        if (productId.equals(getCurPkgSku())) {
                            Purchase purchase = new Purchase(purchaseInfo, getSignatureList().get(i) + "");
                            tokenToPurchaseMap.put(purchase.getPurchaseToken(), purchase);
                            ConsumeParams cparams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            getBillingClient().consumeAsync(cparams, getConsumeListener());
                            Util.showMessage("Something went wrong. Please try again.");
                            break;
                        }
                    }
                } catch (Exception e) {
                    // If a stored entry cannot be parsed, a full purchase query is started
                    // instead.
                    consumePendingItem();
                    Analytics.logException(e);
                }
                Track.trackCounter("store", getPkgTypeStr(), "purchase", "fail", "" + result.getResponseCode(), "" + result.getResponseCode(), getCurPuzzle(), "1", "");
                notifyPaymentFailed();
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (getCurPkgSku().equals(purchase.getProducts().get(0))) {
                            onPurchaseResult(purchase, result);
                        }
                    }
                }
            } else {
                notifyPaymentFailed();
                Track.trackCounter("debug", "store_check", getPkgTypeStr(), "purchase", "fail", result.getResponseCode() + "", "", "1", "");
            }
        }
    };

    /**
     * Each pkgInfo string has six colon-separated parts: name suffix, variant, type, qty, price,
     * currency. For example "x:2:1:100:0.99:USD" gives key PACKAGE_PREFIX+"x" with type 1, qty
     * 100, priceNumeric 0.99, price "USD 0.99" and variant 2. A parse error jumps to the catch,
     * which skips the remaining entries and the Game lookup.
     */
    private Payments() {
        try {
            for (String pkgInfo : GameSpecific.pkgInfo) {
                String[] parts = pkgInfo.split(":");
                JSONObject jsonObject = new JSONObject();
                String variant = parts[1];
                String type = parts[2];
                String qty = parts[3];
                String price = parts[4];
                String currency = parts[5];
                String name = Constants.PACKAGE_PREFIX + parts[0];

                jsonObject.put(NAME, name);
                jsonObject.put(TYPE, Integer.parseInt(type));
                jsonObject.put(QTY, Integer.parseInt(qty));
                jsonObject.put(PRICE_NUMERIC, Float.parseFloat(price));
                jsonObject.put(PRICE, currency + " " + price);
                jsonObject.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(price));
                jsonObject.put(VARIANT, Integer.parseInt(variant));
                PACKAGES.put(name, jsonObject);
                PACKAGES_LOCALE.put(name, new JSONObject(jsonObject.toString()));
            }
            // Subscription strings are "name:price:currency", stored without the prefix, with type
            // PKG_TYPE_SUB, qty 1 and variant 0.
            for(String subslist : GameSpecific.subscriptionsInfo) {
                String[] parts = subslist.split(":");
                JSONObject object = new JSONObject();
                String name = parts[0];
                String subsPrice = parts[1];
                String subsCurrency = parts[2];

                object.put(NAME, name);
                object.put(TYPE, Integer.parseInt(PKG_TYPE_SUB+""));
                object.put(QTY, Integer.parseInt(1+""));
                object.put(PRICE_NUMERIC, Float.parseFloat(subsPrice));
                object.put(PRICE, subsCurrency + " " + subsPrice);
                object.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(subsPrice));
                object.put(VARIANT, Integer.parseInt(0+""));
                PACKAGES.put(name, object);
                PACKAGES_LOCALE.put(name, new JSONObject(object.toString()));
            }

            // game must be set here because handlePurchase and consumeFinish call
            // isNewPurchaseFlowEnabled on it.
            if (!Game.isContextSet()) Game.setContext(activity);
            game = Game.get();
            Track.trackCounter("debug", "store_check", "sku_population", "success", "", "", "", "1", "");
        } catch (Exception e) {
            Track.trackCounter("debug", "store_check", "sku_population", "fail", "" + e.getMessage(), "", "", "1", "");
            Analytics.logException(e);
        }
        try {
            // Pending purchases are enabled for one-time products only, and automatic reconnection
            // is turned on.
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // After a successful setup both product types are queried, then billingSetupOk
                    // opens consumeItem and the other gated paths.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ArrayList<String> skuList = new ArrayList<>();
                        Track.trackCounter("debug", "store_check", "purchase_started", skuList.size() + "", "", "", "", "1", "");
                        startSkuDetailsInit(getSkuListForProductType("inapp") , "inapp");
                        startSkuDetailsInit(getSkuListForProductType("subs") , "subs");
                        setBillingSetupOk(true);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    static void notifyPaymentFailed() {
        handlePaymentFailCallback();
    }

    static void onPurchaseResult(Purchase purchase, BillingResult result) {
        handlePurchase(purchase, result);
    }

    static void onPurchaseVerified(AdjustPurchaseVerificationResult result){
        handlePurchaseVerificationResult(result);
    }

    static void startSkuDetailsInit(List skuData , String skuType){
        initializeSKUDetails(skuData,skuType);
    }

    static void removeFromPurchaseList(String pkg) {
        updatePurchaseList(pkg);
    }

    static void forwardPurchaseForGrant(Purchase purchase) {
        verifyFromServer(purchase);
    }

    static void onPurchasesQueried(List<Purchase> purchases) {
        verifyPurchasesOnPurchaseList(purchases);
    }

    /**
     * Returns the live map, so puts by callers change the shared catalogue; initializeSKUDetails
     * relies on this.
     */
    static HashMap getLocalePackages() {
        return PACKAGES_LOCALE;
    }

    /**
     * Maps the Adjust status string to a purchase status; only "success" counts as verified, and
     * any string other than the three named ones falls to the default.
     */
    private static void handlePurchaseVerificationResult(final AdjustPurchaseVerificationResult verificationResult) {
        final String verificationStatus;
        final String purchaseStatus;
        boolean verified = true;
        switch (verificationResult.getVerificationStatus()) {
            case "success":
                // valid purchase
                purchaseStatus = Constants.ADJUST_PURCHASE_STATUS_COMPLETED;
                verificationStatus = "Passed";
                break;
            case "failure":
                // invalid purchase
                purchaseStatus = Constants.ADJUST_PURCHASE_STATUS_FAILED;
                verificationStatus = "Failed";
                verified = false;
                break;
            case "unknown":
                // unable to determine status
                purchaseStatus = Constants.ADJUST_PURCHASE_STATUS_UNKNOWN;
                verificationStatus = "Unknown";
                verified = false;
                break;
            default:
                // not verified
                purchaseStatus = Constants.ADJUST_PURCHASE_STATUS_NOT_VERIFIED;
                verificationStatus = "Not verified";
                verified = false;
                break;
        }
        // purchaseOrderId and adjustPurchasePrice are the static values the consume listener set
        // before calling verify.
        GameSpecific.sendPurchaseVerificationTracking(verificationStatus+":"+purchaseOrderId+":"+adjustPurchasePrice);
        Analytics.sendPurchaseVerificationEvents(purchaseStatus, verified, adjustPurchasePrice, currency);
    }


    static void setAdjustPurchasePrice(double adjustPurchasePrice) {
        Payments.adjustPurchasePrice = adjustPurchasePrice;
    }

    static String getCurPkgSku() {
        return curPkgSku;
    }

    static String getPkgTypeStr() {
        return pkgTypeStr;
    }

    static String getCurPuzzle() {
        return curPuzzle;
    }

    /**
     * Acknowledges a subscription purchase; the response code is read and then ignored.
     */
    private static void acknowledgeSubsPurchase(Purchase purchase){
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                result.getResponseCode();
            }
        });
    }

    /**
     * Retries consumption 2 s later on the UI thread, using a new one-shot Timer, but only while a
     * purchase is complete and not yet granted.
     */
    private static void attemptConsumeItem() {
        if (purchaseComplete && !purchaseGranted) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                consumePendingItem();
                            }
                        });
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            }, 2000);

        }
    }

    static Activity getActivity() {
        return activity;
    }

    static BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Success reports the configured numeric price and type from PACKAGES, which are 0 for a sku
     * not in the catalogue.
     */
    private static void consumeFinishTracking(String pkgName, Purchase purchase, boolean success) {
        if (success) {
            Analytics.purchase(success,
                    getNumericPrice(pkgName),
                    currency, pkgName, getPkgType(pkgName) + "", pkgName, purchase.getOrderId(),
                    purchase.getOriginalJson(), purchase.getSignature());
            Track.trackCounter("store", pkgTypeStr, "grant", purchase.getOrderId() + "", pkgName, getNumericPrice(pkgName) + "", curPuzzle, "1", "");
        } else {
            Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
        }
    }

    /**
     * Does nothing until billing setup succeeds; otherwise it starts queryPurchases, whose results
     * drive verifyPurchasesOnPurchaseList and so the next consume.
     */
    private synchronized static void consumeItem() {
        if (!billingSetupOk) {
            return;
        }
        try {
            Track.trackCounter("debug", "store_check", "no_pending_txn", "", "", "", curPuzzle, "1", "");
            queryPurchases();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Formats priceValue in localCurrency; Currency.getInstance throws IllegalArgumentException
     * when localCurrency is not a valid ISO 4217 code. The locale's country is set to the currency
     * code, so separators come from whatever NumberFormat picks for that locale.
     */
    public static String covertToRegionalCurrency(float priceValue) {
        Currency currency = Currency.getInstance(localCurrency);
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("", currency.getCurrencyCode()));
        format.setCurrency(currency);
        String price = format.format(priceValue);
        return price;
    }

    /**
     * Formats with Locale.US, so 1.5f becomes "$1.50".
     */
    public static String covertToUSCurrency(float priceValue) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        String price = format.format(priceValue);
        return price;
    }

    static ConsumeResponseListener getConsumeListener() {
        return consumeListener;
    }

    static Map getProductDetailsMap(){
        return mProductDetailsMap;
    }

    /**
     * Throws until setActivity has been called; the first call builds the instance, which starts
     * billing, and then loads the persisted purchase state.
     */
    public static Payments get() throws Exception {
        if (activity == null)
            throw new Exception("Payments activity must be initialized before asking for Payments object.");
        if (payments == null) {
            payments = new Payments();
            payments.load();
        }
        return payments;
    }

    /**
     * Empty until a product details query has succeeded, since it builds on getLocaleInfo.
     */
    public static String getCashPackages() {
        return GameSpecific.sanitizeForCashPackages(getLocaleInfo()).toString();
    }

    public static boolean getIsRetryFlowRunningForINAPP(){
        return isRetryFlowRunningForINAPP;
    }

    public static boolean getIsRetryFlowRunningForSUBS(){
        return isRetryFlowRunningForSUBS;
    }

    /**
     * Serialises PACKAGES_LOCALE as one
     * "name:type:qty:price:priceNumeric:variant:regionalPriceNumeric;" record per package, in
     * HashMap order. For example, key PACKAGE_PREFIX+"x" with type 1, qty 100, price "USD 0.99",
     * priceNumeric 0.99, variant 2 and regional 0.99 becomes "x:1:100:USD 0.99:0.99:2:0.99;".
     */
    public static String getLocaleInfo() {
        if(!didQueryInventoryFinish) return "";
        String packageString = "";
        try {
            for (String pkgName : PACKAGES_LOCALE.keySet()) {
                JSONObject pkgInfo = PACKAGES_LOCALE.get(pkgName);
                // Every key loses its first PACKAGE_PREFIX.length() characters, including
                // subscription keys that were stored without the prefix.
                pkgName = pkgName.substring(Constants.PACKAGE_PREFIX.length());
                int type = pkgInfo.getInt(TYPE);
                int qty = pkgInfo.getInt(QTY);
                float price = (float) pkgInfo.getDouble(PRICE_NUMERIC);
                float regionalPriceNumeric = (float) pkgInfo.getDouble(REGIONAL_PRICE_NUMERIC);
                packageString += pkgName + ":" + type + ":" + qty + ":" + pkgInfo.getString(PRICE) + ":" + price + ":" + pkgInfo.getInt(VARIANT) + ":" + regionalPriceNumeric + ";";
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return packageString;
    }

    /**
     * Returns 0 for a sku missing from PACKAGES or without a numeric price; getPkgType and getQty
     * below follow the same rule.
     */
    private static float getNumericPrice(String pkgName) {
        JSONObject pkgInfo = PACKAGES.get(pkgName);
        if (pkgInfo != null) {
            try {
                return (float) pkgInfo.getDouble(PRICE_NUMERIC);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return 0;
    }

    private static int getPkgType(String sku) {
        JSONObject jsonObject = PACKAGES.get(sku);
        if (jsonObject != null) {
            try {
                return jsonObject.getInt(TYPE);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return 0;
    }

    /**
     * Returns the first purchase whose first product equals pkg, or null; other products in a
     * multi-product purchase are not checked.
     */
    private static Purchase getPurchaseFromPurchaseList(String pkg, List<Purchase> purchases) {
        Purchase ret = null;

        for (Purchase purchase : purchases) {
            if (pkg.equals(purchase.getProducts().get(0))) {
                ret = purchase;
                break;
            }
        }

        return ret;
    }

    private static int getQty(String pkgName) {
        JSONObject pkgInfo = PACKAGES.get(pkgName);
        if (pkgInfo != null) {
            try {
                return pkgInfo.getInt(QTY);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return 0;
    }

    public static int getRetryDuration(){
        return retryDuration;
    }

    public static boolean getRetryTimerRunning(){
        return retryTimerRunning;
    }

    /**
     * Returns the first product id, or an empty string when the purchase lists none.
     */
    public static String getSku(Purchase purchase){
        List<String> sku = purchase.getProducts();
        if(sku.size() > 0){
            return sku.get(0);
        }
        return "";
    }

    /**
     * skuType is compared by reference, so a match depends on callers passing the "subs" and
     * "inapp" literals used in this class, which Java interns.
     */
    public static List<String> getSkuListForProductType(String skuType){
        final List<String> skuList = new ArrayList<>();
        for (String pkgName : PACKAGES.keySet()) {
            JSONObject pkgInfo = PACKAGES.get(pkgName);
            try {
                int type = pkgInfo.getInt(TYPE);
                if(skuType == "subs" && type == PKG_TYPE_SUB){
                    skuList.add(pkgName);
                }else if(skuType == "inapp" && type != PKG_TYPE_SUB){
                    skuList.add(pkgName);
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return skuList;
    }

    static Payments getPaymentsInstance() {
        return payments;
    }

    /**
     * The fail callback gets "piggy" while the piggy flow flag is set, otherwise an empty string.
     */
    private static void handlePaymentFailCallback() {
        Track.trackCounter("debug", "store_check", "", piggyPurchaseFlowStarted+"", "payment_fail", "", "", "1", "");
        GameSpecific.handlePurchaseFailCallback(piggyPurchaseFlowStarted ? "piggy" : "");
    }

    /**
     * Rejects a null purchase or a bad signature. During a subscription flow it acknowledges and
     * returns. A successful in-app purchase is marked complete but not granted, granted at once
     * when the new purchase flow is on, then queued for consumption and stored in the persisted
     * lists.
     */
    private static void handlePurchase(Purchase purchase, BillingResult result) {

        String purchaseToken = "";

        int responseCode = result.getResponseCode();
        boolean success = responseCode == BillingClient.BillingResponseCode.OK;
        String purchaseOrderId = "";
        if (purchase == null) {
            Track.trackCounter("debug", "store_check", responseCode + "", "purchase_unavailable", "payment_fail", "", "", "1", "");
            handlePaymentFailCallback();
            return;
        }
        purchaseOrderId = purchase.getOrderId();
        String sku = purchase.getProducts().get(0);
        // Verifies the store signature locally against the key assembled in verifyValidSignature.
        boolean  serverCheck = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
        if(!serverCheck) {
            Track.trackCounter("debug", "store_check", "", "not_server_verified", "payment_fail", "", "", "1", "");
            handlePaymentFailCallback();
            return;
        }

        if(subscriptionPurchaseFlowStarted){
            if(responseCode == BillingClient.BillingResponseCode.OK){
                Track.trackCounter("store", pkgTypeStr, "purchase", "success", responseCode + "", result.getResponseCode() + "", curPuzzle, "1", "");
                if (purchase.getProducts().get(0).contains("subscription") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    acknowledgeSubsPurchase(purchase);
                }
            }else{
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", responseCode + "", result.getResponseCode() + "", curPuzzle, "1", "");
            }
            return;
        }

        if (success) {
            purchaseComplete = true;
            purchaseGranted = false;
            int qty = getQty(sku);
            // qty is 0 only when the sku has no usable PACKAGES entry, in which case the purchase
            // is just tracked as failed.
            if (qty != 0) {
                Track.trackCounter("store", pkgTypeStr, "purchase", "success", responseCode + "", result.getResponseCode() + "", curPuzzle, "1", "");
                Analytics.syncFirebaseEvent("crosswordjam2_purchase", success ? "success" : "failed");
                try {
                    purchaseToken = purchase.getPurchaseToken();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                try {
                    // With the new flow (value 1) the grant is sent here, and only once per token,
                    // so consumeFinish later finds the token in userPurchases and skips its own
                    // request.
                    if (game.isNewPurchaseFlowEnabled() == 1) {
                        purchaseGranted = true;
                        purchaseComplete = false;
                        boolean hasPreviousPurchuseToken = userPurchases.has(purchaseToken);
                        if(!hasPreviousPurchuseToken){
                            try {
                                JSONObject pkgInfo = PACKAGES_LOCALE.get(sku);
                                JSONObject request = new JSONObject();
                                request.put(NAME, sku);
                                request.put(TOKEN, purchaseToken);
                                request.put(ORDER_ID, purchaseOrderId);
                                if (pkgInfo != null && pkgInfo.has(REGIONAL_CURRENCY)) {
                                    request.put(REGIONAL_CURRENCY, pkgInfo.getString(REGIONAL_CURRENCY));
                                }
                                GameSpecific.sendPurchaseCallback(request.toString());
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                        savePurchaseInfo(purchaseToken);
                    }
                    // Called on both the success and exception paths so the purchase is always
                    // queued for consumption.
                    consumeItem();
                } catch (Exception e) {
                    consumeItem();
                    Analytics.logException(e);
                }
                try {
                    // Drops any earlier stored entry for the same sku before appending this one,
                    // so each sku keeps at most one pair in the lists.
                    updatePurchaseList(purchase.getProducts().get(0));
                    signatureList.put(purchase.getSignature());
                    purchaseList.put(purchase.getOriginalJson());
                    payments.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", responseCode + "", result.getResponseCode() + "", curPuzzle, "1", "");
            }
        }
    }

    /**
     * Queries store details for the given skus, keeps them in mProductDetailsMap and writes the
     * store price into PACKAGES_LOCALE. The load flag for the type is set from the outcome of the
     * whole query.
     */
    private static void initializeSKUDetails(List<String> skusToQuery, String skuType) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(int i = 0; i < skusToQuery.size(); i++){
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skusToQuery.get(i)).setProductType(skuType).build());
        }

        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 QueryProductDetailsResult productDetailsResult) {

                List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    for (ProductDetails productDetails : productDetailsList) {
                        getProductDetailsMap().put(productDetails.getProductId(), productDetails);
                        try {
                            String sku = productDetails.getProductId();
                            JSONObject pkgInfo = (JSONObject) getLocalePackages().get(sku);
                            BigDecimal priceMicro;
                            String priceCurrencyCode;
                            if(skuType == "inapp") {
                                // Micros are divided as float and then wrapped in BigDecimal:
                                // 990000 micros gives 0.99f, and the BigDecimal holds that float's
                                // exact binary value, so its string may carry extra digits, while
                                // Float.parseFloat below turns it back into 0.99f.
                                priceMicro = new BigDecimal(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
                                productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice().replace("Rs.", "₹").replace(" ", " ");
                                priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            } else {
                                // Subscriptions are priced from the first pricing phase of their
                                // first offer.
                                List<ProductDetails.PricingPhase> pricingPhases = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                                ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                                priceMicro = new BigDecimal(pricingPhase.getPriceAmountMicros() / 1000000f);
                                pricingPhase.getFormattedPrice().replace("Rs.", "₹").replace(" ", " ");
                                priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                            }
                            localCurrency = priceCurrencyCode;
                            // A product id with no PACKAGES_LOCALE entry gives a null pkgInfo; the
                            // exception is logged and that product keeps no regional price.
                            pkgInfo.put(PRICE, covertToRegionalCurrency(Float.parseFloat(String.valueOf(priceMicro))));
                            pkgInfo.put(REGIONAL_PRICE_NUMERIC, priceMicro);
                            pkgInfo.put(REGIONAL_CURRENCY, localCurrency);
                            getLocalePackages().put(sku, pkgInfo);
                            setIsRetryFlowRunningForSkuType(skuType , false);
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                    // skuType is compared by reference, as in getSkuListForProductType.
                    if("subs" == skuType){
                        setSkuDetailsLoadedForSubscription(true);
                    }
                    if("inapp" == skuType){
                        setSkuDetailsLoadedForInApp(true);
                    }
                    Track.trackCounter("debug", "inventory", "success", "query", "", "", "", "1", "");
                    didQueryInventoryFinish = true;
                }else{
                    if("subs" == skuType){
                        setSkuDetailsLoadedForSubscription(false);
                    }
                    if("inapp" == skuType){
                        setSkuDetailsLoadedForInApp(false);
                    }
                    Track.trackCounter("debug", "inventory", "fail", "query",  "", "",  getCurPuzzle(),"1", "");
                }
            }
        });

    }


    public static void selectItemToPurchase(String pkgName) {

    }

    /**
     * Reports readiness to GameSpecific only once both product types have loaded; otherwise it
     * re-queries whichever types are still missing.
     */
    public static void isSkuDetailsInitialized() {
        if(isSkuDetailsLoadedForSubscription && isSkuDetailsLoadedForInAppPurchase) {
            GameSpecific.setInitilizationOfSku(true);
        }else{
            retryInitializeSkuDetails();
        }
    }

    static JSONArray getPurchaseList(){
        return purchaseList;
    }

    static JSONArray getSignatureList(){
        return signatureList;
    }

    static int getTimerCountInSecs(){
        return timerCountInSecs;
    }

    /**
     * Restores the persisted state; it returns false when the payload is missing or malformed, and
     * fields read before the failing key have already been replaced.
     */
    private boolean load() {
        try {
            String payload = GameSpecific.loadFromLocalStorage(Constants.NATIVE_PAYMENTS_FILE);
            JSONObject file = new JSONObject(payload);
            userPurchases = file.getJSONObject("userPurchases");
            purchaseList = file.getJSONArray("purchaseList");
            signatureList = file.getJSONArray("signatureList");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    static Map getTokenToPurchaseMap(){
        return tokenToPurchaseMap;
    }

    static void setBillingSetupOk(boolean billingPoc){
        billingSetupOk = billingPoc;
    }

    static void setSkuDetailsLoadedForInApp(boolean inAppFlag){
        isSkuDetailsLoadedForInAppPurchase = inAppFlag;
    }

    static void setSkuDetailsLoadedForSubscription(boolean subsFlag){
        isSkuDetailsLoadedForSubscription = subsFlag;
    }

    /**
     * Starts two independent queries, so each list is handled on its own: the in-app list and the
     * subscription list each run the full check, including the missing-subscription callback.
     */
    private static void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        onPurchasesQueried(purchases);
                    }
                }
        );
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        onPurchasesQueried(purchases);
                    }
                }
        );
    }

    static void setPiggyPurchaseFlowStarted(boolean flag){
        piggyPurchaseFlowStarted = flag;
    }

    static void setSubscriptionPurchaseFlowStarted(boolean flag){
        subscriptionPurchaseFlowStarted = flag;
    }

    /**
     * Needs a network connection and no running retry timer. The task ticks every 10 s and adds
     * 10000 to the counter. It fires when the counter is a nonzero multiple of retryDuration: at
     * 10000 (duration becomes 30000), at 30000 (becomes 60000), then every 60000.
     */
    public static void retryInitializeSkuDetails(String skuType) {
        if(!Util.isOnline() || getRetryTimerRunning()) return;
        setRetryTimerRunning(true);
        Track.trackCounter("debug", "inventory", "fail", "query",  "retry_logic", "", "",  "1", "");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(getTimerCountInSecs() != 0 && (getRetryDuration() == getTimerCountInSecs() || getTimerCountInSecs() % getRetryDuration() == 0)){
                    try{
                        setNextRetryDuration();
                        if(skuType == "inapp"){
                            startSkuDetailsInit(getSkuListForProductType("inapp") , "inapp");
                        }else if(skuType == "subs"){
                            startSkuDetailsInit(getSkuListForProductType("subs") , "subs");
                        }
                    }catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
                setTimerCountInSecs(getTimerCountInSecs() + 10000);
            }
        };
        try{
            timer.scheduleAtFixedRate(task, 0 , 10 * 1000);
        }catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * skuType is compared by reference; any other value changes neither flag.
     */
    public static void setIsRetryFlowRunningForSkuType(String skuType, boolean flag) {
        if(skuType == "inapp"){
            isRetryFlowRunningForINAPP = flag;
        }else if(skuType == "subs"){
            isRetryFlowRunningForSUBS = flag;
        }
    }

    /**
     * Steps the retry interval from 10 s to 30 s, and from any other value to 60 s.
     */
    public static void setNextRetryDuration() {
        if(retryDuration == 10000){
            retryDuration = 30000;
        }else{
            retryDuration = 60000;
        }
    }

    static void setPurchaseComplete(boolean flag){
        purchaseComplete = flag;
    }

    /**
     * Records the token only when purchaseGranted is true, so a grant that threw in consumeFinish
     * leaves the token unsaved and it can be granted again.
     */
    private static void savePurchaseInfo(String purchaseToken) {
        try {
            if (purchaseGranted) {
                userPurchases.put(purchaseToken, true);
                payments.save();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void setActivity(Activity activity) {
        Payments.activity = activity;
    }

    public static void setRetryTimerRunning(boolean flag) {
        retryTimerRunning = flag;
    }

    /**
     * Saves the purchase context, pauses ads, and on the UI thread launches the billing flow; the
     * result arrives in purchasesUpdatedListener. A sku missing from PACKAGES or from the product
     * details map reports a payment failure.
     */
    public static void startPurchase(final String pkgName, final String pkgTypeS, final String curPuzzle) {
        pkgTypeStr = pkgTypeS;
        Payments.curPuzzle = curPuzzle;
        Payments.curPkgSku = pkgName;
        Track.trackCounter("debug", "store_check", "" + pkgName, "" + pkgTypeS, "purchase_started", "", "", "1", "");
        try {
            JSONObject pkgInfo = PACKAGES.get(pkgName);

            if (pkgInfo == null) {
                Track.trackCounter("debug", "store_check", "" + pkgName, "packageInfo_unavailable", "payment_fail", "", "", "1", "");
                handlePaymentFailCallback();
                return;
            }
            Mediation.getInstance().setIsAdAppPause(true, "-1");
            final int qty = pkgInfo.getInt(QTY);
            int type = pkgInfo.getInt(TYPE);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Each branch sets only the flags it names, so the first two leave the
                        // other flag as an earlier call left it.
                        if(pkgTypeS.equals("subscription")){
                            setSubscriptionPurchaseFlowStarted(true);
                        }else if(getCurPkgSku().contains("piggy")){
                            setPiggyPurchaseFlowStarted(true);
                        }else{
                            setSubscriptionPurchaseFlowStarted(false);
                            setPiggyPurchaseFlowStarted(false);
                        }
                        ProductDetails productDetails = (ProductDetails) getProductDetailsMap().get(pkgName);
                        if (productDetails == null) {
                            Track.trackCounter("debug", "store_check", "" + pkgTypeS, "skuDetails_unavailable", "payment_fail", "", "", "1", "");
                            notifyPaymentFailed();
                            return;
                        }
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        // Subscriptions must name an offer token, and the first offer's token is
                        // used; in-app products need none.
                        if("subs".equals(productDetails.getProductType())){

                            String selectedOfferToken = productDetails.getSubscriptionOfferDetails()
                                    .get(0).getOfferToken();
                            productDetailsParamsList
                                    .add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(selectedOfferToken)
                                            .build()
                                    );
                        }else{
                            productDetailsParamsList
                                    .add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                            .build()
                                    );
                        }
                        BillingFlowParams billingFlowParams
                                = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        getBillingClient().launchBillingFlow(getActivity(), billingFlowParams);

                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            });
            // Logged right after posting the runnable, so it runs even when the flow later fails
            // for lack of product details.
            Analytics.purchaseBegin(getNumericPrice(pkgName), currency, pkgName, type + "", pkgName);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * The Game and User lookups run only for their side effects, and their exceptions are
     * swallowed; the message is routed to the store screen on the Flutter side.
     */
    public static void storeCoinUpdate(String userCoinData, String rValue) {
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) {

        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", "store");
            jsonObject.put("action", "coinUpdate");
            jsonObject.put("updateCoin", userCoinData);
            jsonObject.put("coinEarned", rValue);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    public static void storeScreen(String rValue, String userCoinData, String isTutorialFinished, String trackKingdom, String trackSpecies) {
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) {

        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ftue", isTutorialFinished);
            jsonObject.put("trackKingdom", trackKingdom);
            jsonObject.put("trackSpecies", trackSpecies);
            jsonObject.put("route", "store");
            jsonObject.put("action", "showStoreScreen");
            jsonObject.put("r", rValue);
            jsonObject.put("g", "41");
            // Carries an empty package string until a product details query has succeeded.
            jsonObject.put("data", getCashPackages());
            jsonObject.put("coin", userCoinData);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), true);
    }

    public static void storeViewInit(String config) {
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) {

        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", "store");
            jsonObject.put("action", "initStore");
            jsonObject.put("storeConfig", config);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    static void setPurchaseGranted(boolean flag){
        purchaseGranted = flag;
    }

    /**
     * Runs only after the instance exists, billing is set up and Util.initJSComplete is true, then
     * starts a purchase query on the UI thread.
     */
    public static void tryToConsume() {
        if (payments == null || !billingSetupOk || !Util.initJSComplete) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                consumePendingItem();
            }
        });
    }

    static void setPurchaseOrderId(String id){
        purchaseOrderId = id;
    }

    /**
     * Hands the first product id and the purchase to consumeFinish for granting.
     */
    private static void verifyFromServer(Purchase purchase) {
        consumeFinish(purchase.getProducts().get(0), purchase);
    }

    /**
     * A null list reports a payment failure, and a missing billing setup schedules a 2 s retry.
     * Otherwise it walks PACKAGES in HashMap order: subscriptions are acknowledged and reported,
     * and the first verified, purchased in-app item is consumed before the loop stops. A failed
     * signature also stops the loop, so at most one consume starts per list.
     */
    private static void verifyPurchasesOnPurchaseList(List<Purchase> purchases) {
        if (purchases == null) {
            Track.trackCounter("debug", "store_check", "", "purchasesList_unavailable", "payment_fail", "", "", "1", "");
            handlePaymentFailCallback();
            return;
        }
        if (!billingSetupOk) {
            Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
            attemptConsumeItem();
            return;
        }

        boolean subsExist = false;
        for (String pkg : PACKAGES.keySet()) {
            int qty = getQty(pkg);

            Purchase purchase = getPurchaseFromPurchaseList(pkg, purchases);
            if (purchase == null) continue;
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                Track.trackCounter("debug", "store_check", "rec_inv", pkg, "fail", "", curPuzzle, "1", "");
                continue;
            }
            // A package counts as a subscription when its key contains "subscription", not by its
            // TYPE.
            if(pkg.contains("subscription")){
                subsExist = true;
                if(!purchase.isAcknowledged()){
                    acknowledgeSubsPurchase(purchase);
                }
                try {
                    JSONObject request = new JSONObject();
                    request.put("productId" , pkg);
                    request.put("orderId" , purchase.getOrderId());
                    request.put("purchaseToken" , purchase.getPurchaseToken());
                    Track.trackCounter("debug", "subscription_active", pkg,  purchase.getOrderId(), "",  "", curPuzzle,"1", "");
                    GameSpecific.sendPurchaseSubscriptionCallback(request.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                continue;
            }
            boolean signatureVerified = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
            if (!signatureVerified) {
                Track.trackCounter("debug", "store_check", "server_verify", pkg, "fail", "", curPuzzle, "1", "");
                break;
            }
            Track.trackCounter("debug", "store_check", "rec_inv", pkg, "success", "", curPuzzle, "1", "");
            Track.trackCounter("debug", "inventory", "consume", qty + "", "", "", curPuzzle, "1", "");
            tokenToPurchaseMap.put(purchase.getPurchaseToken(), purchase);
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, consumeListener);
            break;
        }
        // Fires whenever this list held no purchased subscription, including for the in-app query
        // result.
        if(!subsExist) {
            GameSpecific.sendSubscriptionMissingCallback("");
        }
    }

    /**
     * Joins the three key constants into one public key; any exception counts as a failed check.
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(Constants.GPLAY_PUBLIC_KEY_PART1 + Constants.GPLAY_PUBLIC_KEY_PART2 + Constants.GPLAY_PUBLIC_KEY_PART3, signedData, signature);
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    static void setTimerCountInSecs(int timer){
        timerCountInSecs = timer;
    }

    static void scheduleConsumeAttempt(){
        attemptConsumeItem();
    }

    static void consumePendingItem(){
        consumeItem();
    }

    static float getNumericPriceForSku(String sku){
        return getNumericPrice(sku);
    }

    /**
     * Writes userPurchases, purchaseList and signatureList as one JSON payload, the same three
     * keys load reads back.
     */
    public boolean save() {
        try {
            JSONObject file = new JSONObject();
            file.put("userPurchases", userPurchases);
            file.put("purchaseList", purchaseList);
            file.put("signatureList", signatureList);
            String payload = file.toString();
            GameSpecific.saveToLocalStorage(Constants.NATIVE_PAYMENTS_FILE, payload);
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Marks the purchase granted. If its token is known and the new flow is off (value 0), it only
     * tracks an already-granted error. Otherwise it sends a grant request for a new token and
     * tracks the grant; a known token with the flow on sends nothing but is still tracked. It then
     * saves a new token and queries again for the next pending purchase.
     */
    private synchronized static void consumeFinish(final String pkgName, Purchase purchase) {
        try {
            purchaseGranted = true;
            purchaseComplete = false;
            String purchaseToken = purchase.getPurchaseToken();
            String purchaseOrderId = purchase.getOrderId();
            boolean hasPreviousPurchuseToken = userPurchases.has(purchaseToken);
            if (hasPreviousPurchuseToken && game.isNewPurchaseFlowEnabled() == 0) {
                Track.trackCounter("store", pkgTypeStr, "grant", purchase.getOrderId() + "", "error", "granted", curPuzzle, "1", "");
                Track.trackCounter("debug", "store_check", "grant_error", pkgName, "already_granted", "", curPuzzle, "1", "");
            } else {
                try {
                    if(!hasPreviousPurchuseToken) {
                        JSONObject pkgInfo = PACKAGES_LOCALE.get(pkgName);
                        JSONObject request = new JSONObject();
                        request.put(NAME, pkgName);
                        request.put(TOKEN, purchaseToken);
                        request.put(ORDER_ID, purchaseOrderId);
                        if (pkgInfo != null && pkgInfo.has(REGIONAL_CURRENCY)) {
                            request.put(REGIONAL_CURRENCY, pkgInfo.getString(REGIONAL_CURRENCY));
                        }
                        GameSpecific.sendPurchaseCallback(request.toString());
                    }
                    Track.trackCounter("debug", "store_check", "coin_grant", pkgName, "native_side", "", curPuzzle, "1", "");
                    Analytics.syncFirebaseEvent("crosswordjam2_purchase", "granted");
                } catch (Exception e) {
                    Analytics.logException(e);
                    // Clearing the flag here keeps savePurchaseInfo from recording the token of a
                    // grant that failed.
                    purchaseGranted = false;
                    Track.trackCounter("store", pkgTypeStr, "grant", purchase.getOrderId() + "", "error", "", curPuzzle, "1", "");
                }
                consumeFinishTracking(pkgName, purchase, true);
            }
            if(!hasPreviousPurchuseToken) {
                savePurchaseInfo(purchaseToken);
            }
            consumeItem();
        } catch (Exception e) {
            Track.trackCounter("store", pkgTypeStr, "grant", purchase.getOrderId() + "", "error_save", e.toString(), curPuzzle, "1", "");
        }
    }

    /**
     * Rebuilds both arrays without entries whose productId equals pkgName, reading only up to the
     * shorter array's length. A parse error leaves both arrays unchanged because they are only
     * reassigned after the loop.
     */
    private static void updatePurchaseList(String pkgName) {
        try {
            JSONArray updatedPurchaseList = new JSONArray();
            JSONArray updatedSignatureList = new JSONArray();
            for (int i = 0; i < purchaseList.length() && i < signatureList.length(); i++) {
                String purchaseInfo = purchaseList.get(i) + "";
                JSONObject info = new JSONObject(purchaseInfo);
                String productId = info.getString("productId");
                if(!pkgName.equals(productId)){
                    updatedPurchaseList.put(purchaseList.get(i));
                    updatedSignatureList.put(signatureList.get(i));
                }
            }
            purchaseList = updatedPurchaseList;
            signatureList = updatedSignatureList;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Re-queries only the product types whose details have not loaded yet, without any timer or
     * delay.
     */
    public static void retryInitializeSkuDetails() {
        List<String> skusForPurchase = new ArrayList<>();
        if(!isSkuDetailsLoadedForSubscription){
            initializeSKUDetails(getSkuListForProductType("subs") , "subs");
        }
        if(!isSkuDetailsLoadedForInAppPurchase){
            initializeSKUDetails(getSkuListForProductType("inapp") , "inapp");
        }
    }
}
