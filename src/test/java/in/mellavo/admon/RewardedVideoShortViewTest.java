package in.mellavo.admon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A rewarded video that MAX reports completed after less than 5 s of play closes without a reward. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.shortview")
public class RewardedVideoShortViewTest {

    @Test
    public void completedRewardedVideoUnderFiveSecondsClosesWithoutReward() throws Exception {
        AppHost host = GameAds.startMediation();
        host.deliver(GameAds.MEDIATION + "grantConsents");
        host.deliver(GameAds.MEDIATION + "initMediationSdkDefault");

        // The MAX stand-in plays a video in no time: displayed, rewarded and hidden at once.
        String shown = GameAds.deliver(host, GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        assertTrue(shown, shown.contains("[3,\"shop\",\"\"] -> true\n"));
        assertTrue(shown, GameAds.jsCall(shown, "mediationObj.afterView").contains("\\\"name\\\":\\\"VIDEO_1\\\""));
        int completed = shown.indexOf("ad_tracking_max:w2e:grant_approved:shop:");
        int closed = shown.indexOf("js   adsObj.rewardedVideoClosed(\"\");");
        assertTrue(shown, completed >= 0 && closed > completed);
        assertFalse(shown, shown.contains("adsObj.grantVideoReward"));
    }
}
