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
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.xpromo")
public class CrossPromotionFallbackTest {

    @After
    public void clearWaterfall() {
        System.clearProperty("max.waterfall");
    }

    @Test
    public void unfilledRewardedVideoFallsBackToCrossPromotion() throws Exception {
        // Only the app's own network in every waterfall: without its config it declines, so nothing fills.
        System.setProperty("max.waterfall", "PS Custom Network");
        GameAds.storedByEarlierSession("experiments.json", "{\"admon_limited_ad_types_init\":1}");
        GameAds.storedByEarlierSession("runtime_config.json",
                "{\"rawRuntime\":{\"admon_limited_ad_types_init_var1\":\"1_0_0_1_1_0_30_1\"}}");
        AppHost host = GameAds.startMediation();
        // The game's ads-init-delay allocation starts the cross-promotion module; Dart reports it ready with creatives.
        host.deliver(GameAds.MEDIATION + "hardCodedAllocation [\"{\\\"admon_ads_sdk_init\\\":1}\"]");
        host.deliver(GameAds.MEDIATION + "updateAdsSdkInitDelayParameters [0,\"\",\"\",false]");
        host.deliver("dart PSXpromoAds {\"method\":\"initComplete\"}");
        host.deliver("dart PSXpromoAds {\"method\":\"creativeStatusUpdate\",\"args\":\"{\\\"status\\\":true}\"}");
        host.deliver(GameAds.MEDIATION + "grantConsents");
        String loaded = GameAds.deliver(host, "dart mediation {\"a\":\"unitsComputed\","
                + "\"adUnits\":\"{\\\"INTERSTITIAL\\\":\\\"\\\",\\\"RV_BACKFILL\\\":\\\"\\\"}\"}");
        assertTrue(loaded, loaded.contains("adsObj.updatePlacementLoadStatus(\"{\\\"success\\\":false,\\\"adUnitName\\\":\\\"RV_BACKFILL\\\""));

        String shown = GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        assertTrue(shown, shown.contains("[3,\"shop\",\"\"] -> true\n"));
        assertTrue(shown, shown.contains("dart main in.mellavo.flutter.message: {\"route\":\"PSXpromoAds\",\"action\":\"showPlacement\"}"));
    }
}
