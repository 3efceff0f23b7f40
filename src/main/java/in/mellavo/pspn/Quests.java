/*
 * Keeps one cached Quests object built from two JSON blobs in local storage: the daily quest notif
 * data and the quest data. get() needs setContext first and reloads both blobs on every call.
 * saveNotifData writes the notif blob and also patches the cached object, so readers see the new
 * values without a reload.
 */
package in.mellavo.pspn;

import android.content.Context;

import in.mellavo.PSPNGameSpecific;

import org.json.JSONObject;

/**
 * The cross-promotion quest state that the notifications need. The quest data (QUESTS_DATA) is
 * saved by the quest module; the daily quest notif data (QUESTS_NOTIF_DATA) by saveNotifData.
 */
public class Quests {
    /**
     * The shared instance is created on the first get() and is never replaced afterwards.
     */
    private static Quests quests;
    /**
     * Only checked for null in get(); load reads storage through PSPNGameSpecific, not through
     * this context.
     */
    private static Context context;

    // from the daily quest notif data
    private int dailyQuestUnlockTime = 0;
    private boolean shouldShowDailyQuestNotif = false;
    private boolean isDailyQuestCompleted = false;

    // from the quest data: at most this many xpromo notifs a day, whether they also count against
    // the global notif cap, and the notif text of each xpromo notif type
    private int xpromoNotifCap = 1;
    /**
     * These defaults hold until stored quest data has the keys; with no quest data at all, the cap
     * stays 1 and the global cap is obeyed.
     */
    private boolean shouldObeyGlobalNotifCap = true;
    /**
     * Replaced whole, never merged, when stored data has an xpromoNotifStrings object.
     */
    private JSONObject xpromoNotifStrings = new JSONObject();

    private Quests() {
    }

    /**
     * setContext must be called first. Every call reloads from storage.
     */
    public static Quests get() throws Exception {
        // This is a plain checked Exception, so every caller must catch or declare it.
        if (context == null) {
            throw new Exception("Quests context must be initialized before asking for quests object.");
        }
        if (quests == null) {
            quests = new Quests();
        }
        // The load runs even on an existing instance, so data saved by the quest module since the
        // last call is picked up.
        quests.load();
        return quests;
    }

    public static void setContext(Context context) {
        Quests.context = context;
    }

    /**
     * Saves the daily quest state sent by the quest module: when the next daily quest unlocks,
     * whether its notif should be shown and whether today's quest is done.
     */
    public static void saveNotifData(int dailyQuestUnlockTime, boolean shouldShowDailyQuestNotif, boolean isDailyQuestCompleted) {
        JSONObject json = new JSONObject();
        try {
            json.put("dailyQuestUnlockTime", dailyQuestUnlockTime);
            json.put("shouldShowDailyQuestNotif", shouldShowDailyQuestNotif);
            json.put("isDailyQuestCompleted", isDailyQuestCompleted);
        } catch (Exception e) {
            // If building the JSON fails, nothing is stored and the cached object keeps its old
            // values.
            PSPNGameSpecific.logException(e);
            return;
        }
        PSPNGameSpecific.saveToLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA, json.toString());
        // When no object exists yet there is nothing to patch; the first get() reads the saved
        // blob instead.
        if (quests != null) {
            quests.dailyQuestUnlockTime = dailyQuestUnlockTime;
            quests.shouldShowDailyQuestNotif = shouldShowDailyQuestNotif;
            quests.isDailyQuestCompleted = isDailyQuestCompleted;
        }
    }

    /**
     * Each key is optional; a missing key or file keeps the earlier value.
     */
    private void load() {
        try {
            // Stored text that doesn't parse makes the constructor throw, which skips the whole
            // block, so all three fields keep their values.
            JSONObject notifData = new JSONObject(PSPNGameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA));
            // The fallback is the current value, so a missing key changes nothing; a blob holding
            // only isDailyQuestCompleted leaves the unlock time as it was.
            dailyQuestUnlockTime = notifData.optInt("dailyQuestUnlockTime", dailyQuestUnlockTime);
            shouldShowDailyQuestNotif = notifData.optBoolean("shouldShowDailyQuestNotif", shouldShowDailyQuestNotif);
            isDailyQuestCompleted = notifData.optBoolean("isDailyQuestCompleted", isDailyQuestCompleted);
        } catch (Exception e) {
            // no daily quest notif data saved yet
        }
        try {
            // This blob is parsed in its own try, so a bad quest blob doesn't stop the notif
            // fields from loading.
            JSONObject questData = new JSONObject(PSPNGameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_DATA));
            xpromoNotifCap = questData.optInt("xpromoNotifCap", xpromoNotifCap);
            shouldObeyGlobalNotifCap = questData.optBoolean("shouldObeyGlobalNotifCap", shouldObeyGlobalNotifCap);
            JSONObject strings = questData.optJSONObject("xpromoNotifStrings");
            if (strings != null) {
                xpromoNotifStrings = strings;
            }
        } catch (Exception e) {
            // no quest data saved yet
        }
    }

    public int getXpromoNotifCap() {
        return xpromoNotifCap;
    }

    public boolean getShouldObeyGlobalNotifCap() {
        return shouldObeyGlobalNotifCap;
    }

    public boolean getShouldShowDailyQuestNotif() {
        return shouldShowDailyQuestNotif;
    }

    public boolean getIsDailyQuestCompleted() {
        return isDailyQuestCompleted;
    }

    /**
     * The notif text for an xpromo notif type, or "" when there is none.
     */
    public String getNotifStringForType(Integer type) {
        // A null type gives an empty string instead of looking up the key "null".
        if (type == null) {
            return "";
        }
        // Keys are the type's decimal text: type 3 looks up "3", and a missing key gives "".
        return xpromoNotifStrings.optString(type.toString(), "");
    }
}
