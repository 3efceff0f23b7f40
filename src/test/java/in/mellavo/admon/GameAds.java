/*
 * Puts the app through the game's side of ad start-up and captures what it answers. startMediation
 * builds an AppHost, finishes JS init, calls initMediation and blocks until the ads SDK reports
 * itself initialized; loadAds then grants consent and requests the ads. deliver, play and jsCall
 * slice the host's growing output, so each test reads only the reply to its own lines.
 * storedByEarlierSession must run before startMediation for the start to see the stored items.
 */
package in.mellavo.admon;

import in.mellavo.GameSpecific;
import in.mellavo.start.AppHost;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's side of the ad start-up on the app as AppHost starts it: what an earlier
 * session left in local storage, then the JS calls the game makes after its own init.
 */
final class GameAds {

    /**
     * Prefix of a host line that calls a static method of the Mediation controller; the method
     * name and an optional JSON argument array follow.
     */
    static final String MEDIATION = "js in.mellavo.admon.src.controller.Mediation ";

    private GameAds() {
    }

    /** Stores a local-storage item (experiments.json, runtime_config.json) before the app starts. */
    static void storedByEarlierSession(String key, String json) {
        // Local storage is set up on the Robolectric application before anything is saved into it.
        GameSpecific.initLocalStorage(RuntimeEnvironment.getApplication());
        GameSpecific.saveToLocalStorage(key, json);
    }

    /** Starts the app, finishes the game's JS init and starts the ad mediation (MAX init). */
    static AppHost startMediation() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver(MEDIATION + "initMediation");
        awaitAdsSdkStart();
        return host;
    }

    /**
     * Gives consent and has the game ask for its ads, then lets a moment pass on the wall clock
     * with the main looper running, so the SDK's background steps and their answers interleave;
     * returns what the app sent back.
     */
    static String loadAds(AppHost host) throws Exception {
        host.deliver(MEDIATION + "grantConsents");
        // The wait 2 line lets two seconds pass so the SDK's background loads can answer; both
        // replies are returned joined.
        return deliver(host, MEDIATION + "initMediationSdkDefault") + deliver(host, "wait 2");
    }

    /**
     * Lets the full-screen ad on screen play for the given seconds on the main looper (the host's
     * wait line moves the wall clock too, for a rule that reads it); returns what the app sent
     * back meanwhile (the host collects it at a pure game call that follows).
     */
    static String play(AppHost host, int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return deliver(host, "js in.mellavo.common.PSUtil getOsCode");
    }

    /** Delivers one line and returns only what the app sent back for it. */
    static String deliver(AppHost host, String line) throws Exception {
        // Relies on output only growing: everything before the mark came from earlier lines, and
        // the substring after it is this line's reply.
        int seen = host.output().length();
        host.deliver(line);
        return host.output().substring(seen);
    }

    /** The first JS call to the given game function in out, or "" when there is none. */
    static String jsCall(String out, String function) {
        for (String line : out.split("\n")) {
            // Matches the host's echo format, two spaces, js and three spaces before the call, so
            // a mention inside another line's arguments is not taken.
            if (line.startsWith("  js   " + function + "(")) {
                return line;
            }
        }
        return "";
    }

    /**
     * initMediation starts the ads SDK on a background thread; the game meets it seconds later.
     * The tests wait for it here, up to 20 s.
     */
    private static void awaitAdsSdkStart() throws InterruptedException {
        // nanoTime gives a monotonic deadline; polling every 5 ms, the wait ends at the first
        // initialized reading.
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            if (AdmonMediation.Companion.getInstance().getFeatureController().getIsInitialized()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("The ads SDK did not start within 20 s");
    }
}
