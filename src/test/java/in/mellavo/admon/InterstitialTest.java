package in.mellavo.admon;

import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An interstitial the game asks for is loaded through MAX, shown, and the game told it was shown and closed. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.interstitial")
public class InterstitialTest {

    private static final String WATERFALL = "max.waterfall.it_v3_0";

    @After
    public void clearWaterfall() {
        System.clearProperty(WATERFALL);
    }

    @Test
    public void interstitialIsShownThenClosedAndReloaded() throws Exception {
        AppHost host = GameAds.startMediation();
        GameAds.loadAds(host);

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
        assertTrue(shown, view >= 0 && close > view && reload > close);
        assertTrue(shown, shown.contains("js   mediationObj.setNotShowAppOpenAd(\"IT\");"));
    }

    @Test
    @Config(instrumentedPackages = "in.mellavo.admon.sandbox.itbackoff") // statics of its own (a name under the class's would fold into it)
    public void unitThatKeepsFailingIsRetriedWithin64SecondsWithTheFloorFixOn() throws Exception {
        System.setProperty(WATERFALL, "PS Custom Network");
        AppHost host = GameAds.startMediation();
        host.deliver("dart mediation {\"a\":\"setITCachingV3Data\","
                + "\"multipleInterstitialsData\":\"{\\\"floorSwitch\\\":\\\"1\\\",\\\"maxInterstitialAdUnits\\\":\\\"1\\\"}\","
                + "\"fsd\":\"{\\\"ffs\\\":\\\"[0]_[[1,1]]_[[1,1]]_[0]_1_25\\\"}\"}");
        host.deliver(GameAds.MEDIATION + "grantConsents");
        host.deliver("dart mediation {\"a\":\"unitsComputed\","
                + "\"adUnits\":\"{\\\"MULTIPLE_INTERSTITIAL\\\":\\\"{\\\\\\\"interstitial_0\\\\\\\":\\\\\\\"it_v3_0\\\\\\\"}\\\"}\"}");
        GameAds.play(host, 130);

        // The V3 unit's 7th failure in one load bucket (at 126 s, its only network declining) is retried 64 s later, not 128 s.
        String next = GameAds.play(host, 64);
        assertTrue(next, next.contains("ad_tracking_max:interstitial:retry::7::it_v3_0@"));
    }
}
