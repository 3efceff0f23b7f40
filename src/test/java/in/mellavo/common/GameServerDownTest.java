/*
 * Starts the app with no game server running and drives the server-backed jobs: a leaderboard
 * refresh with event data to sync, then consent and the default ads start, whose file downloads
 * fail. It waits until the force-close download failure is tracked. It then checks that no server
 * time was stored, that the server clock falls back to the device clock, and that the leaderboard
 * holds no rank or board.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.mellavo.Event;
import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With no game server answering, each server-backed job takes its own failure path. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.common.sandbox.serverdown") // fresh statics: no earlier sync
public class GameServerDownTest {

    @Test
    public void eachJobFallsBackWhenTheServerIsDown() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        // The arguments are built as a JSON array of key and value, so the nested event state
        // keeps its escapes.
        host.deliver("js in.mellavo.GameSpecific saveToLocalStorage " + new org.json.JSONArray()
                .put("events_leaderboard.json").put("{\"score\":50,\"dataForSync\":\"{\\\"Member\\\":\\\"me\\\",\\\"Score\\\":50}\"}"));
        host.deliver("js in.mellavo.Event refreshLeaderboard");
        host.deliver("js in.mellavo.admon.src.controller.Mediation grantConsents");
        host.deliver("js in.mellavo.admon.src.controller.Mediation initMediationSdkDefault");
        // The force-close file's download is the last request; its failure is tracked.
        String failed = "trackObj.processNativeTracking(\"ad_tracking_debug:json_download_status:false:::force_close:::\");";
        // Up to 200 rounds of 50 ms sleep, idling the main looper each time, about 10 s.
        for (int i = 0; i < 200 && !host.output().contains(failed); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(host.output(), host.output().contains(failed));

        // No sync is stored, so the server time is the device clock; the leaderboard holds no rank.
        assertEquals(0, RuntimeEnvironment.getApplication()
                .getSharedPreferences("in.mellavo.crosswordjam2.serverTimePrefs", 0).getLong("last_synced_server_time", 0));
        // Allows a difference of one unit between the two reads, taken one after the other.
        assertTrue(Math.abs(PSServerTime.getCurrentTime() - PSUtil.getCurrentTimestamp()) <= 1);
        assertEquals(0, Event.getUserNewRank());
        assertNull(Event.getLeaderboardHashMap());
    }
}
