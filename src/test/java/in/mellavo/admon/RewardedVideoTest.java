/*
 * Runs a rewarded video through the limited ad-types phase. The stored experiment and runtime
 * config are written before startMediation so the start reads them. Before consent and a unit
 * list, both availability and show answer false. Once consent is granted and Dart's unitsComputed
 * lists INTERSTITIAL and RV_BACKFILL, the backfill loads, is shown for the shop placement, grants
 * its reward and is requested again.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A rewarded video the game asks for is loaded through MAX, shown, and its reward granted to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.rewarded")
public class RewardedVideoTest {

    @Test
    public void rewardedVideoIsNotAvailableBeforeALoadThenShownAndRewarded() throws Exception {
        // A user in the limited ad-types phase: its units are the ones Dart lists, here the
        // interstitial and the rewarded backfill (an interstitial unit MAX plays in full).
        GameAds.storedByEarlierSession("experiments.json", "{\"admon_limited_ad_types_init\":1}");
        GameAds.storedByEarlierSession("runtime_config.json",
                "{\"rawRuntime\":{\"admon_limited_ad_types_init_var1\":\"1_0_0_1_1_0_30_1\"}}");
        AppHost host = GameAds.startMediation();

        // Nothing has loaded yet, so both the availability check and the show attempt must answer
        // false and no view may be reported.
        String early = GameAds.deliver(host, GameAds.MEDIATION + "isAnyAdAvailableNative [3,\"shop\",true]")
                + GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        assertTrue(early, early.contains("[3,\"shop\",true] -> false\n"));
        assertTrue(early, early.contains("[3,\"shop\",\"\"] -> false\n"));
        assertFalse(early, early.contains("mediationObj.afterView"));

        host.deliver(GameAds.MEDIATION + "grantConsents");
        // The adUnits value is a JSON object encoded as a string inside the Dart message, hence
        // the doubled escapes.
        String loaded = GameAds.deliver(host, "dart mediation {\"a\":\"unitsComputed\","
                + "\"adUnits\":\"{\\\"INTERSTITIAL\\\":\\\"\\\",\\\"RV_BACKFILL\\\":\\\"\\\"}\"}");
        assertTrue(loaded, loaded.contains("adsObj.updatePlacementLoadStatus(\"{\\\"success\\\":true,\\\"adUnitName\\\":\\\"RV_BACKFILL\\\""));

        // Thirty seconds of looper time in play let the backfill run to its end and close.
        String shown = GameAds.deliver(host, GameAds.MEDIATION + "isAnyAdAvailableNative [3,\"shop\",true]")
                + GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]")
                + GameAds.play(host, 30);
        assertTrue(shown, shown.contains("[3,\"shop\",true] -> true\n"));
        assertTrue(shown, shown.contains("[3,\"shop\",\"\"] -> true\n"));
        // The view callback names RV_BACKFILL, so the shop request was served by the backfill
        // unit.
        assertTrue(shown, GameAds.jsCall(shown, "mediationObj.afterView").contains("\\\"name\\\":\\\"RV_BACKFILL\\\""));
        assertTrue(shown, shown.contains("js   adsObj.grantVideoReward(\"\");"));
        assertFalse(shown, shown.contains("adsObj.rewardedVideoClosed"));
        // The unit is requested again once the ad has closed.
        assertTrue(shown, shown.indexOf("ad_tracking_max:w2e:request:shop:2") > shown.indexOf("adsObj.grantVideoReward"));
    }
}
