/*
 * Checks that the app starts through AppHost as it would on a device, then sends scripted messages
 * from both the JS and Dart sides and asserts on the accumulated output text, which records each
 * request with its answer and any calls the app makes back.
 */
package in.mellavo.start;

import static org.junit.Assert.assertTrue;

import in.mellavo.common.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it and answers the engines as the start command does. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndAnswersTheEngines() throws Exception {
        AppHost host = new AppHost();
        host.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // PSUtil.init's delayed step set up the Flutter bridge, which sent the config to Dart.
        assertTrue(host.output(), host.output().contains("in.mellavo.flutter.message: {\"route\":\"config\",\"g\":\"41\""));
        // It carries the device's id.
        assertTrue(host.output(), host.output().matches("(?s).*\"bv\":\"18\",\"di\":\"[0-9a-f]{16}\"}\n.*"));

        // Each delivered line names the engine, a target and its arguments; all answers append to
        // the same output, so the checks below read it once after every line is sent.
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver("dart psutil {\"a\":\"getOsVersion\"}");
        host.deliver("dart riverRace {\"a\":\"closeRiverRace\",\"raceStatus\":\"won\"}");
        // An unknown method is expected to answer notImplemented, as checked below.
        host.deliver("dart noSuchMethod");
        host.deliver("dart getBatteryLevel");
        host.deliver("dart contacts \"{\\\"friends\\\":[]}\"");
        host.deliver("js in.mellavo.crux.psProfiler.PsProfilerBridge getMemoryInfo");
        host.deliver("dart launchUrl {\"url\":\"https://example.org/help\"}");

        // Output is read once here after all deliveries; the checks use contains, or matches with
        // (?s), because the text spans many lines.
        String out = host.output();
        assertTrue(out, out.contains("-> success 15\n"));
        assertTrue(out, out.contains("js   riverRaceObj.riverRaceCloseCallBack(\"{\\\"raceStatus\\\":\\\"won\\\"}\");"));
        assertTrue(out, out.contains("dart noSuchMethod -> notImplemented"));
        assertTrue(out, out.contains("dart getBatteryLevel -> success 80\n"));
        // Dart's JSON string reaches the game as it is.
        assertTrue(out, out.contains("js   psContactsObj.updateFriendsMap(\"{\\\"friends\\\":[]}\");"));
        // The profiler reports the memory the device gives for the app's process and its own.
        assertTrue(out, out.matches("(?s).*getMemoryInfo -> \\{\"d\":\\{\"usedMemory\":[1-9]\\d*,\"freeMemory\":[1-9]\\d*,"
                + "\"extraInfo\":\"[1-9]\\d*_[1-9]\\d*_[1-9]\\d*\"},\"s\":true}\n.*"));
        // A link opens in the device's browser, and the game leaves.
        assertTrue(out, out.contains("activity com.android.browser.BrowserActivity of com.android.browser started\n"));
    }
}
