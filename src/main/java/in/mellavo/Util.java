/*
 * Gathers the static helpers the game shell calls. They evaluate JS in the Cocos2d-x engine, read
 * time and device state, list and write files under the app's files folder, download assets, and
 * schedule the alarms that AlarmReceiver turns into notifications. All of them share the context
 * and activity fields, which must be set through setContext or setActivity first; until then most
 * helpers return early or give empty results. Results from background threads, such as the
 * advertising details and downloads, reach the game through sendJSCallBack, so they are dropped
 * while initJSComplete is false.
 */
package in.mellavo;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers of the game shell: the Cocos2d-x JS bridge, time, device and file helpers, and
 * the local notification alarms. Where PSUtil already does the same thing, the call is handed on
 * to it.
 */
public class Util {

    /**
     * Log tag used by log and printTestingString.
     */
    private static final String TAG = "crosswordjam2";

    /**
     * Set once the game's JS layer has finished its init. Until then sendJSCallBack sends nothing;
     * sendJSCallbackBeforeJSInit is for the calls that must reach the game before that.
     */
    public static boolean initJSComplete = false;

    /** Called by the game's JS (through the engine's bridge) when its init has finished. */
    public static void setInitJSComplete(boolean complete) {
        initJSComplete = complete;
    }

    /**
     * Shared by the file, notif and device helpers. setActivity also sets it, so whichever of
     * setContext and setActivity ran last wins.
     */
    private static Context context;
    /**
     * Used for the GL and UI thread posts in evalJS and keepScreenOn; null until setActivity.
     */
    private static AppActivity activity;
    private static boolean isNotifClicked = false;
    private static boolean pingWorking = false;
    private static long appStartTime = 0;
    /**
     * Maps each load step tag to milliseconds; filled by setLoadTimeTraceTimeStamp.
     */
    private static final Map<String, Long> loadTimeTraceTimestamps = new HashMap<>();

    /** Local times (hour of day) of the daily evening alarms, all before the 23:00 quiet hours. */
    private static final int EARLY_EVENING_HOUR = 18;
    private static final int LATE_EVENING_HOUR = 20;
    private static final int DAY_END_HOUR = 22;

    /*
     * JS bridge
     * */

    /**
     * Calls func(data) in the game's JS, on the GL thread. Returns false, sending nothing, while
     * the JS init is not complete or no game activity is set.
     */
    public static boolean sendJSCallBack(String func, String data) {
        // Dropped calls are not queued; the caller only sees false.
        if (!initJSComplete) {
            return false;
        }
        return evalJS(func, data);
    }

    /**
     * Same as sendJSCallBack without waiting for the JS init, for callbacks the game handles
     * before its init completes.
     */
    public static boolean sendJSCallbackBeforeJSInit(String func, String data) {
        return evalJS(func, data);
    }

