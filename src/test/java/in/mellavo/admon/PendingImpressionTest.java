/*
 * Checks that an interstitial shown after a puzzle clear is stored with its click and that the
 * clear is marked. The test stores a clear, shows the ad, clicks it, lets it play out, reads
 * lifetime impressions and clicks from HistoricClient, then sends a second clear so the list is
 * saved again. The stores live in the admon shared preferences and are written on other threads,
 * so every step waits through await before the next; the click must land before the close that
 * stores the impression.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.applovin.impl.mediation.MediatedAdLoader;

import in.mellavo.admon.features.historicClient.HistoricClient;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.start.AppHost;

import java.util.function.Supplier;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An interstitial after a puzzle clear: its impression is stored at its close with the click made on it, and the clear is marked. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.pending")
public class PendingImpressionTest {

    private static final String PUZZLE_CLEAR = "dart mediation {\"a\":\"onPuzzleClearSendData\","
            + "\"puzzleType\":\"daily\",\"puzzleClearTime\":\"40\",\"puzzleNum\":\"3\"}";

    @Test
    public void interstitialAfterAPuzzleClearIsStoredWithItsClick() throws Exception {
        AppHost host = GameAds.startMediation();
        GameAds.loadAds(host);
        host.deliver(PUZZLE_CLEAR);
        SharedPreferences admon = RuntimeEnvironment.getApplication().getSharedPreferences("admon", Context.MODE_PRIVATE);
        // Any non-null result ends the wait, so the supplier maps a found value to a marker and a
        // missing one to null.
        await(() -> admon.getString("PUZZLE_CLEARS_DATA_STORE", "").contains("daily") ? "" : null);
        host.deliver(GameAds.MEDIATION + "showAnyAdAvailableNative [1,\"level_end\",\"12\"]");

        // The user taps the ad while it plays; the click is counted on the pending impression.
        MediatedAdLoader.clickShownAd();
        // Runs the click's posted callbacks on the main looper so the click reaches the pending
        // impression before it is waited for.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> admon.getString("FULL_SCREEN_IMPRESSION_DATA_STORE", "").contains("\"clicks\":1") ? "" : null);
        // Thirty seconds of looper time let the ad play and close, and the close writes the
        // impression to history.
        GameAds.play(host, 30);

        HistoricClient history = Mediation.getInstance().getFeatureController().getAdsSdk().getHistoricClient();
        // Until the close's write, the lifetime sums read as none (0, 0).
        Pair<Integer, Integer> impsAndClicks = await(() -> {
            Pair<Integer, Integer> sums = history.getLifetimeImpsClickForAdType(1);
            return sums != null && sums.getFirst() > 0 ? sums : null;
        });
        // One impression and one click: the click made during play is kept with the impression
        // stored at close.
        assertEquals(1, (int) impsAndClicks.getFirst());
        assertEquals(1, (int) impsAndClicks.getSecond());

        // The next clear saves the clears: the one before is marked as followed by an interstitial.
        host.deliver(PUZZLE_CLEAR);
        // The stored array holds two clears once its text shows },{ between objects; the whole
        // string is then returned for the check.
        String clears = await(() -> admon.getString("PUZZLE_CLEARS_DATA_STORE", "").contains("},{") ? admon.getString("PUZZLE_CLEARS_DATA_STORE", "") : null);
        assertTrue(clears, clears.endsWith("\"isInterstitialShown\":true}]"));
    }

    /** The app's history is written on its own threads: waits up to 10 s for a value. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // The supplier is evaluated once per try, and its first non-null value is returned
        // unchanged.
        for (int i = 0; i < 1000; i++) {
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("not written within 10 s");
    }
}
