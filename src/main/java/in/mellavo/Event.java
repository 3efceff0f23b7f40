package in.mellavo;

import android.util.Log;

import in.mellavo.common.Controller;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static store for event and leagues leaderboard state, filled from events_leaderboard.json and
 * from server responses.
 */
public class Event {
    private static String dataForSync = "";
    private static String dataForSyncLeagues = "";
    private static int userRank;
    private static int userNewRank;
    private static int userScore;
    private static int eventEndTimestamp;
    private static int eventExpireTimestamp;
    private static boolean isEventRewardClaimed;
    private static boolean isUserPutInLeaderboard;
    private static int tournamentVariant;
    private static int lastScoreUpdate;
    private static boolean treasureHuntEvent;
    private static int userGroupScore;
    private static int currentGroupTarget;
    private static int nextEventStartTime;
    private static int nextEventDuration;
    public static Controller eventController;
    private static HashMap<String, Integer> leaderboardHashMap;
    private static boolean isAllChestClaimed;


    public static String getDataForSync() {
        return dataForSync;
    }
    public static String getDataForSyncLeagues() {
        return dataForSyncLeagues;
    }

    public static int getUserRank() {
        return userRank;
    }

    public static int getUserScore() {
        return userScore;
    }
    public static int getUserNewRank() { return userNewRank; }

    public static int getEventEndTimestamp() {
        return eventEndTimestamp;
    }

    public static int getEventExpireTimestamp() {
        return eventExpireTimestamp;
    }

    public static boolean isEventRewardClaimed() {
        return isEventRewardClaimed;
    }

    public static boolean isUserPutInLeaderboard() {
        return isUserPutInLeaderboard;
    }
    public static boolean isAllChestClaimed() {
        return isAllChestClaimed;
    }

    public static boolean getTreasureHuntEvent() {
        return treasureHuntEvent;
    }

    public static int getUserGroupScore() {
        return userGroupScore;
    }

    public static int getCurrentGroupTarget() {
        return currentGroupTarget;
    }

    public static int getNextEventStartTime() {
        return nextEventStartTime;
    }

    public static int getNextEventDuration() {
        return nextEventDuration;
    }

    public static HashMap<String, Integer> getLeaderboardHashMap() {
        return leaderboardHashMap;
    }

    /**
     * Each key is optional, and a missing key keeps the value from an earlier load. Returns false
     * on any exception, such as no saved file or bad JSON, and fields parsed before the failure
     * stay updated.
     */
    public static boolean load() {
        String data;
        try {
            data = GameSpecific.loadFromLocalStorage("events_leaderboard.json");
            JSONObject eventObj = new JSONObject(data);
            if(eventObj.has("dataForSync")) {
                dataForSync = eventObj.getString("dataForSync");
            }
            if(eventObj.has("dataForSyncLeagues")) {
                dataForSyncLeagues = eventObj.getString("dataForSyncLeagues");
            }
            if(eventObj.has("userRank")) {
                userRank = eventObj.getInt("userRank");
            }
            if(eventObj.has("score")) {
                userScore = eventObj.getInt("score");
            }
            if(eventObj.has("eventEndTimeStamp")) {
                eventEndTimestamp = eventObj.getInt("eventEndTimeStamp");
            }
            if(eventObj.has("eventExpireTimestamp")) {
                eventExpireTimestamp = eventObj.getInt("eventExpireTimestamp");
            }
            if(eventObj.has("eventRewardClaimed")) {
                isEventRewardClaimed = eventObj.getBoolean("eventRewardClaimed");
            }
            if(eventObj.has("userPutInLeaderBoard")) {
                isUserPutInLeaderboard = eventObj.getBoolean("userPutInLeaderBoard");
            }
            if(eventObj.has("tournamentVariant")) {
                tournamentVariant = eventObj.getInt("tournamentVariant");
            }
            if(eventObj.has("lastScoreUpdate")) {
                lastScoreUpdate = eventObj.getInt("lastScoreUpdate");
                // The next event start time and duration are only read when lastScoreUpdate is
                // present.
                if(eventObj.has("nextEventStartTime")) {
                    nextEventStartTime = eventObj.getInt("nextEventStartTime");
                }
                if(eventObj.has("nextEventDuration")) {
                    nextEventDuration = eventObj.getInt("nextEventDuration");
                }
            }
            // isNull is true both for an absent key and for a JSON null, so either case keeps the
            // old value.
            if(!eventObj.isNull("treasureHuntEvent")) {
                treasureHuntEvent = eventObj.getBoolean("treasureHuntEvent");
            }
            if(!eventObj.isNull("currentGroupScore")) {
                userGroupScore = eventObj.getInt("currentGroupScore");
            }
            if(!eventObj.isNull("currentGroupTarget")) {
                currentGroupTarget = eventObj.getInt("currentGroupTarget");
            }
            if(!eventObj.isNull("isAllChestClaimed")) {
                isAllChestClaimed = eventObj.getBoolean("isAllChestClaimed");
            }


            return true;

        } catch (Exception e) {
            // no event data saved yet
        }
        return false;
    }

