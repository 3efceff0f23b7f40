/*
 * Checks that mediation brings up the offerwall and that Dart's offerwall calls reach it.
 * Mediation is started, Dart's session data is delivered, and the output must report offerwall
 * init success. Then a surfacing-options call, an availability check and a show are delivered, and
 * their replies are joined into one string that the assertions search.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mediation's offerwall starts with Dart's session data on the app's Tapjoy connection, takes Dart's offerwall calls and shows. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.offerwall")
public class AdmonOfferwallTest {

    /**
     * Prefix of a host command that names the Offerwall class. Each method name is appended after
     * the trailing space, for example "hasAnyOfferwall".
     */
    private static final String OFFERWALL = "js in.mellavo.admon.src.offerwall.Offerwall ";

    @Test
    public void offerwallStartsWithSessionDataAndShows() throws Exception {
        AppHost host = GameAds.startMediation();
        String started = GameAds.deliver(host, "dart mediation {\"a\":\"sessionData\",\"bannerVariant\":0,"
                + "\"interstitialVariant\":0,\"videoVariant\":0}");
        assertTrue(started, started.contains("ad_tracking_offerwall:offerwall:init_success:"));

        // The three replies are concatenated, so each assertion below searches all of them and
        // only the view/close check depends on order.
        String out = GameAds.deliver(host, "dart offerwall {\"method\":\"offerwallSurfacingOpts\",\"userFlowForOfferwall\":\"2\"}")
                + GameAds.deliver(host, OFFERWALL + "hasAnyOfferwall")
                + GameAds.deliver(host, OFFERWALL + "showAnyOfferwallAvailable");
        assertTrue(out, out.contains("\"userFlowForOfferwall\":\"2\"} -> success true\n"));
        assertTrue(out, out.contains("js   admonOfferwallObj.updateOfferwallSurfacingOptsFlow(\"{\\\"userFlow\\\":2}\");"));
        assertTrue(out, out.contains("hasAnyOfferwall -> true\n"));
        // indexOf gives -1 when a line is missing. So view >= 0 proves the view was reported, and
        // close > view proves the close came after it.
        int view = out.indexOf("ad_tracking_offerwall:offerwall:view:0@0@");
        int close = out.indexOf("ad_tracking_offerwall:offerwall:close:0@0@");
        assertTrue(out, view >= 0 && close > view);
    }
}
