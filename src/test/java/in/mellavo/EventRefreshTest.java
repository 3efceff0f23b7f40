/*
 * Checks the payload a leaderboard refresh sends after the game saves events_leaderboard.json, for
 * tournamentVariant 1 and then 2. The app is started through AppHost, each save is followed at
 * once by Event.refreshLeaderboard, and the sent requests are read back from the app's log tag.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;

import in.mellavo.start.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A leaderboard refresh sends the event state the game saved last, to events or, once switched, to leagues. */
@RunWith(RobolectricTestRunner.class)
public class EventRefreshTest {

    @Test
    public void refreshSendsTheSavedState() throws Exception {
        new AppHost().start();
        GameSpecific.saveToLocalStorage("events_leaderboard.json",
                new JSONObject().put("tournamentVariant", 1).put("dataForSync", "{\"s\":5}").toString());
        // Variant 1 with dataForSync goes to the events channel as refreshLeaderBoard, with its
        // string embedded as the d object.
        Event.refreshLeaderboard();
        GameSpecific.saveToLocalStorage("events_leaderboard.json",
                new JSONObject().put("tournamentVariant", 2).put("dataForSyncLeagues", "{\"l\":6}").toString());
        // Variant 2 reads dataForSyncLeagues instead and goes to leagues as refresh.
        Event.refreshLeaderboard();

        List<String> sent = new ArrayList<>();
        // The logged text after the fixed prefix is the request JSON; the list keeps the order in
        // which the requests were sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("crosswordjam2")) {
            if (item.msg.startsWith("event notif log: request sent: ")) {
                sent.add(item.msg.substring("event notif log: request sent: ".length()));
            }
        }
        assertEquals(List.of("{\"c\":\"events\",\"a\":\"refreshLeaderBoard\",\"d\":{\"s\":5}}",
                "{\"c\":\"leagues\",\"a\":\"refresh\",\"d\":{\"l\":6}}"), sent);
    }
}
