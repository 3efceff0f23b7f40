/*
 * Writes a temporary product listing with a coin and a monthly no-ads subscription and points
 * billing.listing at it before starting the app. It re-runs the in-app product query, then checks
 * the locale price string and that the subscription list holds the subscription but not the coin.
 * Three startPurchase calls follow. The first has no purchase set, the second comes after
 * setPurchaseForTest supplies one signed "unsigned", and the third names a package the app doesn't
 * sell. Each must end with a distinct failure reason and purchaseFailed to JS, and grantItem must
 * never be called.
 */
package in.mellavo.common.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import in.mellavo.start.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store answers unpaid: products carry the listing's prices, a purchase flow ends as the user
 * cancelling, and a purchase set by the test is refused by the signature check.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsPurchaseTest {

    private static final String COIN = "in.mellavo.tripcross.coin_1";

    @Test
    public void storePricesAndPurchasesEndUnpaid() throws Exception {
        File listing = File.createTempFile("listing", ".json");
        Files.write(listing.toPath(), ("{\"" + COIN + "\":{\"price\":\"1.09\",\"currency\":\"EUR\"},"
                + "\"in.mellavo.tripcross.subscription.noads_monthly\":{\"type\":\"subs\",\"price\":\"2.79\","
                + "\"currency\":\"EUR\"}}").getBytes(StandardCharsets.UTF_8));
        // The listing file is read through this JVM-wide property, so it has to be set before
        // start queries the store.
        System.setProperty("billing.listing", listing.getPath());
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        // Payments lives once per JVM, so an earlier test may have queried the store without a listing.
        Payments.startSkuDetailsInit(Payments.getSkuListForProductType("inapp"), "inapp");
        host.deliver("js in.mellavo.common.payments.Payments isSkuDetailsInitialized");
        // coin_1: configured at 0.99, listed at 1.09.
        assertTrue(Payments.getLocaleInfo(), Payments.getLocaleInfo().contains("1.09:0.99:0:1.09;"));
        assertTrue(Payments.getSkuListForProductType("subs").contains("in.mellavo.tripcross.subscription.noads_monthly")
                && !Payments.getSkuListForProductType("subs").contains(COIN));

        String purchase = "dart startPurchase {\"name\":\"" + COIN + "\",\"type\":\"coins\",\"puzzle\":\"12\"}";
        host.deliver(purchase);
        BillingClient.setPurchaseForTest(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + COIN
                + "\",\"purchaseState\":0,\"purchaseToken\":\"tok\"}", "unsigned"));
        host.deliver(purchase);
        // A package the app does not sell fails before billing is asked.
        host.deliver("dart startPurchase {\"name\":\"in.mellavo.tripcross.coin_999\",\"type\":\"coins\",\"puzzle\":\"12\"}");
        // The property is cleared before the assertions, so a failing assertion cannot leave it
        // set for later tests.
        System.clearProperty("billing.listing");

        String out = host.output();
        assertTrue(out, out.contains("paymentsObj.setSkuDetails(\"{\\\"val\\\":true}\");"));
        // Splitting on the call heading leaves start's output at index 0 and one piece per
        // startPurchase call after it. That makes four pieces for three calls, each running to the
        // next heading and holding that call's JS lines and events.
        String[] calls = out.split("== dart startPurchase ");
        assertEquals(out, 4, calls.length);
        assertTrue(out, calls[1].contains("store:coins:purchase:fail:1:1:12")
                && calls[1].contains("js   paymentsObj.purchaseFailed(\"\");"));
        assertTrue(out, calls[2].contains("not_server_verified:payment_fail")
                && calls[2].contains("js   paymentsObj.purchaseFailed(\"\");"));
        assertTrue(out, calls[3].contains("packageInfo_unavailable:payment_fail")
                && calls[3].contains("js   paymentsObj.purchaseFailed(\"\");"));
        assertTrue(out, !out.contains("paymentsObj.grantItem"));
    }
}
