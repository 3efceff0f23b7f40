/*
 * Runs the evtavio audio ad end to end against GameServer and AudioAdServer. Dart lines grant
 * consent and turn audio mediation on, availability is polled, and showAd plays the ad while the
 * test advances the main looper. The server's recorded events and the host's output are then
 * checked. The evtavio.ecpm property and the server are set before AppHost starts and torn down
 * after each test.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtavio.sdk.EvtavioPlugin;

import in.mellavo.start.AppHost;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AudioAdServer;
import standin.GameServer;

/** With audio mediation on, the in-tree audio SDK gets a session and an ad from its server, plays it through and pays. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.evtavio") // its own audio mediation state
public class EvtaVioAudioAdTest {

    /**
     * Runs even when the test fails, so a started server and the eCPM property never carry into
     * later tests in the same JVM.
     */
    @After
    public void stopServer() {
        GameServer.stop();
        System.clearProperty("evtavio.ecpm");
    }

    @Test
    public void audioAdIsFetchedPlayedTrackedAndPaid() throws Exception {
        System.setProperty("evtavio.ecpm", "4");
        GameServer.start();
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver("dart mediation {\"a\":\"grantAllConsents\"}");
        host.deliver("dart audioAds {\"methodName\":\"updateMediationStatus\",\"sis\":\"0_1_0\",\"scl\":\"0\",\"mca\":\"0\",\"mls\":\"1\"}");
        host.deliver("dart audioAds {\"methodName\":\"updateOdeeoAdsEligibilityNative\",\"isEligible\":\"true\",\"uiVariant\":\"1\"}");
        String available = "";
        // Asks up to ten times and stops at the first reply carrying success true, since the SDK
        // fetches its session and ad in the background.
        for (int i = 0; i < 10 && !available.contains("-> success true"); i++) {
            available = GameAds.deliver(host, "dart audioAds {\"methodName\":\"isAdAvailable\"}");
        }
        assertTrue(host.output(), available.contains("-> success true"));
        // An ad unit the SDK does not know is never available.
        assertFalse(EvtavioPlugin.Companion.getInstance().isAdAvailable("skippable_728x90"));

        host.deliver("dart audioAds {\"methodName\":\"showAd\",\"screenName\":\"home\",\"puzzleNum\":\"12\",\"uiSwitch\":\"1\"}");
        // The ad plays in (Robolectric) time while the main looper runs; the SDK turns its CPM of 4000 into an eCPM
        // of 4, which pays 0.004 (as a float).
        for (int i = 0; i < 500 && AudioAdServer.events.stream().noneMatch(e -> e.endsWith("/complete")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A further game line after playback, as play in GameAds uses, so what the ad's end sent
        // back is collected before the output is read.
        host.deliver("dart audioAds {\"methodName\":\"isAdAvailable\"}");

        // Error events are dropped and numbered ids are cut to their prefix, so ad-17 reads as ad
        // and the assertions need not know the server's counters.
        List<String> sent = AudioAdServer.events.stream().filter(e -> !e.startsWith("error"))
                .map(e -> e.replaceAll("(session|ad)-\\d+", "$1")).collect(Collectors.toList());
        // The session and ad requests go out on their own threads, in either order.
        assertEquals(Set.of("session session", "ad ad skippable_320x50", "audio ad.wav"), new HashSet<>(sent.subList(0, 3)));
        // Start, impression and banner may arrive in any order among the rest, so only their
        // presence is checked.
        assertTrue(sent.toString(), sent.containsAll(List.of("pixel ad/start", "pixel ad/impression", "banner ad_320x50.png")));
        // Each progress pixel fires, in order. The SDK may send the first quartile again when the
        // banner's background load lands inside that quartile's window (a slow machine).
        assertEquals(List.of("pixel ad/first_quartile", "pixel ad/midpoint", "pixel ad/third_quartile", "pixel ad/complete"),
                sent.stream().filter(e -> e.matches("pixel ad/(\\w*quartile|midpoint|complete)")).distinct().collect(Collectors.toList()));
        String out = host.output();
        // The after-view callback must reach JS before the close callback.
        assertTrue(out, out.indexOf("js   audioAdsObj.handleAfterAudioAdView(\"\");") < out.indexOf("js   audioAdsObj.handleAfterAudioAdClose(\"\");"));
        // The impression forwarded to Dart carries evtavio as its placement type and the revenue
        // 0.004 printed with eight decimals; only this prefix is matched.
        assertTrue(out, out.contains("dart main in.mellavo.flutter.message: {\"route\":\"mediation\",\"action\":\"onImpressionReceived\","
                + "\"impressionInfo\":\"{\\\"placementType\\\":\\\"evtavio\\\",\\\"revenue\\\":0.00400000"));
    }
}
