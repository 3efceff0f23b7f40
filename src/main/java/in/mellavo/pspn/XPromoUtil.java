/*
 * Shares this game's progress with the other network games through a per-game SQLite row, and
 * collects the rows of the installed games for the quest module. setActivity must run first: it
 * builds the DBHelper that writes go through, and the reads need the activity to open other apps'
 * databases. Before that, both calls return without doing anything.
 */
package in.mellavo.pspn;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

/**
 * Data shared between the network's games. Each game keeps its own row, under its game id, in its
 * PSShareData.db (DBHelper).
 */
public class XPromoUtil {

    private static AppActivity activity;
    private static DBHelper dbHelper;

    public static void setActivity(AppActivity activity) {
        XPromoUtil.activity = activity;
        // A new DBHelper is made on each call, replacing the previous one.
        dbHelper = new DBHelper(activity);
    }

    /**
     * Saves this game's shared data and cross-game progress, stamped with the server time.
     */
    public static void shareDataBetweenGames(String allGamesData, String crossGameProgress) {
        // Before setActivity the data is dropped without an error.
        if (dbHelper == null) {
            return;
        }
        dbHelper.insertContact(allGamesData, PSPNGameSpecific.getCurrentServerTime(), crossGameProgress);
    }

    /**
     * bundleIds and gameIds are parallel comma-separated lists. Reads the shared row of each listed
     * game that is installed and readable (this game's own row included) and sends them to the
     * quest module as {gameId: {allGamesData, lastUpdate, crossGameProgress}}.
     */
    public static void gettingSharedData(String bundleIds, String gameIds) {
        if (activity == null || bundleIds == null || gameIds == null) {
            return;
        }
        // The limit -1 keeps empty entries, so both arrays keep their positions; bundles "a,,b"
        // with ids "1,2,3" skip index 1 and still pair b with 3.
        String[] bundles = bundleIds.split(",", -1);
        String[] games = gameIds.split(",", -1);
        JSONObject sharedData = new JSONObject();
        // When the lists differ in length, entries past the end of the shorter one are ignored.
        for (int i = 0; i < bundles.length && i < games.length; i++) {
            String bundleId = bundles[i].trim();
            String gameId = games[i].trim();
            if (bundleId.isEmpty() || gameId.isEmpty() || !PSUtil.isAppInstalled(bundleId)) {
                continue;
            }
            try {
                // A non-numeric id makes parseInt throw, so that pair is dropped by the catch
                // below, just like an unreadable database.
                JSONObject row = readSharedRow(bundleId, Integer.parseInt(gameId));
                if (row != null) {
                    // The key is the id text after trimming, so " 7" is stored under "7".
                    sharedData.put(gameId, row);
                }
            } catch (Exception e) {
                // that game's data can't be read: it is left out
            }
        }
        JSONObject message = new JSONObject();
        try {
            message.put("route", "pspn");
            message.put("controller", "xpromo");
            message.put("action", "sharedData");
            message.put("data", sharedData);
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
            return;
        }
        // The message is sent even when no game matched, with an empty data object.
        PSPNGameSpecific.sendDataToFlutterModule(message.toString(), false, true);
    }

    // Opens the game's database read-only; this game's own through its DBHelper.
    private static JSONObject readSharedRow(String bundleId, int gameId) throws Exception {
        SQLiteDatabase db;
        boolean ownDb = bundleId.equals(activity.getPackageName());
        if (ownDb) {
            db = dbHelper.getReadableDatabase();
        } else {
            // createPackageContext throws when the package can't be found, and the caller's catch
            // then leaves that game out.
            Context gameContext = activity.createPackageContext(bundleId, 0);
            File dbFile = gameContext.getDatabasePath(DBHelper.DATABASE_NAME);
            // A game that never wrote shared data has no database file, and its row is simply
            // omitted.
            if (!dbFile.exists()) {
                return null;
            }
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        // The cursor is closed by try-with-resources; the finally block only decides whether to
        // close the database.
        try (Cursor cursor = db.query(DBHelper.CONTACTS_TABLE_NAME, null, DBHelper.CONTACTS_COLUMN_ID + " = ?",
                new String[]{Integer.toString(gameId)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            JSONObject row = new JSONObject();
            // getColumnIndexOrThrow turns a missing column into an exception, which drops this
            // game in the caller instead of sending a partial row.
            row.put("allGamesData", cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.CONTACTS_COLUMN_ALL_GAMES_DATA)));
            row.put("lastUpdate", cursor.getLong(cursor.getColumnIndexOrThrow(DBHelper.CONTACTS_COLUMN_LAST_UPDATE)));
            row.put("crossGameProgress", cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.CONTACTS_CROSS_GAME_PROGRESS)));
            return row;
        } finally {
            // The own database stays open for the helper.
            if (!ownDb) {
                db.close();
            }
        }
    }

    /** True when any package of the comma-separated list is installed. */
    public static boolean areAnyOfTheAppsInstalled(String appsList) {
        if (appsList == null) {
            return false;
        }
        // Blank entries are skipped, so "a,,b" checks only a and b, and the first installed
        // package ends the scan.
        for (String packageName : appsList.split(",")) {
            if (!packageName.trim().isEmpty() && PSUtil.isAppInstalled(packageName.trim())) {
                return true;
            }
        }
        return false;
    }
}
