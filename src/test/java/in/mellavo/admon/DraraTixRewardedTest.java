/*
 * Makes MAX hand the first video unit to the draratix adapter and map the adapter's placement to
 * the offer SDK's "rewarded" placement. The test waits until the load tracking for that line
 * reaches the game. It then shows a rewarded video and checks that the grant call is sent after
 * ten seconds. Everything the game receives is read from the strings evaluated through the Cocos
 * JS bridge.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.mellavo.Constants;
import in.mellavo.start.AppHost;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A rewarded unit whose waterfall names draratix: MAX's adapter starts the offer SDK, whose JS core
 * (the stand-in) loads the placement, shows it and rewards the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.src.supplemental")
public class DraraTixRewardedTest {

    /**
     * The waterfall property is keyed by VIDEO_1's unit ID, so only that unit is changed.
     */
    private static final String WATERFALL = "max.waterfall." + Constants.APPLOVIN_MAX_VIDEO_1;

    @After
    public void clearSettings() {
        System.clearProperty(WATERFALL);
        System.clearProperty("draratix.placements");
    }

    private static String sentToGame() {
        // Joins every string evaluated through the JS bridge so far, so a substring check searches
        // all of them.
        return String.join("\n", Cocos2dxJavascriptJavaBridge.getEvaluatedStrings());
    }

    @Test
    public void rewardedVideoIsLoadedShownAndRewardedByTheOfferSdk() throws Exception {
        System.setProperty(WATERFALL, "draratix:Rewarded");
        // "Rewarded:rewarded" maps the waterfall's placement name to the SDK placement loaded for
        // it.
        System.setProperty("draratix.placements", "Rewarded:rewarded");
        AppHost host = GameAds.startMediation();
        GameAds.loadAds(host);
        // The SDK reads its JS core and stored state on background threads.
        String id = Constants.APPLOVIN_MAX_VIDEO_1;
        // The tracking fragment for a draratix fill on VIDEO_1, with the placement and the
        // waterfall property name.
        String load = ":draratix@0.000000:" + id + "@Rewarded@" + WATERFALL;
        // Polls at most 300 times, each time sleeping 20 ms of real time so the background threads
        // run and advancing the main looper by 100 ms. That is about 6 s of real time and 30 s of
        // looper time at most.
        for (int i = 0; i < 300 && !sentToGame().contains(load); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(sentToGame(), sentToGame().contains(load));

        String shown = GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        assertTrue(shown, shown.contains("[3,\"shop\",\"\"] -> true\n"));
        // Ten seconds of main-looper time let the SDK show the placement and report its reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(sentToGame(), sentToGame().contains("adsObj.grantVideoReward"));
    }
}
