package in.mellavo.common.payments;

import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A purchase Dart starts with no Play Store to sell it ends in the game's purchaseFailed callback. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsPurchaseTest {

    @Test
    public void purchaseWithoutAStoreIsReportedFailedToTheGame() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");

        // A configured package: the billing library found no store, so no product details exist.
        host.deliver("dart startPurchase {\"name\":\"in.mellavo.tripcross.coin_1\",\"type\":\"coins\",\"puzzle\":\"12\"}");
        // A package the app does not sell fails before billing is asked.
        host.deliver("dart startPurchase {\"name\":\"in.mellavo.tripcross.coin_999\",\"type\":\"coins\",\"puzzle\":\"12\"}");

        String out = host.output();
        String[] calls = out.split("== dart startPurchase ");
        assertTrue(out, calls.length == 3);
        assertTrue(out, calls[1].contains("skuDetails_unavailable:payment_fail")
                && calls[1].contains("js   paymentsObj.purchaseFailed(\"\");"));
        assertTrue(out, calls[2].contains("packageInfo_unavailable:payment_fail")
                && calls[2].contains("js   paymentsObj.purchaseFailed(\"\");"));
        assertTrue(out, !out.contains("paymentsObj.grantItem"));
    }
}
