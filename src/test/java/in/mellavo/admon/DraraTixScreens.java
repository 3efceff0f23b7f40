/*
 * Drives a rewarded video through the draratix network so a test can reach the Activity that
 * network opens. show records how many JS strings the bridge already holds, sets the waterfall,
 * placement and screen properties, starts mediation and waits until the load line reaches the
 * game. It then asks for the ad and checks the host's top Activity. sentToGame reads only the
 * strings after show's mark, so show must run first; clearSettings undoes the properties between
 * tests.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import in.mellavo.Constants;
import in.mellavo.start.AppHost;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens one of the offer SDK's screens as its stand-in JS core does for a rewarded video the game
 * shows (setting draratix.screen: offer, form or none), for the screens' tests.
 */
final class DraraTixScreens {

    /**
     * System property key naming the MAX waterfall for the first video unit; show points it at the
     * draratix network with the Rewarded placement.
     */
    static final String WATERFALL = "max.waterfall." + Constants.APPLOVIN_MAX_VIDEO_1;
    static final String REWARD = "adsObj.grantVideoReward";
    /**
     * The AppHost of the last show call, kept so tests can deliver further lines to the same app.
     */
    static AppHost host;
    /** The JS strings sent to the game before this test. */
    private static int seen;

    private DraraTixScreens() {
    }

    static void clearSettings() {
        System.clearProperty(WATERFALL);
        System.clearProperty("draratix.placements");
        System.clearProperty("draratix.screen");
    }

    /** Loads the rewarded unit through the offer SDK, shows it and starts the screen the core opens. */
    static <T extends Activity> T show(String screen, Class<T> type) throws Exception {
        // Marks the bridge's current count so sentToGame skips strings left by earlier tests in
        // the same run.
        seen = Cocos2dxJavascriptJavaBridge.getEvaluatedStrings().size();
        System.setProperty(WATERFALL, "draratix:Rewarded");
        System.setProperty("draratix.placements", "Rewarded:rewarded");
        System.setProperty("draratix.screen", screen);
        host = GameAds.startMediation();
        GameAds.loadAds(host);
        String load = ":draratix@0.000000:" + Constants.APPLOVIN_MAX_VIDEO_1 + "@Rewarded@" + WATERFALL;
        // Polls up to 300 rounds, each 20 ms of wall clock and 100 ms of looper time (about 6 s
        // and 30 s in all), and stops early once the load line appears; if it never does, the loop
        // falls through and the assertion below reports the wrong screen.
        for (int i = 0; i < 300 && !sentToGame().contains(load); i++) {
            Thread.sleep(20);
            idle(Duration.ofMillis(100));
        }
        host.deliver(GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        // The host starts the screen the core opened, as Android does.
        Activity top = host.top();
        assertTrue("The core opened no " + type.getSimpleName() + " but " + top, type.isInstance(top));
        return type.cast(top);
    }

    /**
     * Walks the view tree depth first, parent before children, collecting every view of the type;
     * a leaf view yields at most itself.
     */
    static <V> List<V> find(View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static String sentToGame() {
        List<String> sent = Cocos2dxJavascriptJavaBridge.getEvaluatedStrings();
        // With seen at 3 and 5 strings in the list, only the last two are joined, one per line.
        return String.join("\n", sent.subList(seen, sent.size()));
    }
}