    public static void refreshLeaderboard() {
        String group, action, dataForActionString;
        HashMap<String, String> params = new HashMap<String, String>();
        String SERVER = Constants.GAME_SERVER;
        // Nothing is sent when the saved event file cannot be read.
        if(!load()) {
            Log.e("crosswordjam2", "event notif log: unable to load file");
            return;
        }
        // Variant 2 selects leagues.
        if(tournamentVariant == 2) {
            dataForActionString = getDataForSyncLeagues();
            SERVER = Util.isStaging() ? "https://staging.api.example/login/rest" : "https://prod.api.example/login/rest";
            group = "leagues";
            action = "refresh";
        } else {
            dataForActionString = getDataForSync();
            SERVER = Util.isStaging() ? Constants.GAME_SERVER_STAGING : Constants.GAME_SERVER;
            group = "events";
            action = "refreshLeaderBoard";
        }

        try {
            JSONObject json = new JSONObject();
            json.put("c", group);
            json.put("a", action);
            // The sync string must hold JSON object text. An empty or malformed string throws, so
            // no request is sent.
            json.put("d", new JSONObject(dataForActionString));
            params.put("data", json.toString());
        } catch (Exception e) {
            Log.e("crosswordjam2", "event notif log: json exception" + e.getMessage());
            return;
        }
        Log.e("crosswordjam2", "event notif log: request sent: " + params.get("data"));
        // Each refresh creates a new Controller and replaces the public eventController.
        eventController = new Controller(SERVER);
        eventController.sendHttpRequest(group, action, params);
    }

    /**
     * Rank is one plus the number of entries with a strictly higher score, so ties never push the
     * user down. For example, with a user score of 50 and entries of 80, 50 and 30, the new rank
     * is 2.
     */
    public static void respHandler(String requestName, JSONObject jsonObject, Boolean status) {
        if(status) {
            int above = 0, below = 0;
            HashMap<String, Integer> leaderboardSnapshot = new HashMap<String, Integer>();
            try {
                String lb = jsonObject.getString("lb");
                JSONArray lbObj = new JSONArray(lb);
                for (int i = 0; i < lbObj.length(); i++) {
                    JSONObject jobj = lbObj.getJSONObject(i);
                    int scoreOfOtherUser = jobj.getInt("Score");
                    String user = jobj.getString("Member");
                    // A repeated Member keeps only its last score in the map, but every entry is
                    // still counted toward the rank.
                    leaderboardSnapshot.put(user, scoreOfOtherUser);
                    if (userScore > scoreOfOtherUser) {
                        below++;
                    } else if (userScore < scoreOfOtherUser) {
                        above++;
                    }
                }
            } catch (Exception e) {
                Log.e("crosswordjam2", "event notif log: exception while parsing the response from server");
                e.printStackTrace();
            }
            // Runs even after a parse exception, so the rank and snapshot then reflect only the
            // entries read before the failure.
            userNewRank = above + 1;
            leaderboardHashMap = leaderboardSnapshot;
            Log.e("crosswordjam2", "event notif log: the new rank after sync is: " +
                    userNewRank + ", old rank is:" + userRank + ", above:" + above + ", below:" + below);
        } else {
            Log.e("crosswordjam2", "event notif log: request failure");
        }
    }
    /**
     * Same ranking as respHandler, but a tie on score is broken by update time ("ua"), and equal
     * times count neither above nor below.
     */
    public static void respHandlerLeagues(String requestName, JSONObject jsonObject, Boolean status) {
        if(status) {
            int above = 0, below = 0, totalScore = 0, lastUpdate;
            HashMap<String, Integer> leaderboardSnapshot = new HashMap<String, Integer>();
            try {
                String lb = jsonObject.getString("lb");
                JSONArray lbObj = new JSONArray(lb);
                for (int i = 0; i < lbObj.length(); i++) {
                    JSONObject jobj = lbObj.getJSONObject(i);
                    int scoreOfOtherUser = jobj.getInt("sc");
                    lastUpdate = jobj.getInt("ua");
                    String user = jobj.getString("uid");
                    leaderboardSnapshot.put(user, scoreOfOtherUser);
                    if (userScore > scoreOfOtherUser) {
                        below++;
                    } else if (userScore < scoreOfOtherUser) {
                        above++;
                    } else {
                        // equal scores: whoever updated earlier ranks higher
                        if(lastScoreUpdate < lastUpdate) below++;
                        else if(lastScoreUpdate > lastUpdate) above++;
                    }
                    // For example, a user with 40 and entries of 40 (ua earlier than the user's)
                    // and 10 gives rank 2 and a group score of 90.
                    totalScore += scoreOfOtherUser;
                }
            } catch (Exception e) {
                Log.e("crosswordjam2", "event notif log: exception while parsing the response from server");
                e.printStackTrace();
            }
            // The user's own score is always added, even when parsing stopped early.
            totalScore += userScore;
            userNewRank = above + 1;
            leaderboardHashMap = leaderboardSnapshot;
            userGroupScore = totalScore;
            Log.e("crosswordjam2", "event notif log: the new rank after sync is: " +
                    userNewRank + ", old rank is:" + userRank + ", above:" + above + ", below:" + below);
        } else {
            Log.e("crosswordjam2", "event notif log: request failure");
        }
    }
}