    private static boolean evalJS(String func, String data) {
        // The field is copied once, so the null check and the post use the same activity even if
        // setActivity runs in between.
        final AppActivity gameActivity = activity;
        // A null or empty func gives no call to make, so false is returned.
        if (gameActivity == null || func == null || func.isEmpty()) {
            return false;
        }
        // Null data becomes an empty JS string, so the call is func("").
        String text = data == null ? "" : data;
        // PSMiniGames.respHandler doubles every backslash for a JS call that pastes the text as
        // is; this call quotes it, so the doubling is undone first.
        if (func.equals("psMiniGamesObj.respHandler")) {
            text = text.replace("\\\\", "\\");
        }
        // JSONObject.quote makes a valid JS string literal: quotes, backslashes and line breaks
        // in data are escaped.
        final String js = func + "(" + JSONObject.quote(text) + ");";
        // The script runs later on the GL thread, so true means only that the call was posted, not
        // that it ran.
        gameActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(js));
        return true;
    }

    public static void sendJailBreakStatus(Boolean jailbroken) {
        // A missing value counts as not jailbroken.
        sendJSCallBack("gameObj.setJailBreakStatus", (jailbroken != null && jailbroken) ? "1" : "0");
    }

    public static void setFlutterLanguage(String language) {
        LocaleHelper.setFlutterLanguage(language);
    }

    /*
     * Context
     * */
    public static void setContext(Context context_) {
        context = context_;
        // PSUtil keeps its own context, so both are set here.
        PSUtil.setContext(context_);
    }

    public static void setActivity(AppActivity activity_) {
        activity = activity_;
        // An activity is also a context, so this replaces the context field; PSUtil's context is
        // left as it was.
        context = activity_;
    }

    /*
     * Time
     * */

    /** Seconds since the epoch. */
    public static long getCurrentTimestamp() {
        return PSUtil.getCurrentTimestamp();
    }

    public static long getCurrentTimestampMs() {
        return PSUtil.getCurrentTimestampMs();
    }

    public static int getDayOfYear() {
        // Gives 1 to 365, or 366 in a leap year, in the device's default time zone.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static void setAppStartTime() {
        // Uses the same millisecond clock as setLoadTimeTraceTimeStamp, so the two can be
        // subtracted.
        appStartTime = getCurrentTimestampMs();
    }

    /** Keeps the time (ms) at which the named load step was reached; a repeated tag is overwritten. */
    public static void setLoadTimeTraceTimeStamp(String tag) {
        loadTimeTraceTimestamps.put(tag, getCurrentTimestampMs());
    }

    /*
     * Device
     * */
    public static int getVersionCode() {
        return PSUtil.getVersionCode();
    }

    public static String getOsVersion() {
        return PSUtil.getOsVersion();
    }

    public static boolean isAppInstalled(String packageName) {
        return PSUtil.isAppInstalled(packageName);
    }

    public static boolean isOnline() {
        return PSUtil.isOnline();
    }

    public static boolean isTablet() {
        return PSUtil.isTablet();
    }

    /**
     * The ping result is the network state seen now; it is also kept for later reads.
     */
    public static boolean isPingWorking() {
        pingWorking = PSUtil.isOnline();
        return pingWorking;
    }

    /** True when the game data says the game environment is staging. */
    public static boolean isStaging() {
        try {
            // Comparing from the constant also gives false when the env is null; any exception
            // from Game.get also counts as not staging.
            return "staging".equals(Game.get().getGameEnv());
        } catch (Exception e) {
            return false;
        }
    }

    public static void showMessage(String message) {
        PSUtil.showMessage(message);
    }

    /**
     * Keeps the screen on while the game is in front when the game data marks the user as
     * eligible for an always-on screen, and lets it turn off otherwise.
     */
    public static void keepScreenOn() {
        final AppActivity gameActivity = activity;
        if (gameActivity == null) {
            return;
        }
        // Defaults to off, so a failure to read the game data clears the flag.
        boolean alwaysOn = false;
        try {
            alwaysOn = Game.get().getIsEligibleForAlwaysOnScreen();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        final boolean keepOn = alwaysOn;
        // The window is changed on the UI thread that owns it; the on or off choice was made
        // before posting.
        gameActivity.runOnUiThread(() -> {
            if (keepOn) {
                gameActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                gameActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Reads the advertising id and limit-ad-tracking flag on a background thread (the ads
     * identifier library refuses the main thread) and hands them to the game as
     * {"adId":..., "isLat":...}.
     */
    public static void fetchAdvertiserDetails() {
        // The context is read once, so the thread keeps the one seen at call time.
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        new Thread(() -> {
            JSONObject details = new JSONObject();
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                details.put("adId", info.getId() == null ? "" : info.getId());
                details.put("isLat", info.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                // On any failure nothing is sent, so the game gets no callback rather than an
                // empty one.
                return;
            }
            // Runs on the worker thread; if the JS init has not completed, the details are
            // dropped.
            sendJSCallBack("gameObj.setAdvertiserDetails", details.toString());
        }).start();
    }

    /**
     * Asks Firebase Messaging for the current token; the game receives it through
     * GameSpecific.saveUpdatedFirebaseToken, as with a new token.
     */
    public static void getParseId() {
        try {
            // The listener runs when the token task ends; a failed or empty result sends nothing.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    GameSpecific.saveUpdatedFirebaseToken(task.getResult());
                }
            });
        } catch (Exception e) {
            // Only failures thrown while starting the request reach this catch; task failures end
            // in the listener with nothing sent.
            Analytics.logException(e);
        }
    }

    /**
     * Share of the CPU in use between two reads of /proc/stat 360 ms apart, from 0 to 1. Returns 0
     * when /proc/stat cannot be read.
     */
    public static float readCpuUsage() {
        try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {
            // Only the first line is read, the total summed over all cores.
            long[] first = readCpuTimes(reader.readLine());
            // Blocks the calling thread for 360 ms while the counters advance.
            Thread.sleep(360);
            // Rewinding and reading again gives fresh values, because /proc files are generated
            // anew on each read.
            reader.seek(0);
            long[] second = readCpuTimes(reader.readLine());
            long idle = second[0] - first[0];
            long total = second[1] - first[1];
            // A zero delta would divide by zero, so 0 is reported.
            if (total <= 0) {
                return 0f;
            }
            // Example: 400 ticks passed, 300 of them idle, gives (400 - 300) / 400 = 0.25.
            return (float) (total - idle) / total;
        } catch (Exception e) {
            return 0f;
        }
    }

    // "cpu  user nice system idle iowait irq softirq ..." gives {idle, total}.
    private static long[] readCpuTimes(String line) {
        // parts[0] is the "cpu" label, so the sum starts at index 1, and idle is parts[4], after
        // user, nice and system.
        String[] parts = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < parts.length; i++) {
            total += Long.parseLong(parts[i]);
        }
        return new long[]{Long.parseLong(parts[4]), total};
    }

    /*
     * Strings
     * */

    /** "daily_bonus_notif" gives "dailyBonusNotif". */
    public static String fromUnderscoreCaseToCamelCase(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        boolean upperNext = false;
        for (char c : text.toCharArray()) {
            // An underscore only marks the next letter for upper case, and a leading one does not:
            // "_ab_c" gives "abC". A trailing underscore is dropped: "ab_" gives "ab".
            if (c == '_') {
                upperNext = result.length() > 0;
            } else if (upperNext) {
                result.append(Character.toUpperCase(c));
                upperNext = false;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /** "WORD" gives "W,O,R,D". */
    public static String getCommaSeperatedStringCharacters(String word) {
        if (word == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Works per char, so an empty word gives an empty string and no commas.
        for (int i = 0; i < word.length(); i++) {
            if (i > 0) {
                result.append(',');
            }
            result.append(word.charAt(i));
        }
        return result.toString();
    }

    /*
     * Logging
     * */
    public static void log(String message) {
        Log.d(TAG, message);
    }

    /** Logs the locale the current context resolves strings in, to check a language switch. */
    public static void printTestingString() {
        if (context == null) {
            return;
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        Log.d(TAG, "Locale testing: context locale is " + locale);
    }

    /*
     * Files
     * */

    /** Contents of folder/fileName, or null when the file is missing or unreadable. */
    public static String getDataFromFile(String folder, String fileName) {
        if (folder == null || fileName == null) {
            return null;
        }
        File file = new File(folder, fileName);
        // A folder in place of the file gives null, as a missing or unreadable file does.
        if (!file.isFile()) {
            return null;
        }
        StringBuilder data = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with single line breaks, so a final line break is dropped and
                // CRLF becomes LF.
                if (data.length() > 0) {
                    data.append('\n');
                }
                data.append(line);
            }
        } catch (IOException e) {
            return null;
        }
        return data.toString();
    }

    /**
     * Paths, relative to the app's files folder, of every file saved there, as a JSON array.
     */
    public static String getFileList() {
        JSONArray files = new JSONArray();
        if (context == null) {
            return files.toString();
        }
        File root = context.getFilesDir();
        List<File> pending = new ArrayList<>();
        pending.add(root);
        // Walks the tree with an explicit stack instead of recursion; the paths come in listFiles
        // order and are not sorted.
        while (!pending.isEmpty()) {
            File dir = pending.remove(pending.size() - 1);
            File[] children = dir.listFiles();
            if (children == null) {
                // listFiles gives null for a folder it cannot read; such a folder is skipped.
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    pending.add(child);
                } else {
                    // Example: files/levels/a.json is listed as levels/a.json. Folders themselves
                    // are not listed.
                    files.put(root.toURI().relativize(child.toURI()).getPath());
                }
            }
        }
        return files.toString();
    }

    /** Writes the bytes to fileName under the app's files folder, creating missing folders. */
    public static void saveFileAs(String fileName, byte[] fileBytes) {
        if (context == null || fileName == null || fileBytes == null) {
            return;
        }
        // An existing file is overwritten; fileName may hold subfolders, such as a/b.json.
        File file = new File(context.getFilesDir(), fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(fileBytes);
        } catch (IOException e) {
            // A write failure is logged and not reported to the caller.
            Analytics.logException(e);
        }
    }

    /**
     * Downloads url into folder/filename under the app's files folder on a background thread.
     * With a non-empty hash the file's MD5 must match it, or the file is deleted. The game is told
     * the outcome as {"filename", "folder", "group", "status"} with status "success" or "failed".
     */
    public static void downloadFile(final String url, final String filename, final String folder, final String group, final String hash) {
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        new Thread(() -> {
            // A null or empty folder saves straight into the files folder.
            File dir = folder == null || folder.isEmpty() ? ctx.getFilesDir() : new File(ctx.getFilesDir(), folder);
            File target = new File(dir, filename);
            boolean success = false;
            HttpURLConnection connection = null;
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 leaves success false, and no file is written.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // md5Of gives lower-case hex, so the comparison ignores case. With no hash,
                    // any complete download counts as a success.
                    success = hash == null || hash.isEmpty() || hash.equalsIgnoreCase(md5Of(target));
                    if (!success) {
                        target.delete();
                    }
                }
            } catch (Exception e) {
                // Removes a partly written file after a network or disk error.
                target.delete();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // An outcome is built for every attempt, whether it succeeded or not.
            JSONObject result = new JSONObject();
            try {
                result.put("filename", filename);
                result.put("folder", folder);
                result.put("group", group);
                result.put("status", success ? "success" : "failed");
            } catch (Exception e) {
            }
            sendJSCallBack("gameSpecificObj.onFileDownloaded", result.toString());
        }).start();
    }

    /**
     * Reads the file in 8 KB blocks, so a large file is never held whole in memory, and returns 32
     * lower-case hex digits.
     */
    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /*
     * Notifications
     * */

    /**
     * Image notifications decode large bitmaps into custom layouts; on a low-RAM device every
     * notification is sent as plain text instead.
     */
    public static boolean shouldShowOnlyTextNotif() {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not low-RAM.
        return activityManager != null && activityManager.isLowRamDevice();
    }

    public static void setIsNotifClicked(boolean clicked) {
        isNotifClicked = clicked;
    }

    /** Stores in the prefs file prefsName whether the notif named key was triggered or clicked. */
    public static void setNotifTriggeredOrClicked(String prefsName, boolean value, String key, Context context) {
        // apply writes to disk in the background; a later read in the same process already sees
        // the value.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void setEventNotifTriggered(String key, boolean value, Context context) {
        // Event notif flags share the "notification" prefs file with the bonus word flags, so
        // their keys must differ.
        setNotifTriggeredOrClicked("notification", value, key, context);
    }

    public static void setBonusWordNotifTriggered(String key, boolean value, Context context) {
        setNotifTriggeredOrClicked("notification", value, key, context);
    }

    /**
     * Tracks the click on a cross-promotion notif. Its extra "xpromoNotifInfo" is
     * "<type>_<day>_<slot>$<installed>_<gameId>", as AlarmReceiver builds it.
     */
    public static void handleRecievedXpromoNotif(Bundle intextra) {
        String info = intextra.getString("xpromoNotifInfo");
        if (info == null) {
            return;
        }
        // The limit -1 keeps empty parts. Without a '$', the whole text is the notif info and the
        // installed part is empty. Example: "a_1_2$1_5" gives "a_1_2" and "1_5".
        String[] parts = info.split("\\$", -1);
        String notifInfo = parts[0];
        String gameInstalledInfo = parts.length > 1 ? parts[1] : "";
        PSPNGameSpecific.sendXpromoNotifTracking(notifInfo, gameInstalledInfo, 2, 0);
    }

    /**
     * Schedules the local notification alarms that AlarmReceiver handles, each as a broadcast
     * with extra "info" = {"type": n}. Scheduling a type again replaces its earlier alarm.
     * The early evening (32), late evening (33) and day end (34) alarms repeat daily. The D0 (41),
     * daily bonus D0 (42) and welcome gift (30) notifs are one-shot, scheduled only while the game
     * data makes the user eligible and AlarmReceiver has not marked them sent; the rewarded video
     * (35) and pet (45, 47) alarms follow the times in the game data.
     */
    public static void setupDailyAlarm() {
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // One reading of now is used for all the one-shot alarms below.
        long now = getCurrentTimestampMs();

        // The daily alarms are set before the game data is read, so they are kept even when
        // Game.get fails.
        setDailyAlarm(alarmManager, 32, EARLY_EVENING_HOUR);
        setDailyAlarm(alarmManager, 33, LATE_EVENING_HOUR);
        setDailyAlarm(alarmManager, 34, DAY_END_HOUR);

        Game game;
        try {
            game = Game.get();
        } catch (Exception e) {
            Analytics.logException(e);
            // Without game data, none of the one-shot alarms is set.
            return;
        }
        SharedPreferences d0Prefs = context.getSharedPreferences("d0_notif", Context.MODE_PRIVATE);
        // Each run of setupDailyAlarm moves a pending D0 alarm back to now plus the delay, because
        // the type's earlier alarm is replaced.
        if (game.getIsEligibleToShowD0Notif() && !d0Prefs.getBoolean("d0_notif_sent", false)) {
            setOneShotAlarm(alarmManager, 41, now + game.getD0NotifDelayTimeInMs());
        }
        SharedPreferences dbcD0Prefs = context.getSharedPreferences("dbc_d0_notif", Context.MODE_PRIVATE);
        if (game.getIsEligibleToShowDbcD0Notif() && !dbcD0Prefs.getBoolean("dbc_d0_notif_sent", false)) {
            setOneShotAlarm(alarmManager, 42, now + game.getD0NotifDelayTimeInMs());
        }
        SharedPreferences welcomeGiftPrefs = context.getSharedPreferences("welcome_gift_notif", Context.MODE_PRIVATE);
        if (game.getIsEligibleToShowWelcomeGiftNotif() && !welcomeGiftPrefs.getBoolean("welcome_gift_notif_sent", false)) {
            // The welcome gift delay is in minutes: 30 gives 30 * 60000 = 1,800,000 ms from now.
            setOneShotAlarm(alarmManager, 30, now + game.getD0NotifTimeWelcomeGift() * 60000L);
        }
        if (game.getShouldSendRVNotif()) {
            setOneShotAlarm(alarmManager, 35, now + game.getRewardedVideosNotifTimeOffsetInMillis());
        }
        // The pet alarm fires at the absolute end time, and is set only while that time is still
        // ahead.
        if (game.getIsPetActivityRunning() && game.getPetActivityEndTimestampInMs() > now) {
            setOneShotAlarm(alarmManager, 45, game.getPetActivityEndTimestampInMs());
        }
        if (game.getNextEggAvailableTimestampInMs() > now) {
            setOneShotAlarm(alarmManager, 47, game.getNextEggAvailableTimestampInMs());
        }
    }

    private static PendingIntent getAlarmIntent(int type) {
        // Explicit intent to AlarmReceiver, so only that receiver gets the broadcast.
        Intent intent = new Intent(context, AlarmReceiver.class);
        JSONObject info = new JSONObject();
        try {
            info.put("type", type);
        } catch (Exception e) {
        }
        intent.putExtra("info", info.toString());
        // The type is the request code, so each type has one alarm at a time.
        return PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setDailyAlarm(AlarmManager alarmManager, int type, int hourOfDay) {
        Calendar next = Calendar.getInstance();
        // Builds today at hourOfDay:00:00.000 in the default time zone.
        next.set(Calendar.HOUR_OF_DAY, hourOfDay);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already passed, or reached exactly, moves to tomorrow. At 19:30, the 18:00 alarm
        // starts tomorrow and the 20:00 one today.
        if (next.getTimeInMillis() <= getCurrentTimestampMs()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Inexact repeating lets the system shift each delivery to batch alarms, so the hour is a
        // target and not a promise; RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getAlarmIntent(type));
    }

    private static void setOneShotAlarm(AlarmManager alarmManager, int type, long triggerAtMs) {
        // A trigger time already in the past fires at once; set is inexact on current Android, so
        // delivery may come late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMs, getAlarmIntent(type));
    }
}
