/*
 * Starts mediation, loads ads, then follows an interstitial for the level_end placement: it must
 * be available and shown, its after-view callback must name INTERSTITIAL, and the close and a
 * fresh successful load must follow in that order.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An interstitial the game asks for is loaded through MAX, shown, and the game told it was shown and closed. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.interstitial")
public class InterstitialTest {

    @Test
    public void interstitialIsShownThenClosedAndReloaded() throws Exception {
        AppHost host = GameAds.startMediation();
        GameAds.loadAds(host);

        // Thirty seconds of looper time in play let the ad run and close before the output is
        // read.
        String shown = GameAds.deliver(host, GameAds.MEDIATION + "isAnyAdAvailableNative [1,\"level_end\",false]")
                + GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [1,\"level_end\",\"12\"]")
                + GameAds.play(host, 30);
        assertTrue(shown, shown.contains("[1,\"level_end\",false] -> true\n"));
        assertTrue(shown, shown.contains("[1,\"level_end\",\"12\"] -> true\n"));
        String afterView = GameAds.jsCall(shown, "mediationObj.afterView");
        assertTrue(shown, afterView.contains("\\\"name\\\":\\\"INTERSTITIAL\\\""));
        int view = shown.indexOf(afterView);
        int close = shown.indexOf("js   mediationObj.onInterstitialCloseCallback(\"\");");
        int reload = shown.indexOf("adsObj.updatePlacementLoadStatus(\"{\\\"success\\\":true,\\\"adUnitName\\\":\\\"INTERSTITIAL\\\"");
        // view >= 0 proves the after-view call was found; the close must come after it and the
        // reload after the close.
        assertTrue(shown, view >= 0 && close > view && reload > close);
        // The shown interstitial also sends setNotShowAppOpenAd with IT to the game.
        assertTrue(shown, shown.contains("js   mediationObj.setNotShowAppOpenAd(\"IT\");"));
    }
}
