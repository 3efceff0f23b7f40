/*
 * Feeds server replies straight into Controller.processResponse and checks their effect on Event's
 * rank, group score and leaderboard, and on the app's log. The saved event state is loaded first
 * because the league ranking compares against the player's own score and update time. Ignored and
 * failed replies must leave rank and board exactly as they were before the league reply.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import in.mellavo.Event;
import in.mellavo.GameSpecific;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A server reply reaching a Controller goes to the handler its "c" names: events, leagues, mlData; track is ignored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControllerResponseTest {

    @Test
    public void repliesAreRoutedByController() {
        GameSpecific.initLocalStorage(RuntimeEnvironment.getApplication());
        // The player's saved event state: score 50, last scored at 1000, group score 0.
        GameSpecific.saveToLocalStorage("events_leaderboard.json",
                "{\"score\":50,\"lastScoreUpdate\":1000,\"userRank\":4,\"currentGroupScore\":0}");
        // Load must succeed, or the rank and group score below would not include the player.
        assertTrue(Event.load());
        // No response handler is set, so replies go to GameSpecific, as Volley's listener delivers them.
        Controller controller = new Controller("https://prod.api.example/login/rest");

        // Track replies, failed replies and replies without data change nothing.
        int rank = Event.getUserNewRank();
        HashMap<String, Integer> board = Event.getLeaderboardHashMap();
        // A board that would outrank the player, so any effect of the four replies below would
        // show in rank or board.
        String higher = "{\"lb\":[{\"Member\":\"z\",\"Score\":99},{\"uid\":\"z\",\"sc\":99,\"ua\":1}]}";
        controller.processResponse("{\"s\":true,\"c\":\"track\",\"a\":\"sync\",\"d\":" + higher + "}");
        controller.processResponse("{\"s\":false,\"c\":\"events\",\"a\":\"refreshLeaderBoard\",\"d\":" + higher + "}");
        controller.processResponse("{\"s\":true,\"c\":\"events\",\"a\":\"refreshLeaderBoard\"}");
        controller.processResponse("not json");
        assertEquals(rank, Event.getUserNewRank());
        assertEquals(board, Event.getLeaderboardHashMap());

        // Leagues: a tie is won by whoever scored first; the group score adds the player's own.
        controller.processResponse("{\"s\":true,\"c\":\"leagues\",\"a\":\"refresh\",\"d\":{\"lb\":["
                + "{\"uid\":\"w\",\"sc\":50,\"ua\":500},{\"uid\":\"x\",\"sc\":50,\"ua\":2000},"
                + "{\"uid\":\"y\",\"sc\":70,\"ua\":3000},{\"uid\":\"v\",\"sc\":10,\"ua\":10}]}}");
        // Ranked by score, then by earlier update: y 70, w 50 at 500, the player 50 at 1000, x 50
        // at 2000, v 10, which puts the player third.
        assertEquals(3, Event.getUserNewRank());
        // The four board scores plus the player's 50 from the saved state, 230 in all.
        assertEquals(50 + 50 + 70 + 10 + 50, Event.getUserGroupScore());
        // Four entries, one per board member, so the player is not added to the map.
        assertEquals(4, Event.getLeaderboardHashMap().size());

        controller.processResponse("{\"s\":false,\"c\":\"mlData\",\"a\":\"save\",\"d\":{}}");
        controller.processResponse("{\"s\":true,\"c\":\"mlData\",\"a\":\"save\",\"d\":{}}");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("crosswordjam2")) {
            logged.add(item.msg);
        }
        assertEquals(1, logged.stream().filter("ml data log: request failure"::equals).count());
        // The failed events reply sent earlier logs its own failure, once.
        assertEquals(1, logged.stream().filter("event notif log: request failure"::equals).count());
        // The mlData replies leave the league rank where the leagues reply set it.
        assertEquals(3, Event.getUserNewRank());
    }
}
