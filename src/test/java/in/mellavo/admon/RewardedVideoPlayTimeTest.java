/*
 * Uses the max.playtime property to fix how long MAX reports each rewarded video as playing, then
 * shows two videos. The first lasts 5 s and is followed by a 5 s wait, so it must be rewarded and
 * not closed early; the second lasts 0 s and must be tracked as completed, then closed without a
 * reward.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A rewarded video earns its reward when watched for its play time (5 s here), not when it closes at once. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.playtime")
public class RewardedVideoPlayTimeTest {

    private static final String SHOW = GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]";

    /**
     * Clears the property even after a failure, so no other test runs with a fixed play time.
     */
    @After
    public void clearPlayTime() {
        System.clearProperty("max.playtime");
    }

    @Test
    public void rewardOnlyForAVideoWatchedFiveSeconds() throws Exception {
        System.setProperty("max.playtime", "5");
        AppHost host = GameAds.startMediation();
        GameAds.loadAds(host);

        // The wait 5 line moves the wall clock through the full play time, which the reward rule
        // reads.
        String watched = GameAds.deliver(host, SHOW) + GameAds.deliver(host, "wait 5");
        assertTrue(watched, GameAds.jsCall(watched, "mediationObj.afterView").contains("\\\"name\\\":\\\"VIDEO_1\\\""));
        assertTrue(watched, watched.contains("js   adsObj.grantVideoReward(\"\");"));
        assertFalse(watched, watched.contains("adsObj.rewardedVideoClosed"));

        // MAX reports the next video completed at once: under 5 s, it closes without a reward.
        System.setProperty("max.playtime", "0");
        String closed = GameAds.deliver(host, SHOW);
        int completed = closed.indexOf("ad_tracking_max:w2e:grant_approved:shop:");
        int close = closed.indexOf("js   adsObj.rewardedVideoClosed(\"\");");
        // The grant_approved tracking for shop comes first and the close after it, yet no reward
        // reaches the game because 0 s is under the 5 s play time.
        assertTrue(closed, completed >= 0 && close > completed);
        assertFalse(closed, closed.contains("adsObj.grantVideoReward"));
    }
}
