/*
 * Starts the app and finishes the game's JS init but never calls initMediation, then asks whether
 * a rewarded video (type 3) and an interstitial (type 1) are available; both answers must be
 * false.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game asks for a rewarded video or an interstitial before it starts the mediation: none is available. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.early")
public class EarlyAvailabilityTest {

    @Test
    public void availabilityBeforeInitMediationAnswersFalse() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");

        // Each deliver returns only its own reply, so the two are joined and searched for the
        // host's echo of the arguments followed by the answer.
        String early = GameAds.deliver(host, GameAds.MEDIATION + "isAnyAdAvailableNative [3,\"shop\",true]")
                + GameAds.deliver(host, GameAds.MEDIATION + "isAnyAdAvailableNative [1,\"level_end\",false]");
        assertTrue(early, early.contains("[3,\"shop\",true] -> false\n"));
        assertTrue(early, early.contains("[1,\"level_end\",false] -> false\n"));
    }
}
