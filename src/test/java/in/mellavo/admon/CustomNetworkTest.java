/*
 * Routes the first line of one video unit's waterfall to the app's own custom network, followed by
 * an AppLovin line. The test checks through the mediation log that MAX initialised the custom
 * adapter for that unit. The load tracking and load status must then show the AppLovin line
 * filling VIDEO_1. A later rewarded show must report VIDEO_1 with that ad unit ID and the
 * "AppLovin.shop" ad group.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;

import in.mellavo.Constants;
import in.mellavo.start.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** MAX hands a waterfall line of the app's own network to its adapter; when it does not fill, the next network does. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.customnetwork")
public class CustomNetworkTest {

    /**
     * The waterfall property is keyed per ad unit by appending the unit ID, so only VIDEO_1's
     * waterfall changes.
     */
    private static final String WATERFALL = "max.waterfall." + Constants.APPLOVIN_MAX_VIDEO_1;

    @After
    public void clearWaterfall() {
        System.clearProperty(WATERFALL);
    }

    @Test
    public void customNetworkLineFailsOverToTheNextNetwork() throws Exception {
        // Two lines separated by a comma; the first names the network and, after the colon, a
        // label that the custom network receives.
        System.setProperty(WATERFALL, "PS Custom Network:ps_2.5_w2e,AppLovin");
        AppHost host = GameAds.startMediation();
        String loaded = GameAds.loadAds(host);

        // MAX created the app's adapter for the first line; with no custom-adapter config (the
        // feature is off in this game) it declines, and the AppLovin line fills.
        boolean adapterAsked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mediation log")) {
            // |= keeps the flag true once any log line matches, so the loop needs no early exit.
            adapterAsked |= item.msg.startsWith("max: customAdapter: initialize: " + Constants.APPLOVIN_MAX_VIDEO_1);
        }
        assertTrue(adapterAsked);
        String id = Constants.APPLOVIN_MAX_VIDEO_1;
        // The tracking line records AppLovin as the filler, with the unit ID and the waterfall
        // property name.
        assertTrue(loaded, loaded.contains("ad_tracking_max:w2e:load::0@0@1:AppLovin@0.000000:" + id + "@@" + WATERFALL + "::"));
        assertTrue(loaded, loaded.contains("adsObj.updatePlacementLoadStatus(\"{\\\"success\\\":true,\\\"adUnitName\\\":\\\"VIDEO_1\\\""));

        String shown = GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        assertTrue(shown, shown.contains("[3,\"shop\",\"\"] -> true\n"));
        assertTrue(shown, shown.contains("\\\"placement\\\":\\\"VIDEO_1\\\",\\\"adUnitId\\\":\\\"" + id
                + "\\\",\\\"adGroupName\\\":\\\"AppLovin.shop\\\""));
    }
}
