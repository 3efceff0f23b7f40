/*
 * Drives the Odeeo audio-ad flow through the host's text commands. The first test walks
 * availability before eligibility, after the SDK starts and after a play. It also checks the view
 * and close callbacks, their order, and the revenue message sent to Flutter. The second test runs
 * under its own instrumented package and checks that a mediation status without "sis" still makes
 * an ad available. Both tests gather the repeated isAdAvailable answers with replies, in the order
 * they were delivered.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game asks for an Odeeo audio ad: it becomes available, plays, and the game hears of the view, the close and the revenue. */
@RunWith(RobolectricTestRunner.class)
public class AudioAdTest {

    @Test
    public void eligibleUserGetsAnAudioAdPlayedAndReported() throws Exception {
        AppHost host = new AppHost();
        host.start();
        // Every test first marks the JS side's init as complete and grants consents before any
        // audio call, so later calls are handled rather than ignored.
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver("dart mediation {\"a\":\"grantAllConsents\"}");
        // The first isAdAvailable is asked before the user is eligible, which gives the first
        // expected "success false".
        host.deliver("dart audioAds {\"methodName\":\"isAdAvailable\"}");
        host.deliver("dart audioAds {\"methodName\":\"updateOdeeoAdsEligibilityNative\",\"isEligible\":\"true\",\"uiVariant\":\"1\"}");
        host.deliver("dart audioAds {\"methodName\":\"sendNoMediationStatus\"}");
        host.deliver("dart audioAds {\"methodName\":\"isAdAvailable\"}");
        // Asks the same question through the JS entry point; its reply line must read "true" once
        // the SDK is up.
        host.deliver("js in.mellavo.admon.src.audio.AudioAdHandler isAdAvailableNative");
        host.deliver("dart audioAds {\"methodName\":\"showAd\",\"screenName\":\"home\",\"puzzleNum\":\"12\",\"uiSwitch\":\"1\"}");
        host.deliver("dart audioAds {\"methodName\":\"isAdAvailable\"}");

        String out = host.output();
        // Before the user is eligible there is no ad, after the SDK starts there is one, once played it is gone.
        assertArrayEquals(out, new String[] {"success false", "success true", "success false"},
                replies(out, "dart audioAds {\"methodName\":\"isAdAvailable\"} -> "));
        assertTrue(out, out.contains("AudioAdHandler isAdAvailableNative -> true\n"));

        // Cutting the output at the showAd call keeps the view, close and revenue checks to what
        // happened after the show.
        String show = out.substring(out.indexOf("\"methodName\":\"showAd\""));
        assertTrue(out, show.contains("js   audioAdsObj.handleAfterAudioAdView(\"\");"));
        assertTrue(out, show.contains("js   audioAdsObj.handleAfterAudioAdClose(\"\");"));
        assertTrue(out, show.indexOf("handleAfterAudioAdView") < show.indexOf("handleAfterAudioAdClose"));
        assertTrue(out, show.contains("dart main in.mellavo.flutter.message: {\"route\":\"mediation\",\"action\":\"onImpressionReceived\","
                + "\"impressionInfo\":\"{\\\"placementType\\\":\\\"odeeo\\\",\\\"revenue\\\":0}\"}"));
    }

    @Test
    @Config(instrumentedPackages = "in.mellavo.admon.sandbox.audionosis") // statics of its own: no earlier audio state
    public void mediationStatusWithoutInitSwitchesStartsOdeeo() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver("dart mediation {\"a\":\"grantAllConsents\"}");
        host.deliver("dart audioAds {\"methodName\":\"updateOdeeoAdsEligibilityNative\",\"isEligible\":\"true\",\"uiVariant\":\"1\"}");
        // Mediation on, but Dart sent no "sis": Odeeo alone is started, as with mediation off.
        host.deliver("dart audioAds {\"methodName\":\"updateMediationStatus\",\"scl\":\"0\",\"mca\":\"0\",\"mls\":\"1\"}");
        host.deliver("dart audioAds {\"methodName\":\"isAdAvailable\"}");

        String out = host.output();
        // A single-element array: only one isAdAvailable was delivered, after the mediation
        // status, and it must already find an ad.
        assertArrayEquals(out, new String[] {"success true"}, replies(out, "dart audioAds {\"methodName\":\"isAdAvailable\"} -> "));
    }

    /** The replies to the calls whose output heading starts with the given text, in order. */
    private static String[] replies(String out, String heading) {
        StringBuilder found = new StringBuilder();
        for (String line : out.split("\n")) {
            // Heading lines in the host output start with "== " followed by the delivered command
            // and " -> ".
            if (line.startsWith("== " + heading)) {
                // Skips "== " (3 chars) and the heading. So "== dart audioAds {...} -> success
                // true" gives "success true".
                found.append(line.substring(3 + heading.length())).append('\n');
            }
        }
        // With no match the builder is empty and split returns one empty string. A missing reply
        // therefore fails the array comparison instead of giving an empty array.
        return found.toString().split("\n");
    }
}
