/*
 * Runs the app against GameServer and checks that it takes the server's time and leaderboard. The
 * start's resume pings the server and stores its time. Two event states are then saved and
 * refreshed in turn, another player's 80 and then this player's 50, so the server holds and ranks
 * both. GameServer is stopped after each test.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.mellavo.Event;
import in.mellavo.start.AppHost;

import java.time.Instant;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** With the game server answering, the app takes its clock and the event leaderboard it holds. */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {

    @After
    public void stopServer() {
        GameServer.stop();
    }

    @Test
    public void serverTimeAndLeaderboardComeFromTheServer() throws Exception {
        long before = Instant.now().getEpochSecond();
        GameServer.start();
        AppHost host = new AppHost();
        host.start();
        long after = Instant.now().getEpochSecond();
        // The resume's ping stored the server's clock.
        long synced = RuntimeEnvironment.getApplication()
                .getSharedPreferences("in.mellavo.crosswordjam2.serverTimePrefs", 0).getLong("last_synced_server_time", 0);
        // The stored time must lie between the device times read just before and after the start,
        // in whole seconds.
        assertTrue(before + " <= " + synced + " <= " + after, synced >= before && synced <= after);

        // Another player's client posts 80; then this player's event state (score 50) is refreshed.
        host.deliver(save("{\"tournamentVariant\":1,\"score\":80,\"dataForSync\":\"{\\\"Member\\\":\\\"ann\\\",\\\"Score\\\":80}\"}"));
        host.deliver("js in.mellavo.Event refreshLeaderboard");
        host.deliver(save("{\"score\":50,\"userRank\":4,\"dataForSync\":\"{\\\"Member\\\":\\\"me\\\",\\\"Score\\\":50}\"}"));
        host.deliver("js in.mellavo.Event refreshLeaderboard");

        // ann's 80 outranks the player's 50, leaving the player second.
        assertEquals(2, Event.getUserNewRank());
        assertEquals(Map.of("ann", 80, "me", 50), Event.getLeaderboardHashMap());
    }

    /**
     * Builds the host line that saves an event state under events_leaderboard.json, passing key
     * and value as a JSON array.
     */
    private static String save(String eventState) {
        return "js in.mellavo.GameSpecific saveToLocalStorage " + new org.json.JSONArray()
                .put("events_leaderboard.json").put(eventState);
    }
}
