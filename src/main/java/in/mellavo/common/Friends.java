/*
 * Keeps one lazily created instance holding two JSON arrays, playing friends and invitable
 * friends. They are loaded once from friends.json and rewritten on each update. Both update
 * methods follow one path: get the instance, take the response's "data" array, replace the
 * matching list and save both lists together. Any exception is logged rather than thrown,
 * including one from a missing context or a null response.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.GameSpecific;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's Facebook friends who play the game and those who can be invited, kept in local
 * storage between runs.
 */
public class Friends {
    private static final String FRIENDS_FILE = "friends.json";
    private static final String PLAYING_FRIENDS = "playingFriends";
    private static final String INVITABLE_FRIENDS = "invitableFriends";

    private static Friends friends;
    private static Context context;

    private JSONArray playingFriends = new JSONArray();
    private JSONArray invitableFriends = new JSONArray();

    private Friends() {
    }

    /**
     * setContext must be called first. The first call loads the stored lists.
     */
    public static Friends get() throws Exception {
        if (context == null) {
            throw new Exception("Friends context must be initialized before asking for friends object.");
        }
        // Loading happens only when the instance is first created, so later calls return the lists
        // held in memory; a failed first load leaves both lists empty.
        if (friends == null) {
            friends = new Friends();
            friends.load();
        }
        return friends;
    }

    public static void setContext(Context context) {
        Friends.context = context;
    }

    /**
     * Takes the friend list from a Graph API response ({"data": [...]}) and saves it. A response
     * without "data" leaves the stored list as it was.
     */
    public static void updatePlayingFriends(JSONObject response) {
        try {
            Friends f = get();
            // optJSONArray gives null when "data" is absent or is not an array, and in both cases
            // the list stays unchanged.
            JSONArray data = response.optJSONArray("data");
            if (data != null) {
                f.playingFriends = data;
                // save writes both lists, so updating one also rewrites the other with its current
                // contents.
                f.save();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void updateInvitableFriends(JSONObject response) {
        try {
            Friends f = get();
            JSONArray data = response.optJSONArray("data");
            if (data != null) {
                f.invitableFriends = data;
                f.save();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    private boolean load() {
        try {
            JSONObject json = new JSONObject(GameSpecific.loadFromLocalStorage(FRIENDS_FILE));
            // A stored file missing either key leaves that list as it was, which is empty on the
            // first load.
            if (json.has(PLAYING_FRIENDS)) {
                playingFriends = json.getJSONArray(PLAYING_FRIENDS);
            }
            if (json.has(INVITABLE_FRIENDS)) {
                invitableFriends = json.getJSONArray(INVITABLE_FRIENDS);
            }
            return true;
        } catch (Exception e) {
            // no friends saved yet
            return false;
        }
    }

    private boolean save() {
        JSONObject json = new JSONObject();
        try {
            json.put(PLAYING_FRIENDS, playingFriends);
            json.put(INVITABLE_FRIENDS, invitableFriends);
        } catch (Exception e) {
            return false;
        }
        return GameSpecific.saveToLocalStorage(FRIENDS_FILE, json.toString());
    }
}
