/*
 * Shows a rewarded video after a Dart session line sets a CPM floor, then checks that the
 * impression's revenue reaches the JS revenue handler, the Dart impression message and the ILRD
 * tracking line with that ad's placement, unit and group.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;

import in.mellavo.Constants;
import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The revenue MAX pays for a shown ad reaches the game's revenue handling with that ad's values. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.revenue")
public class RevenueTest {

    @Test
    public void paidRevenueOfAShownRewardedVideoReachesJsAndDart() throws Exception {
        AppHost host = GameAds.startMediation();
        // Dart's session data sets a 2.5 CPM floor on VIDEO_1; the ad then earns 2.5 / 1000.
        host.deliver("dart mediation {\"a\":\"sessionData\",\"bannerVariant\":0,\"interstitialVariant\":0,"
                + "\"videoVariant\":0,\"rewardedVideoCPMFloor\":\"2.5\",\"rewardedVideoCPMFloorSwitch\":\"1\"}");
        GameAds.loadAds(host);

        String shown = GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        // The 0.0025 goes to JS with twelve decimals as 0.002500000000, with placement VIDEO_1,
        // format REWARDED and the ad group AppLovin.shop, which carries the shop placement the
        // game asked with.
        assertTrue(shown, shown.contains("js   adjustRevenueObj.calculateAndUpdateAdRevenueFromImpressionMax(\"{"
                + "\\\"networkPlacement\\\":\\\"\\\",\\\"placement\\\":\\\"VIDEO_1\\\",\\\"adUnitId\\\":\\\"" + Constants.APPLOVIN_MAX_VIDEO_1
                + "\\\",\\\"adGroupName\\\":\\\"AppLovin.shop\\\",\\\"revenueDetails\\\":\\\"0.002500000000\\\",\\\"adFormat\\\":\\\"REWARDED\\\"}\");"));
        assertTrue(shown, shown.contains("\"action\":\"onImpressionReceived\""));
        // Dart receives the same revenue as a number, 0.0025, with REWARDED as both placement and
        // source type.
        assertTrue(shown, shown.contains("\\\"placementType\\\":\\\"REWARDED\\\",\\\"sourceType\\\":\\\"REWARDED\\\",\\\"revenue\\\":0.0025"));
        // The tracking key joins placement, unit id and ad group with colons; what follows the
        // group is not matched.
        assertTrue(shown, shown.contains("max_ilrd::VIDEO_1:" + Constants.APPLOVIN_MAX_VIDEO_1 + ":AppLovin.shop:"));
    }
}
