/*
 * Sets the award the offerwall's server will grant, starts the app and opens the offerwall from
 * Dart with the shop source. Only output printed after that call is checked. It must hold the view
 * tracking line, the cash update with the awarded 25, and no not-ready message.
 */
package in.mellavo.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offerwall opens from Dart; what its server awards for the offer done there reaches the game as the new balance. */
@RunWith(RobolectricTestRunner.class)
public class TapjoyOfferwallTest {

    @After
    public void clearAward() {
        // The award property is JVM-wide and would otherwise leak into later tests.
        System.clearProperty("tapjoy.award");
    }

    @Test
    public void serverAwardReachesTheGameAsTheNewBalance() throws Exception {
        System.setProperty("tapjoy.award", "25");
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");

        // The output length before the call marks where this call's output begins, so lines
        // printed during start cannot satisfy the checks.
        int seen = host.output().length();
        host.deliver("dart showOfferwall {\"src\":\"shop\",\"trackSpecies\":\"\"}");
        String shown = host.output().substring(seen);
        assertTrue(shown, shown.contains("js   trackObj.processNativeTracking(\"ad_tracking:offerwall:view:shop::::1:\");"));
        assertTrue(shown, shown.contains("js   adsObj.updateTapjoyCash(\"25\");"));
        assertFalse(shown, shown.contains("Offerwall not ready"));
    }
}
