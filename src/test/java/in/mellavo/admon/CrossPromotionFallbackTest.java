/*
 * Forces every waterfall to the app's own custom network, which declines, so no MAX network fills
 * a rewarded video. Each test then checks that showing one goes to the cross-promotion module
 * through Flutter. The first test seeds stored experiment and runtime config, starts mediation and
 * reports creatives ready. It then sees the RV_BACKFILL load fail but the show still succeed. The
 * second test holds MAX's start, releases it with a user-triggered availability check, and checks
 * that closing the house ad after 16 s grants the video reward.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A rewarded video that no network fills falls back to the cross-promotion ad once Dart reports its creatives. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionFallbackTest {

    /**
     * The waterfall is a JVM-wide system property; clearing it keeps the next test class from
     * inheriting the no-fill setup.
     */
    @After
    public void clearWaterfall() {
        System.clearProperty("max.waterfall");
    }

    @Test
    @Config(instrumentedPackages = "in.mellavo.admon.sandbox.xpromo")
    public void unfilledRewardedVideoFallsBackToCrossPromotion() throws Exception {
        // Only the app's own network in every waterfall: without its config it declines, so nothing fills.
        System.setProperty("max.waterfall", "PS Custom Network");
        // Both files are written before startMediation so the start reads them as if an earlier
        // session had saved them.
        GameAds.storedByEarlierSession("experiments.json", "{\"admon_limited_ad_types_init\":1}");
        GameAds.storedByEarlierSession("runtime_config.json",
                "{\"rawRuntime\":{\"admon_limited_ad_types_init_var1\":\"1_0_0_1_1_0_30_1\"}}");
        AppHost host = GameAds.startMediation();
        // The game's ads-init-delay allocation starts the cross-promotion module; Dart reports it ready with creatives.
        host.deliver(GameAds.MEDIATION + "hardCodedAllocation [\"{\\\"admon_ads_sdk_init\\\":1}\"]");
        // The first parameter is 0 here and 10 in the second test; the other parameters are left
        // empty and false.
        host.deliver(GameAds.MEDIATION + "updateAdsSdkInitDelayParameters [0,\"\",\"\",false]");
        host.deliver("dart PSXpromoAds {\"method\":\"initComplete\"}");
        // The cross-promotion module counts as usable only after initComplete and a creative
        // status of true; both arrive before consents are granted.
        host.deliver("dart PSXpromoAds {\"method\":\"creativeStatusUpdate\",\"args\":\"{\\\"status\\\":true}\"}");
        host.deliver(GameAds.MEDIATION + "grantConsents");
        String loaded = GameAds.deliver(host, "dart mediation {\"a\":\"unitsComputed\","
                + "\"adUnits\":\"{\\\"INTERSTITIAL\\\":\\\"\\\",\\\"RV_BACKFILL\\\":\\\"\\\"}\"}");
        // Both ad unit IDs are empty, and the RV_BACKFILL load is reported as failed, which is the
        // no-fill case the fallback covers.
        assertTrue(loaded, loaded.contains("adsObj.updatePlacementLoadStatus(\"{\\\"success\\\":false,\\\"adUnitName\\\":\\\"RV_BACKFILL\\\""));

        // Type 3 with screen "shop" is the rewarded-video request also used in the custom-network
        // tests.
        String shown = GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        // The show reports true even though no MAX network filled.
        assertTrue(shown, shown.contains("[3,\"shop\",\"\"] -> true\n"));
        assertTrue(shown, shown.contains("dart main in.mellavo.flutter.message: {\"route\":\"PSXpromoAds\",\"action\":\"showPlacement\"}"));
    }

    @Test
    @Config(instrumentedPackages = "in.mellavo.admon.sandbox.xpromotap") // statics of its own: the ads start is held
    public void rewardedVideoTapShowsHouseAdAndRewardsItsClose() throws Exception {
        // No AppHost helper start here: the host is started by hand so the allocation can arrive
        // before initMediation.
        System.setProperty("max.waterfall", "PS Custom Network");
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        // The ads-init-delay allocation holds MAX's start and loads the house ad through the cross-promotion module.
        host.deliver(GameAds.MEDIATION + "hardCodedAllocation [\"{\\\"admon_ads_sdk_init\\\":1}\"]");
        host.deliver(GameAds.MEDIATION + "initMediation");
        host.deliver(GameAds.MEDIATION + "updateAdsSdkInitDelayParameters [10,\"\",\"\",false]");
        host.deliver("dart PSXpromoAds {\"method\":\"initComplete\"}");
        host.deliver("dart PSXpromoAds {\"method\":\"adLoaded\",\"args\":\"{\\\"creativesDownloaded\\\":\\\"12\\\"}\"}");
        host.deliver("dart PSXpromoAds {\"method\":\"creativeStatusUpdate\",\"args\":\"{\\\"status\\\":true}\"}");
        host.deliver(GameAds.MEDIATION + "grantConsents");

        // The player's tap: the check releases MAX's start, which fills nothing; the show plays the house ad.
        String tap = GameAds.deliver(host, "dart mediation {\"a\":\"isAnyRVPlacementAvailable\",\"isUserTriggered\":\"true\"}")
                + GameAds.deliver(host, "wait 3")
                + GameAds.deliver(host, "dart mediation {\"a\":\"showAnyRVPlacementAvailable\",\"screen\":\"shop\",\"puzzleInfo\":\"\"}");
        assertTrue(tap, tap.contains("\"isUserTriggered\":\"true\"} -> success true\n"));
        assertTrue(tap, tap.contains("\"puzzleInfo\":\"\"} -> success true\n"));
        assertTrue(tap, tap.contains("dart main in.mellavo.flutter.message: {\"route\":\"PSXpromoAds\",\"action\":\"showPlacement\"}"));

        // Flutter shows it; the player watches past the 15 s the reward needs and closes it.
        host.deliver("dart PSXpromoAds {\"method\":\"displaySuccess\",\"args\":\"{\\\"gameId\\\":\\\"12\\\"}\"}");
        // 16 s of host time passes between displaySuccess and the close, past the 15 s the reward
        // needs.
        host.deliver("wait 16");
        String closed = GameAds.deliver(host, "dart PSXpromoAds {\"method\":\"grantVideoReward\",\"args\":\"{\\\"gameId\\\":\\\"12\\\"}\"}");
        assertTrue(closed, closed.contains("js   adsObj.grantVideoReward(\"\");"));
    }
}
