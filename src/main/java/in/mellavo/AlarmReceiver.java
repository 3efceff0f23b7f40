/*
 * Turns a scheduled alarm into a local notification for the game. onReceive applies the saved
 * language, loads the Game, Quests, Flags and Track singletons and reads the alarm type from the
 * intent's "info" JSON. Outside test mode it drops the alarm between 23:00 and 06:59 or once every
 * puzzle is done; otherwise it dispatches by type to one of the handle methods. Each handler picks
 * a notification kind in the static notifType, fills NotificationParams and
 * GenericImageNotificationParams, often asks setImageNotif for a view type, and calls sendNotif.
 * sendNotif applies the foreground, daily-cap, event and priority checks, builds and posts the
 * notification, and records counts in SharedPreferences and Flags. context and the static game
 * must be set before any handler runs, and exitApp then schedules a process exit two minutes later
 * unless appLive has become true.
 */
package in.mellavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.RemoteViews;
import androidx.core.app.NotificationCompat;
import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.crosswordjam2.R;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoConstants;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the broadcastReceiver for the game's alarms.
 * It sends local notifications as applicable.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Returned as is by getAlarmD0D1NotifCounter; none of the methods here assigns it, and a
     * static int starts at 0.
     */
    public static int ALARM_D0_D1_NOTIF_COUNTER;

    /**
     * Delay in milliseconds (120000, two minutes) before exitApp's timer ends the process;
     * handleEventNotif's 50-second delayed task starts at about the same moment, so it fits inside
     * this window.
     */
    private static final int APP_STOP_INTERVAL = 120000;
    private static final int APP_STOP_INTERVAL_EVENT = 120000;

    /**
     * Notification kind codes held in notifType. They are a separate number space from the alarm
     * types switched on in onReceive: alarm type 41 runs handleD0Notif, while notifType 41 is the
     * daily bonus revamp. Most checks below compare notifType with raw numbers such as 41, 42 or
     * 48 rather than these names, so renumbering a constant does not move those checks.
     */
    private static final int NOTIF_ORDINARY = 0;
    private static final int NOTIF_PUZZLE_PREVIEW = 1;
    private static final int NOTIF_DAILY_BONUS = 2;
    private static final int NOTIF_INVITE_FRIENDS = 3;
    private static final int NOTIF_SPINNER = 4;
    private static final int NOTIF_HINT = 5;
    private static final int NOTIF_COMPASS_HINT = 6;
    private static final int NOTIF_BONUS_WORDS = 7;
    private static final int NOTIF_BONUS_WORDS_FULL = 8;

    private static final int NOTIF_DAILY_QUEST = 9;

    private static final int NOTIF_DAILY_CHALLENGE = 10;
    private static final int NOTIF_DAILY_CHALLENGE_EXPIRY = 11;

    private static final int NOTIF_EVENT_PODIUM = 12;

    private static final int NOTIF_EVENT_CLOSE_PODIUM = 13;

    private static final int NOTIF_EVENT_OVERTAKE = 14;

    private static final int NOTIF_EVENT_CAN_OVERTAKE = 15;

    private static final int NOTIF_EVENT_OVER = 16;

    private static final int NOTIF_EVENT_EXPIRE = 17;

    private static final int NOTIF_DAILY_BONUS_CALENDAR = 18;

    private static final int NOTIF_SCRATCH_CARD =19;

    private static final int NOTIF_EVENT_NOT_INTERACTED = 20;

    private static final int NOTIF_EVENT_CONTINUE = 21;

    private static final int NOTIF_EVENT_ENDING_SOON = 22;

    private static final int NOTIF_XPROMO_NOTIF = 23;

    private static final int NOTIF_LETTER_HUNT_EVENT_START = 24;

    private static final int NOTIF_LETTER_HUNT_EVENT_CONTINUATION = 25;

    private static final int NOTIF_LETTER_HUNT_EVENT_COMPLETION = 26;

    private static final int NOTIF_LETTER_HUNT_EVENT_LOSS_AVERSION = 27;

    private static final int NOTIF_EVENT_CHEST_UNLOCKED = 28;

    private static final int NOTIF_EVENT_CHEST_CLOSE = 29;

    private static final int NOTIF_EVENT_CHEST_HUNT = 30;

    private static final int NOTIF_D0_HELP = 31;

    private static final int NOTIF_D1_HELP = 32;

    private static final int NOTIF_D0_STUCK = 33;

    private static final int NOTIF_D0_CHALLENGE = 34;

    private static final int NOTIF_PIGGY_FULL = 35;

    private static final int NOTIF_PIGGY_ON_STORE = 36;

    private static final int NOTIF_PIGGY_RESET = 37;
    private static final int NOTIF_PIGGY_RESET_2 = 38;

    private static final int NOTIF_JIGSAW_PROGRESS1 = 39;
    private static final int NOTIF_JIGSAW_PROGRESS2 = 40;

    private static final int NOTIF_DAILY_BONUS_REVAMP = 41;

    private static final int NOTIF_REWARDED_VIDEOS = 42;

    private static final int NOTIF_TOTD_STAGE_2 = 43;
    private static final int NOTIF_TOTD_STAGE_3 = 44;

    /**
     * No constant uses 45. As alarm types in onReceive, 45 and 47 select pet notifications, which
     * is unrelated to the kinds named here.
     */
    private static final int NOTIF_WELCOME_GIFT_NOTIF = 46;
    private static final int NOTIF_WELCOME_BACK_GIFT_NOTIF = 47;
    private static final int NOTIF_TRIVIA = 48;


    private static final int NOTIF_RIVER_RACE_FIRST = 49;
    private static final int NOTIF_RIVER_RACE_SECOND = 50;

    private static final int NOTIF_D0_OPTS= 51;
    private static final int NOTIF_PET_ACTIVITY_COMPLETED = 52;
    private static final int NOTIF_PET_ENGAGE = 53;
    private static final int NOTIF_EGG_HATCHED = 54;
    private static final int NOTIF_PUZZLE_CLEAR_STREAK = 55;

    /**
     * Streak levels as handlePuzzleClearStreakNotif reads them with raw numbers: 2 picks the
     * silver word, 3 the gold word, and any other value, including 0 and 1, the bronze word;
     * shouldSetPuzzleClearStreakNotif treats 1 or more as a streak.
     */
    private static final int PCS_STREAK_TYPE_LOCKED = 0;
    private static final int PCS_STREAK_TYPE_BRONZE = 1;
    private static final int PCS_STREAK_TYPE_SILVER = 2;
    private static final int PCS_STREAK_TYPE_GOLD = 3;

    /**
     * If the test player counts as a current player
     */
    public static boolean testCurPlayer = false;
    /**
     * If the app is in test mode
     */
    public static boolean inTestMode;

    /**
     * Starts at NOTIF_PUZZLE_PREVIEW (1). sendNotif sets it to 0 for text and 1 for image or
     * expandable views, then commonNotif and expandableNotif set it back to 0, so after a send it
     * shows which builder ran last. handleNotifTextTesting has a parameter of the same name that
     * hides this field inside that method.
     */
    public static int testNotifType = NOTIF_PUZZLE_PREVIEW;
    /**
     * Test days. -1 means no test override; any other value switches on test mode in onReceive.
     */
    public static int testDays = -1;
    /**
     * Set through setAppPaused; sendNotif holds a notification back only when appLive is true and
     * this is false.
     */
    private static boolean appPaused = false;

    /**
     * Extras of the last notification sent
     */
    public static Bundle lastNotifBundle = null;

    /**
     * Refreshed from game on every received alarm. When not 0, types 37 to 40 can raise the daily
     * limit and the event-time filter in sendNotif is skipped.
     */
    public static int notifOptsVariant;
    public static int notifOptsV2Variant = 0;

    /**
     * These statics are shared by all receiver instances.
     */
    public static boolean isLapserNotif = false;

    /**
     * Type of notif. Static and overwritten by the handlers (handleD0D1Notif on each call), so it
     * holds only the type chosen by the most recent call. A handler that does not assign notifType
     * leaves the value from the previous call.
     */
    public static int notifType;

    /**
     * Set in onReceive from Quests.get(), Flags.get() and Track.get(). If that setup block throws,
     * they keep their null starting values; of the three, only track is checked for null before
     * use.
     */
    private Quests quests = null;
    private Flags flags = null;
    private Track track = null;

    // notification types
    private int type = NOTIF_ORDINARY;

    /**
     * Starts as null, but the handlers dereference it, so it must be assigned before any handler
     * runs.
     */
    private Context context = null;
    /**
     * Static, so it is shared by every receiver instance. It must be set before a handler runs:
     * handlers never check for null on this static field; every method that reads it relies on it
     * already being set.
     */
    private static Game game;
    /**
     * sendNotif fetches its own NotificationManager into a local variable of the same name, which
     * hides this field inside that method.
     */
    public static NotificationManager notificationManager;

    /**
     * Set through setAppLive. exitApp reads it twice, before scheduling and again when the timer
     * fires, so the process survives if it turned true in the two minutes between; sendNotif also
     * reads it to skip notifications.
     */
    private static boolean appLive = false;

    // The request code of the last notification's content intent.
    private static int lastRequestCode = 0;

    /**
     * The notif is shown as text or image.
     * Shared across receiver instances. Every notification builder overwrites it, and
     * getInviteFriendsNotif reads it to choose between text and image.
     */
    public static String textOrImage = "image";
    public String trackday = "";
    /**
     * Set to true at the start of onReceive; until then logCrashlyticsException drops exceptions
     * instead of reporting them.
     */
    private boolean isCrashlyticsInitSuccessful = false;

    /**
     * Notification variant chosen by setUpXpromoNotifType from the alarm's info; 0 means nothing
     * to promote, and handleXpromoNotif returns at once in that case. Instance state, so it lasts
     * only for the alarm being handled.
     */
    private Integer xpromoNotifTypeAndReward = 0;
    /**
     * Built by setUpXpromoNotifType as "<typeAndReward>_<day>_<timeSlot>" and sent with the
     * tracking calls and the click extras; sendNotif empties it after an xpromo notification is
     * posted.
     */
    private String xpromoNotifInfo = "";
    /**
     * Built by setUpXpromoNotifType as "<isInstalled>_<gameId>", where isInstalled is 1 or 0;
     * emptied together with xpromoNotifInfo after a successful xpromo send.
     */
    private String xpromoGameInstalledInfo = "";
    /**
     * Optional fields of the info JSON, read in onReceive and passed to handleNotifTextTesting for
     * alarm type 1000; when absent they stay 0 and -1.
     */
    private int notifTestingType = 0;
    private int notifTestingDay = -1;

    // days after lapsing on which the welcome back texts are used
    private boolean checkAndSetNotifParamsForWelcomeBackGiftNotif(NotificationParams notifParams, int notifDay) {
        // Reports whether notifDay matched a reward day; handleDailyNotif calls this without
        // looking at the result.
        boolean toSet = false;
        int lapserDays = game.getWelcomeBackLapserDays();
        // Reward days come in pairs five days apart, counted from the lapser day: with
        // getWelcomeBackLapserDays() returning 3, the list is 3, 4, 8, 9, 13, 14, 18, 19, 23, 24
        // and 28, eleven days in all.
        int[] reward_days = new int[]{lapserDays, (lapserDays + 1), (lapserDays + 5), (lapserDays + 6), (lapserDays + 10), (lapserDays + 11), (lapserDays + 15), (lapserDays + 16), (lapserDays + 20), (lapserDays + 21), (lapserDays + 25)};
        // Stops at the first match; when no day matches, notifParams is left as the caller built
        // it.
        for (int k = 0; k < reward_days.length; k++) {
            if (notifDay == reward_days[k]) {
                setWelcomeBackTextNotifParams(notifParams);
                toSet = true;
                break;
            }
        }

        return toSet;
    }

    /**
     * Plain text notification. BigTextStyle lets a long message expand, auto-cancel removes it on
     * tap, and only-alert-once keeps an update from sounding again. It sets textOrImage to "text";
     * sendNotif tracks the sent notification after the builder runs, so the sent counter reports
     * this value.
     */
    private Notification commonNotif(PendingIntent thePendingIntent, String appName, String message, Bitmap bmIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
                .setContentTitle(appName)
                .setContentText(message)
                .setContentIntent(thePendingIntent)
                .setLargeIcon(bmIcon)
                .setSmallIcon(R.mipmap.icon_notif)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(message));

        // The channel id is also given to the builder's constructor. On API 26 and later a
        // notification must belong to a channel to be shown, and sendNotif creates that channel
        // before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }
        Notification notification = builder.build();
        textOrImage = "text";
        testNotifType = 0;
        return notification;
    }

    /**
     * useBigText selects BigTextStyle with noteText; otherwise the bitmap decoded from resId is
     * shown as a BigPictureStyle image. sendNotif passes its isXpromoNotif flag as useBigText, so
     * xpromo notifications expand as text and other expandable ones as a picture.
     */
    private Notification expandableNotif(PendingIntent thePendingIntent, String noteTitle, String noteText, Bitmap bmIcon, int resId, boolean useBigText) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
                .setContentTitle(noteTitle)
                .setContentText(noteText)
                .setContentIntent(thePendingIntent)
                .setLargeIcon(bmIcon)
                .setSmallIcon(R.mipmap.icon_notif)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        if (useBigText)
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(noteText));
        else
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }

        Notification notification = builder.build();
        // sendNotif reads this label later for tracking, so an expandable send is counted as
        // "expandable".
        textOrImage = "expandable";
        testNotifType = 0;
        return notification;
    }

    /**
     * Custom two-view notification. The expanded view uses the notif_dailybonus layout with
     * message2, the button text, the preview image and userImage. The collapsed view uses the
     * layout resource passed as type, which is a layout id, not a notification kind. The button in
     * both views fires thePendingIntent.
     */
    private Notification getNotification(PendingIntent thePendingIntent, String noteTitle, String message, String message2, Bitmap bmIcon, Bitmap bmIcon2, String button_text, int pos, int type, Bitmap userImage) {
        RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.notif_dailybonus);
        contentViewBig.setTextViewText(R.id.notif_msg, message2);
        contentViewBig.setTextViewText(R.id.lets_play, button_text);
        contentViewBig.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);
        contentViewBig.setImageViewBitmap(R.id.notif_preview, bmIcon);
        contentViewBig.setImageViewBitmap(R.id.notif_icon, userImage);

        // The collapsed icon prefers bmIcon2 and falls back to bmIcon when bmIcon2 is null.
        Bitmap bmIcon1;
        if (bmIcon2 == null)
            bmIcon1 = bmIcon;
        else
            bmIcon1 = bmIcon2;

        RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), type);
        contentViewSmall.setTextViewText(R.id.notif_msg, message);
        contentViewSmall.setTextViewText(R.id.lets_play, button_text);
        contentViewSmall.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);
        contentViewSmall.setImageViewBitmap(R.id.notif_icon, bmIcon1);

        return imageNotif(thePendingIntent, noteTitle, message, message2, bmIcon, contentViewBig, contentViewSmall);
    }

    /**
     * Compass layout pair: the expanded view shows message and the preview bitmap, the collapsed
     * view shows noteText, and both buttons fire the same intent.
     */
    private Notification getCompassNotif(PendingIntent thePendingIntent, String noteTitle, String noteText, String message, Bitmap bmIcon, String button_text) {
        RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.notif_compass);
        contentViewBig.setTextViewText(R.id.notif_msg, message);
        contentViewBig.setTextViewText(R.id.lets_play, button_text);
        contentViewBig.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);
        contentViewBig.setImageViewBitmap(R.id.notif_preview, bmIcon);

        RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.notif_compass_small);
        contentViewSmall.setTextViewText(R.id.notif_msg, noteText);
        contentViewSmall.setTextViewText(R.id.lets_play, button_text);
        contentViewSmall.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);

        return imageNotif(thePendingIntent, noteTitle, noteText, noteText, bmIcon, contentViewBig, contentViewSmall);
    }

    /**
     * Maps the next daily reward day to three drawable ids for the calendar image notification.
     * Days 1 to 7 get their own art, and any other value, including 0 or 8 and above, reuses the
     * day 7 art. setImageNotif reads the keys notifIconResourceLarge, notifLargeTxtImg and
     * notifSmallTxtImg and casts each to Integer, so the key names here and there must stay the
     * same.
     */
    private HashMap getDailyBonusCalendarImageParams() {
        int rewardDay = game.getNextDailyRewardDay();
        Log.i("Launchapp", "log for image notif: Daily bonus reward day is->" + rewardDay);
        HashMap<String, Integer> imageHashMap = new HashMap<>();

        switch (rewardDay) {
            case 1:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d1);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d1_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d1_small);
                break;
            case 2:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d2);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d2_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d2_small);
                break;
            case 3:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d3);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d3_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d3_small);
                break;
            case 4:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d4);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d4_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d4_small);
                break;
            case 5:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d5);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d5_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d5_small);
                break;
            case 6:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d6);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d6_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d6_small);
                break;
            case 7:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d7);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d7_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d7_small);
                break;
            default:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d7);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d7_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d7_small);
        }
        return imageHashMap;
    }

    /**
     * Picks the daily bonus calendar copy and art for reward day pos. The map holds a String under
     * viewMessage and Integer drawable ids under icon, bg, bigText and smallText, and callers cast
     * each entry to those types. Days 1 to 7 have their own entries; any other day, e.g. 0 or 9,
     * gets the generic message and icon with the day 6 text images.
     */
    private HashMap getDailyBonusCalendarText(int pos) {
        Log.i("Launchapp", "Daily bonus reward day is->" + pos);
        HashMap hashMap = new HashMap();

        switch (pos) {
            case 1:
                hashMap.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day1));
                hashMap.put("icon", R.drawable.notif_dbc_icon_day_01);
                hashMap.put("bg", R.drawable.notif_dbc_bg);
                hashMap.put("bigText", R.drawable.notif_dbc_large_text_day_01);
                hashMap.put("smallText", R.drawable.notif_dbc_small_text_day_01);
                break;
            case 2:
                hashMap.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day2));
                hashMap.put("icon", R.drawable.notif_dbc_icon_day_02);
                hashMap.put("bg", R.drawable.notif_dbc_bg);
                hashMap.put("bigText", R.drawable.notif_dbc_large_text_day_02);
                hashMap.put("smallText", R.drawable.notif_dbc_small_text_day_02);
                break;
            case 3:
                hashMap.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day3));
                hashMap.put("icon", R.drawable.notif_dbc_icon_day_03);
                hashMap.put("bg", R.drawable.notif_dbc_bg);
                hashMap.put("bigText", R.drawable.notif_dbc_large_text_day_03);
                hashMap.put("smallText", R.drawable.notif_dbc_small_text_day_03);
                break;
            case 4:
                hashMap.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day4));
                hashMap.put("icon", R.drawable.notif_dbc_icon_day_04);
                hashMap.put("bg", R.drawable.notif_dbc_bg);
                hashMap.put("bigText", R.drawable.notif_dbc_large_text_day_04);
                hashMap.put("smallText", R.drawable.notif_dbc_small_text_day_04);
                break;
            case 5:
                hashMap.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day5));
                hashMap.put("icon", R.drawable.notif_dbc_icon_day_05);
                hashMap.put("bg", R.drawable.notif_dbc_bg);
                hashMap.put("bigText", R.drawable.notif_dbc_large_text_day_05);
                hashMap.put("smallText", R.drawable.notif_dbc_small_text_day_05);
                break;
            case 6:
                hashMap.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day6));
                hashMap.put("icon", R.drawable.notif_dbc_icon_day_06);
                hashMap.put("bg", R.drawable.notif_dbc_bg);
                hashMap.put("bigText", R.drawable.notif_dbc_large_text_day_06);
                hashMap.put("smallText", R.drawable.notif_dbc_small_text_day_06);
                break;
            case 7:
                hashMap.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day7));
                hashMap.put("icon", R.drawable.notif_dbc_icon_day_07);
                hashMap.put("bg", R.drawable.notif_dbc_bg);
                hashMap.put("bigText", R.drawable.notif_dbc_large_text_day_07);
                hashMap.put("smallText", R.drawable.notif_dbc_small_text_day_07);
                break;
            default:
                hashMap.put("viewMessage", context.getResources().getString(R.string.daily_bonus_generic));
                hashMap.put("icon", R.drawable.notif_dbc_icon_generic);
                hashMap.put("bg", R.drawable.notif_dbc_bg);
                hashMap.put("bigText", R.drawable.notif_dbc_large_text_day_06);
                hashMap.put("smallText", R.drawable.notif_dbc_small_text_day_06);
                break;
        }
        return hashMap;
    }

    /**
     * The expanded view gets only the button text and the preview image, with no message text; the
     * collapsed notif_small view carries the message.
     */
    private Notification getDailyBonusNotif(PendingIntent thePendingIntent, String noteTitle, String message, Bitmap bmIcon, String button_text) {
        RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.notif_dailybonus);
        contentViewBig.setTextViewText(R.id.lets_play, button_text);
        contentViewBig.setImageViewBitmap(R.id.notif_preview, bmIcon);
        contentViewBig.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);

        RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.notif_small);
        contentViewSmall.setTextViewText(R.id.notif_msg, message);
        contentViewSmall.setTextViewText(R.id.lets_play, button_text);
        contentViewSmall.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);

        return imageNotif(thePendingIntent, noteTitle, message, message, bmIcon, contentViewBig, contentViewSmall);
    }

    private boolean getIfEligibleForWelcomeBackGiftNotif() {
        return game.getIsEligibleForWelcomeBackLapserNotif();
    }

    /**
     * Uses the four-friend layout only when exactly four friend bitmaps are given and textOrImage
     * is not "text"; anything else falls back to commonNotif. getNotif sets textOrImage to "text"
     * just before calling this, and sendNotif hands it null friend images, so that call takes the
     * commonNotif branch.
     */
    private Notification getInviteFriendsNotif(PendingIntent thePendingIntent, String noteTitle, String messageNotif, String message2,
                                               Bitmap bmIcon, String button_text, Bitmap[] friendImages) {
        Log.i("AlarmReceiver", "textOrImage is  " + textOrImage);
        if (friendImages == null || friendImages.length != 4 || textOrImage.equals("text")) {
            return commonNotif(thePendingIntent, noteTitle, messageNotif, bmIcon);
        } else {
            RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.notif_invitefriends);
            contentViewBig.setTextViewText(R.id.invite_msg, message2);
            contentViewBig.setTextViewText(R.id.invite, button_text);
            contentViewBig.setOnClickPendingIntent(R.id.invite, thePendingIntent);
            contentViewBig.setImageViewBitmap(R.id.friend_0, friendImages[0]);
            contentViewBig.setImageViewBitmap(R.id.friend_1, friendImages[1]);
            contentViewBig.setImageViewBitmap(R.id.friend_2, friendImages[2]);
            contentViewBig.setImageViewBitmap(R.id.friend_3, friendImages[3]);

            RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.notif_small);
            contentViewSmall.setTextViewText(R.id.notif_msg, messageNotif);
            contentViewSmall.setTextViewText(R.id.lets_play, button_text);
            contentViewSmall.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);
            contentViewSmall.setImageViewBitmap(R.id.notif_icon, friendImages[0]);

            return imageNotif(thePendingIntent, noteTitle, messageNotif, messageNotif, bmIcon, contentViewBig, contentViewSmall);
        }
    }

    /**
     * Packs a cap count (the type parameter, not a notification kind) and a SharedPreferences key
     * into a small JSON object; if a put fails, the error is printed and the object is returned
     * with whatever was added.
     */
    private JSONObject getJsonObjForSeperateNotifCap(int type, String spSentKey) {
        JSONObject json = new JSONObject();
        try {
            json.put("notifCap", type);
            json.put("spSentKey", spSentKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Chooses the text-view builder. When the version code recorded at the last app open differs
     * from the installed one, it returns plain text with message2 and bmIcon2. Otherwise kind 4
     * gets the spinner layout unless text-only mode is on, kind 3 goes through
     * getInviteFriendsNotif, and every other kind falls back to commonNotif with message2 and
     * bmIcon. sendNotif passes its big-view message as message2, the large icon as bmIcon and the
     * small icon as bmIcon2.
     */
    private Notification getNotif(PendingIntent thePendingIntent, String noteTitle, String message, String message2,
                                  Bitmap bmIcon, Bitmap bmIcon2, String button_text, int type, int x, Bitmap[] friendImages, Bitmap userImage) {
        if (game.getAppOpenVersion() != Util.getVersionCode()) {
            return commonNotif(thePendingIntent, noteTitle, message2, bmIcon2);
        } else {
            if (NOTIF_SPINNER == type && !Util.shouldShowOnlyTextNotif()) {
                return getSpinnerNotif(thePendingIntent, noteTitle, message, bmIcon);
            } else if (NOTIF_INVITE_FRIENDS == type) {
                textOrImage = "text";
                return getInviteFriendsNotif(thePendingIntent, noteTitle, message, message2, bmIcon, button_text, friendImages);
            }
        }
        textOrImage = "text";
        return commonNotif(thePendingIntent, noteTitle, message2, bmIcon);
    }

    // Ends the process after a delay unless the app has come to the foreground meanwhile
    private void exitApp() {
        // While appLive is true nothing is scheduled. Otherwise a Timer calls System.exit after
        // APP_STOP_INTERVAL, rechecking appLive when it fires; exceptions in the timer task go to
        // logCrashlyticsException.
        Log.i("AlarmReceiver", "exit application :: appLive: " + appLive);
        if (appLive == true)
            return;

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (false == appLive) {
                        System.exit(0);
                    }
                } catch (Exception e) {
                    logCrashlyticsException(e);
                }
            }
        }, APP_STOP_INTERVAL);
    }

    /**
     * Reads the static notifType, so it must run after a handler has set it. Only 42, the rewarded
     * videos kind, is listed; a kind added here also needs an entry in
     * getSeparateNotifCapAndSentKey and a reset in resetSeparateCapNotifs, or its count is neither
     * compared nor cleared.
     */
    private boolean doesNotifHaveSeparateCap() {
        int[] separateCapNotifArray = new int[]{NOTIF_REWARDED_VIDEOS};
        for (int separateCapNotifType : separateCapNotifArray) {
            if (notifType == separateCapNotifType) {
                Log.i("AlarmReceiver", "ad click notifs: notif has separate cap: " + notifType);
                return true;
            }
        }
        Log.i("AlarmReceiver", "ad click notifs: notif deosn't have separateCap: " + notifType);
        return false;
    }

    //Maps a notif type to its separate notification cap and the key storing the number of times it was sent
    private HashMap getSeparateNotifCapAndSentKey() {
        // Rebuilt on every call, so the cap from game.getRewardedVideosDailyNotifCap() is read
        // fresh each time; the count lives under rv_times_sent in the notifsLimitPrefs file that
        // also holds the global count.
        HashMap<Integer, JSONObject> separateNotifCapHashMap = new HashMap<>();

        JSONObject rewardedVideosObj = getJsonObjForSeperateNotifCap(game.getRewardedVideosDailyNotifCap(), "rv_times_sent");
        // 42 is the rewarded videos notif
        separateNotifCapHashMap.put(42, rewardedVideosObj);

        return separateNotifCapHashMap;
    }

    /**
     * Both spinner layouts are used without setting any text on them; the action message reaches
     * the notification only as its content title through imageNotif.
     */
    private Notification getSpinnerNotif(PendingIntent contentIntent, String pDesc, String actionMsg, Bitmap icon) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large);
        RemoteViews remoteViewsSpinner = new RemoteViews(context.getPackageName(), R.layout.notif_spinner);
        return imageNotif(contentIntent, pDesc, actionMsg, actionMsg, icon, remoteViews, remoteViewsSpinner);
    }

    // "C" + consecutive logins for current players, "L" + days missed for lapsed players
    public static String getTrackDay() {
        // Day numbers are days of the year. A login yesterday gives dayDiff 1 and daysMissed 0, so
        // the player counts as current; lastLogin 0 counts as current too.
        int lastLogin = game.getLastLogin();
        int consecutiveLogins = game.getConsecutiveLogins();
        int today = Util.getDayOfYear();
        int dayDiff = today - lastLogin;
        int daysMissed = dayDiff - 1;
        // Example: last login on day 360 and today day 3 give dayDiff -357; the negative
        // daysMissed is replaced by -357 + 364 = 7, the days 361 to 365 plus days 1 and 2. A last
        // login on day 365 with today day 1 gives 0 days missed, which counts as current.
        if (daysMissed < 0) {
            // last login was in the previous year
            daysMissed = dayDiff + 364;
        }
        boolean isCurPlayer = true;
        if (lastLogin != 0 && lastLogin != today && lastLogin != today - 1 && daysMissed != 0) {
            isCurPlayer = false;
        }
        // Test mode replaces both branches: testDays feeds the login streak and the missed-day
        // count, and testCurPlayer picks which one is used. For example, testDays 5 with
        // testCurPlayer false gives "L5".
        if (inTestMode) {
            consecutiveLogins = testDays;
            isCurPlayer = testCurPlayer;
            daysMissed = consecutiveLogins;
        }
        return isCurPlayer ? "C" + consecutiveLogins : "L" + daysMissed;
    }

    public static String getTriviaNotifInfo() {
        // Reads triviaNotifs.json from the directory that game reports; a null read becomes "",
        // which the trivia getters fail to parse and answer with an empty string.
        String triviaNotifInfo = Util.getDataFromFile(game.getTriviaJsonPath(), "triviaNotifs.json");
        return triviaNotifInfo == null ? "" : triviaNotifInfo;
    }

    private void handleAlarmAfter(int id){

    		// Bonus word notification for alarm type 3: kind 7 with the start-filling copy while
    		// the jar is filling, kind 8 with the collect-now copy once game.isBonusJarFull() is
    		// true. It goes through sendNotif with view type 0 and empty image params.
    		boolean isBonusWordReady = game.isBonusJarFull();

    		NotificationParams notifParams = new NotificationParams(context);

    		notifParams.setTitle(R.string.game_name);
    		notifParams.setSmallViewMessage(R.string.bonus_word_notif_start_filling);
    		notifParams.setBigViewMessage(R.string.bonus_word_notif_start_filling);
			notifParams.setActionText(R.string.getBonus);
    		notifParams.setLargeIcon(R.drawable.compass_word);
    		notifParams.setSmallIcon(R.drawable.notif_game_icon);
    		notifParams.setLogo(R.drawable.notif_game_icon);
    		// bonus word notif
    		notifType = 7;
	    	notifParams.setSmallLayoutId(R.layout.notif_small);
	    	notifParams.setTrackDay(getTrackDay());
	    	// Marked as new, so sendNotif does not move the Flags' last daily notification time
	    	// and this send does not start handleDailyNotif's 12-hour gap.
	    	notifParams.setNewNotif(true);
	    	notifParams.setAlarmNo(id);
	    	notifParams.setNotifName("bonus_word");

	    	if(isBonusWordReady){
	    	    notifParams.setNotifName("bonus_word_full");
	    	    notifParams.setSmallViewMessage(R.string.bonus_word_notif_collect_now);
	    	    notifParams.setBigViewMessage(R.string.bonus_word_notif_collect_now);
	    	    // bonus word jar full notif
	    		notifType = 8;
	    	}

			GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
			// View type 0 is the plain text builder; on success setNotifTriggered sets the bonus
			// word flag for kinds 7 and 8.
			sendNotif(0, notifParams, imageParams);
    }

    private void handleDailyPuzzleExpiryNotif(int id) {
        // Shares its on/off switch with the daily puzzle notification:
        // getShowDailyPuzzleExpiryNotifs() returning 0 turns it off outside test mode. Sent as
        // text with kind 11.
        int dailyPuzzleExpiryNotifType = game.getShowDailyPuzzleExpiryNotifs();
        if(!AlarmReceiver.inTestMode && dailyPuzzleExpiryNotifType == 0){
            return;
        }
        notifType = 11;
        NotificationParams notifParams = new NotificationParams(context);
        notifParams.setNotifName("daily_challenge_expiry");
        notifParams.setSmallViewMessage(R.string.daily_challenge_expiry);
        notifParams.setBigViewMessage(R.string.daily_challenge_expiry);
        notifParams.setAlarmNo(id);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        sendNotif(0, notifParams, imageParams);
    }

    private void handleDailyPuzzleNotif(int id) {
        // Kind 10. setImageNotif returns 0 when game's V2 variant is 0, and 1 with the daily
        // puzzle art otherwise; after a successful send, sendNotif advances the daily puzzle copy
        // index in dailyPuzzlePrefs.
        int dailyPuzzleNotifType = game.getShowDailyPuzzleExpiryNotifs();
        if(!AlarmReceiver.inTestMode && dailyPuzzleNotifType == 0){
            return;
        }
        notifType = 10;
        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageParams =new GenericImageNotificationParams(context);

            int descId = R.string.daily_challenge_1;
            int viewType = 0;
            notifParams.setSmallViewMessage(descId);
            notifParams.setBigViewMessage(descId);
            notifParams.setAlarmNo(id);
            notifParams.setNotifName("daily_challenge");
            int imageId = setImageNotif(notifType,imageParams,viewType);
            sendNotif(imageId, notifParams, imageParams);
    }

    /**
     * Builds with the platform Notification.Builder: msg becomes the content title, contentView
     * the collapsed custom view, and bigContentView is assigned to the built notification so the
     * expanded layout shows. Either view may be null and is then left out. textOrImage becomes
     * "image" for the tracking that follows.
     */
    private Notification imageNotif(PendingIntent contentIntent, String title, String msg, String actionMsg, Bitmap icon,
            RemoteViews bigContentView, RemoteViews contentView) {
        int apiVersion = Build.VERSION.SDK_INT;
        textOrImage = "image";

        Notification.Builder notifBuilder = new Notification.Builder(context)
                .setContentTitle(msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setSmallIcon(R.mipmap.icon_notif);

        if(apiVersion >= Build.VERSION_CODES.O) {
            notifBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }
        if(contentView != null) {
            notifBuilder.setContent(contentView);
        }
        Notification notif = notifBuilder.build();
        if(bigContentView != null) {
            notif.bigContentView = bigContentView;
        }
        return notif;
    }

    //This function increments the number of notifications sent on a day by 1
    private void incDailyNotifSent(){
        Context context = this.context;
        // Counts live in notifsLimitPrefs: times_sent for the global cap, date_sent as dd/MM/yyyy,
        // unslotted_sent as a 0 or 1 flag, and one key per separately capped kind. A missing
        // times_sent reads -1, but the default date 01/01/2000 differs from today, so the first
        // send resets it to 0 before counting.
        SharedPreferences preferences  = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        int timesSent = preferences.getInt("times_sent", -1);
        String key = "times_sent";
        String date ="date_sent";
        String unslottedKey = "unslotted_sent";
        String dateLast = preferences.getString(date, "01/01/2000");
        int unslottedSent = preferences.getInt(unslottedKey, 0);
        // Piggy reset and jigsaw kinds 37 to 40. Sending one still counts in times_sent but also
        // sets unslotted_sent to 1, and isDailyNotifLimitReached adds that 1 to the cap when
        // notifOptsVariant is not 0. Example: cap 3 and sends of kinds 2, 39 and 9 leave
        // times_sent 3 against a limit of 4, so one more notification may go out that day.
        int[] newSeparatelySlottedNotifs = new int[]{37, 38, 39, 40};
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayDate = sdf.format(cal.getTime());
        // On the first send of a new day the counters restart, and the separately capped counts
        // are cleared before the increment below, so a count made today is not wiped by the reset.
        if(dateLast.equals(todayDate)==false){
        	resetSeparateCapNotifs();
        	timesSent = 0;
        	unslottedSent = 0;
        }
        // Separately capped kinds add only to their own key and leave times_sent as it was, so
        // they do not use up the global cap.
        if(!doesNotifHaveSeparateCap()){
        	timesSent +=1;
	        for(int i=0;i < newSeparatelySlottedNotifs.length;i++){
	            if(notifType==newSeparatelySlottedNotifs[i]){
	                unslottedSent=1;
	                break;
	            }
	        }
        }else{
            HashMap<Integer, JSONObject> separateNotifCapAndSentKey = getSeparateNotifCapAndSentKey();
            if(separateNotifCapAndSentKey.containsKey(notifType)) {
                JSONObject notifCapInfo = separateNotifCapAndSentKey.get(notifType);
                try {
                    String spKey = notifCapInfo.getString("spSentKey");
                    int timesSentSeparateNotif = preferences.getInt(spKey, 0);
                    timesSentSeparateNotif+=1;
                    preferences.edit().putInt(spKey, timesSentSeparateNotif).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSON error the method returns before writing date_sent, so the day
                    // change seen above is not stored.
                    return;
                }
            }

        }
        // Writes all three values together; date_sent moves to today even for separately capped
        // kinds, which lets isDailyNotifLimitReached treat the stored counts as today's.
        preferences.edit().putString(date, todayDate).putInt(key, timesSent).putInt(unslottedKey, unslottedSent).apply();
    }

    private void incXpromoNoitfSent(){
        Context context = this.context;
        // Same pattern as incDailyNotifSent but in its own file, notifs_limit_pref_xpromo, so
        // xpromo sends are counted apart from the global count; a missing count reads -1 and is
        // reset to 0 by the date check before the first increment.
        SharedPreferences preferences  = context.getSharedPreferences("notifs_limit_pref_xpromo", Context.MODE_PRIVATE);
        int timesSent = preferences.getInt("times_sent_xpromo", -1);
        String key = "times_sent_xpromo";
        String date ="date_sent_xpromo";

        String dateLast = preferences.getString(date, "01/01/2000");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayDate = sdf.format(cal.getTime());

        if(dateLast.equals(todayDate)==false){
        	timesSent = 0;
        }
        timesSent +=1;

        preferences.edit().putString(date, todayDate).putInt(key, timesSent).apply();
    }

    //Check the count of this notif and compare it with the notif limit for this notif and returns true if reached
    private boolean isDailyLimitReachedForSeparateCapNotif(){
        Context context = this.context;
        SharedPreferences preferences  = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        // Checks only the per-kind count, not its date: isDailyNotifLimitReached calls this only
        // when date_sent is today, and the new-day reset in incDailyNotifSent clears the count.
        // Example: a rewarded videos cap of 2 with rv_times_sent at 2 reports the limit reached. A
        // kind without an entry, or a JSON error, reports false.
        HashMap<Integer, JSONObject> separateNotifCapAndSentKey = getSeparateNotifCapAndSentKey();
        if(separateNotifCapAndSentKey.containsKey(notifType)) {
            JSONObject notifCapInfo = separateNotifCapAndSentKey.get(notifType);
            try {
                int notifCap = notifCapInfo.getInt("notifCap");
                String spKey = notifCapInfo.getString("spSentKey");
                if(preferences.getInt(spKey, 0) >= notifCap){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //This function checks if the daily limit is reached or not for all notification combined
    private boolean isDailyNotifLimitReached(){
        Context context = this.context;
        SharedPreferences preferences  = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        // The global cap comes from game.getAllNotificationCap(). The stored count matters only
        // when date_sent is today, so the first check of a new day returns false.
        int timesSent = preferences.getInt("times_sent", -1);
        String date ="date_sent";
        String unslottedKey="unslotted_sent";
        String dateLast = preferences.getString(date, "01/01/2000");
        int unslottedSent = preferences.getInt(unslottedKey, 0);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayDate = sdf.format(cal.getTime());
        int limit = game.getAllNotificationCap();
        if(dateLast.equals(todayDate)){
            // When notifOptsVariant is not 0, a piggy reset or jigsaw send today (unslotted_sent
            // 1) raises the cap by one.
            if(notifOptsVariant!=0){
                limit +=unslottedSent;
            }
        }
        if(dateLast.equals(todayDate)){
            // Separately capped kinds are judged only by their own count; times_sent is not looked
            // at for them.
            if(doesNotifHaveSeparateCap()) {
                return isDailyLimitReachedForSeparateCapNotif();
            }
            if(timesSent >= limit){
                return true;
            }
        }
        return false;
    }

    /**
     * Takes milliseconds. Only DAY_OF_YEAR is compared, not the year, and both calendars use the
     * default time zone. The event checks in handleEarlyEveningNotification multiply their
     * second-based times by 1000 before calling.
     */
    public static boolean isTodaysTimestamp(long ts){
        Calendar tsCal = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();
        tsCal.setTimeInMillis(ts);
        int tsDoy = tsCal.get(Calendar.DAY_OF_YEAR);
        int dayCal = todayCal.get(Calendar.DAY_OF_YEAR);
        if(tsDoy == dayCal){
            return true;
        }
        return false;
    }

    private boolean isXpromoNotifLimitReached(){
        Context context = this.context;
        SharedPreferences preferences  = context.getSharedPreferences("notifs_limit_pref_xpromo", Context.MODE_PRIVATE);
        int timesSent = preferences.getInt("times_sent_xpromo", -1);
        String date ="date_sent_xpromo";
        String dateLast = preferences.getString(date, "01/01/2000");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayDate = sdf.format(cal.getTime());

        int limit = quests.getXpromoNotifCap();
        // The xpromo cap comes from quests, and the count blocks only when its date is today, so a
        // count from an earlier day does not block.
        return timesSent >= limit && dateLast.equals(todayDate);
    }

    private void logCrashlyticsException(Exception e) {
        if (isCrashlyticsInitSuccessful) {
            Analytics.logException(e);
        }
    }

    private static void onPuzzleClearStreakNotifSent(Context ctx)
    {
        try
        {
            Calendar today = Calendar.getInstance();
            // Acts once per day of the year: the first call on a new day flips pcs_copy_index
            // between 0 and 1 and stores the day in pcs_day, and later calls that day change
            // nothing. Example: index 0 and pcs_day 40, then a send on day 41, leave index 1 and
            // pcs_day 41. handlePuzzleClearStreakNotif picks its copy from the index, and
            // shouldSetPuzzleClearStreakNotif refuses a second streak notification while pcs_day
            // is today.
            SharedPreferences preferences = ctx.getSharedPreferences("pcs", Context.MODE_PRIVATE);
            int pcsDay = preferences.getInt("pcs_day", -1);
            int todayDay = today.get(Calendar.DAY_OF_YEAR);
            if(pcsDay != todayDay)
            {
                int pcsCopyIndex = preferences.getInt("pcs_copy_index", 0);
                preferences.edit().putInt("pcs_copy_index" ,(pcsCopyIndex + 1)%2).putInt("pcs_day", todayDay).apply();
            }
        }
        catch (Exception e) { Log.e("crosswordjam2", "PUZZLE_CLEAR_STREAK_NOTIF: onPuzzleClearStreakNotifSent: 4: Exception " + e.getMessage()); }
    }

    private void resetSeparateCapNotifs() {
        // Clears only the rewarded videos count; incDailyNotifSent calls this on the first send of
        // a new day.
        context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE).edit().putInt("rv_times_sent", 0).apply();
    }

    // viewType: 0 = text, 1 = large image, 2 = expandable, 3 = image with text
    private boolean sendNotif(int viewType,NotificationParams notifParams,GenericImageNotificationParams imageParams) {
        Context context = this.context;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26 and later the channel is created before every send; creating a channel with an
        // id that already exists does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null)
        {
            CharSequence channelName = "WordJam";
            int channelImportance =  NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL,channelName,channelImportance);
            notificationManager.createNotificationChannel(channel);
        }

        // Tracking label and test flag from the view type: 1 and 3 are image views and 2 is
        // expandable, and kind 41 is labelled image even when sent with view type 0. The builders
        // below set textOrImage again, so this value is what goes into the click extras and the
        // early not_sent counters.
        textOrImage = "text";
        testNotifType= 0;
        if(viewType== 1 || viewType== 3 || notifType == 41) {
            textOrImage = "image";
            testNotifType = 1;
        }

        if(viewType== 2){
            textOrImage="expandable";
            testNotifType = 1;
        }

        String notifTrackDay = notifParams.getTrackDay();
        String notifName = notifParams.getNotifName();
        int alarmNo = notifParams.getAlarmNo();
        boolean isXpromoNotif = false;
        // Kind 23 is the cross-promotion notification; it has its own cap, is exempt from the
        // event filter, and is posted whatever the priority check returns.
        if(notifType==23){
            isXpromoNotif = true;
        }
        // When true, xpromo sends are also held back by, and counted toward, the global daily cap.
        boolean showXpromoConsideringGlobalCap = quests.getShouldObeyGlobalNotifCap();

        // "bonus_db" names and every kind 41 name get the day type appended, e.g. "bonus_db" with
        // day type 3 becomes "bonus_db_3". The result is the notification tag and the key
        // shouldSendNotif looks up in the priority list.
        if(notifName == "bonus_db" || notifType == 41 ){
            notifName = notifName+ "_" + notifParams.getDayType();
        }

        // While appLive is true and appPaused false, nothing is posted and the skip is tracked as
        // app_open; test mode bypasses this.
        if (!inTestMode && AlarmReceiver.appLive && !AlarmReceiver.appPaused) {
            Track.trackCounterNative("local", "not_sent", notifTrackDay, notifName, "app_open", textOrImage, "", "1", "");
            if (isXpromoNotif) {
                PSPNGameSpecific.sendXpromoNotifTracking(this.xpromoNotifInfo, this.xpromoGameInstalledInfo, 0, 1);
            }
            return false;
        }
        // Notifications switched off for the game are only marked here; the send goes on and is
        // tracked as game_blocked instead of sent.
        String notifStatus = "not_blocked";
        if (notificationManager!=null && !notificationManager.areNotificationsEnabled()) {
            notifStatus = "game_blocked";
        }

        // Outside test mode the global cap holds back every kind except xpromo, and xpromo too
        // when it is set to obey the global cap.
        if (!inTestMode && isDailyNotifLimitReached() && (!isXpromoNotif || (isXpromoNotif && showXpromoConsideringGlobalCap))) {
            Track.trackCounterNative("local", "not_sent", notifTrackDay, notifName, "limit_reached", textOrImage, "", "1", "");
            if (isXpromoNotif) {
                PSPNGameSpecific.sendXpromoNotifTracking(this.xpromoNotifInfo, this.xpromoGameInstalledInfo, 0, 2);
            }
            return false;
        }

        // While the event is running and the user is in the leaderboard, only the listed notifs are sent
        if (notifOptsVariant == 0 && Event.load() && Event.isUserPutInLeaderboard() && !isXpromoNotif) {
            // The event end time is in seconds, so it is scaled to milliseconds before comparing
            // with the current time; 0 means no end time and turns this filter off.
            long eventEndTimestamp = (long)Event.getEventEndTimestamp()*1000L;
            if (eventEndTimestamp != 0 && Util.getCurrentTimestampMs() < eventEndTimestamp) {
                boolean splitNotif = false;
                // Kinds allowed through during a running event: the event ranking kinds 12 to 17,
                // the calendar bonus 18, the chest kinds 28 to 30 and the daily bonus revamp 41.
                for (int i : new int[]{15, 13, 17, 16, 14, 12, 18, 28, 29, 30, 41}) {
                    if (notifType == i) {
                        splitNotif = true;
                        break;
                    }
                }
                if (!splitNotif) {
                    Track.trackCounterNative("local", "not_sent", notifTrackDay, notifName, "event_running", textOrImage, "", "1", "");
                    return false;
                }
            }
        }

        // Text-only mode forces the plain text builder, after the tracking label above was already
        // chosen.
        if(Util.shouldShowOnlyTextNotif()){
            viewType = 0;
        }

        Intent intent = new Intent(context, AppActivity.class);
        // SINGLE_TOP reuses the game activity when it is already on top of its task, delivering
        // these extras to it instead of starting a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        // The extras tell the game that the launch came from a local notification, and which one,
        // for its own tracking.
        bundle.putString("from", "local");
        bundle.putString("day", notifTrackDay);
        bundle.putString("notifName" ,notifName);
        bundle.putString("alarmNo" ,""+alarmNo);
        bundle.putString("textOrImage",textOrImage);
        bundle.putString("dayType",notifParams.getDayType());
        if(isXpromoNotif){
            bundle.putString("xpromoNotifType",getXpromoNotifTypeAndReward().toString());
            bundle.putString("xpromoNotifInfo",this.xpromoNotifInfo+"$"+this.xpromoGameInstalledInfo);
        }
        intent.putExtras(bundle);
        // Kept even if the notification is then held back by the priority check below.
        AlarmReceiver.lastNotifBundle = bundle;
        // A new request code per send keeps each PendingIntent's extras separate. Two sends that
        // get the same value share the first one's extras, because extras don't count when
        // matching pending intents. The current second is raised past the last code, so two
        // sends in one second differ too.
        int flags = lastRequestCode = Math.max(lastRequestCode + 1, (int) Util.getCurrentTimestamp());
        // Android 12 and later require a PendingIntent to state its mutability; FLAG_IMMUTABLE
        // keeps the extras as they were set here.
        PendingIntent contentIntent = PendingIntent.getActivity(context, flags, intent,PendingIntent.FLAG_IMMUTABLE);

        String title = notifParams.getTitle();
        String msgInt = notifParams.getBigViewMessage();
        String smallMsgInt = notifParams.getSmallViewMessage();
        String actionMsgInt = notifParams.getActionText();
        Bitmap largeIconId = notifParams.getLargeIcon();
        Bitmap smallIconId = notifParams.getSmallIcon();
        Bitmap logoId = notifParams.getLogo();

        int layoutId = notifParams.getSmallLayoutId();

        Notification notification = null;

        // View type 2 builds an expandable notification from the image params' expandable image, 1
        // builds the generated image views, 3 builds image views that also carry the big and small
        // messages, and any other value, 0 included, builds text through getNotif.
        if (viewType== 2){
            int expridId = imageParams.getExpandableImage();
            notification = expandableNotif(contentIntent, title, msgInt, largeIconId, expridId,isXpromoNotif);
        }
        else if(viewType== 1){
            notification = imageNotif(contentIntent, title, smallMsgInt, smallMsgInt,largeIconId, imageParams.generateBigView(), imageParams.generateSmallView());
        }
        else if(viewType== 3){
            notification = imageNotif(contentIntent, title, smallMsgInt, smallMsgInt, largeIconId, imageParams.generateBigView(notifParams.getBigViewMessage()), imageParams.generateSmallView(notifParams.getSmallViewMessage()));
        }
        else
        {
            notification = getNotif(contentIntent, title, smallMsgInt, msgInt, largeIconId, smallIconId, actionMsgInt, notifType, layoutId, null,logoId);
        }

        // This is to track the piggy additional notif
        int[] piggyNotifsToTrack = {35,36,37,38};
        // For piggy kinds 35 to 38 the tracking status becomes the piggy level label instead of
        // not_blocked, unless notifications are blocked for the game. handlePiggyNotifs returns
        // before sending when the level is below 1, so index level - 1 starts at 0. Example: level
        // 3 uses TRACK_PIGGY_LEVEL[2].
        int piggyLevel = -1;
        boolean toAppend = false;
        for(int i=0;i<piggyNotifsToTrack.length;i++){
        	int value = piggyNotifsToTrack[i];
        	if(notifType == value){
        		if(notifStatus == "game_blocked"){
        			break;
        		}
        		toAppend = true;
        		break;
        	}
        }

        if( toAppend == true){
        	piggyLevel = game.getCurrentPiggyLevel();
        	notifStatus = Constants.TRACK_PIGGY_LEVEL[piggyLevel-1];
        }


        // shouldSendNotif runs first even for xpromo, so it may cancel lower-priority
        // notifications; xpromo is then posted whatever it returned.
        if(shouldSendNotif(notificationManager, notifName, notifTrackDay) || isXpromoNotif){
        	    // Sets the event and bonus word flags for this kind before posting.
        	    setNotifTriggered(notifType, context);

                // Posted under its name as the tag, which shouldSendNotif reads: a new notif
                // replaces the previous one of the same name and kind still on screen.
                notificationManager.notify(notifName, isXpromoNotif ? 10012 : 10009, notification);
                // Counts toward the global daily cap unless it is an xpromo send that ignores that
                // cap.
                if(!isXpromoNotif || (isXpromoNotif && showXpromoConsideringGlobalCap)){
                    incDailyNotifSent();
                }

                // Xpromo sends count in their own file and report success with tracking code 1;
                // the info strings are then emptied so a later send from this instance does not
                // reuse them.
                if(isXpromoNotif){
                    incXpromoNoitfSent();
                    PSPNGameSpecific.sendXpromoNotifTracking(this.xpromoNotifInfo, this.xpromoGameInstalledInfo, 1, - 1);
                    //clearing these after they are sent
                    this.xpromoNotifInfo = "";
                    this.xpromoGameInstalledInfo = "";
                }

                // Per-name sent counter for the game's learning data, keyed by the name passed
                // through Util.fromUnderscoreCaseToCamelCase plus "NotifSent".
                MachineLearningData.incMLData(Util.fromUnderscoreCaseToCamelCase(notifName)+"NotifSent");

                // Daily puzzle sends rotate the copy index through 0 to 3 and record the day of
                // the year, which handleDailyNotif and handleDayEndNotification compare before
                // choosing kind 10 again that day. Example: notif_sent 3 becomes 0, bringing back
                // the first copy.
                if(notifType == 10){
                    Calendar cal = Calendar.getInstance();
                    SharedPreferences preferences = context.getSharedPreferences("dailyPuzzlePrefs", Context.MODE_PRIVATE);
                    int dailyPuzzleNotifSent = preferences.getInt("notif_sent", 0);
                    preferences.edit()
                    .putInt("notif_sent", (dailyPuzzleNotifSent + 1)%4)
                    .putInt("day_sent", cal.get(Calendar.DAY_OF_YEAR))
                    .apply();

                }

                //Set the last daily notif time in flags if this is not a new notif
                long currentTimestamp = Util.getCurrentTimestamp();
                // Only sends marked as not new move the last daily notification time that
                // handleDailyNotif's 12-hour gap reads; handleDailyNotif marks its own sends that
                // way.
                if(!notifParams.isNewNotif())
                {
                    try {
                        this.flags.setLastDailyNotif(currentTimestamp);
                }
                    catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                // Alarm 32 stores the early evening time and alarm 34 the day-end time, which
                // handleEarlyEveningNotification and handleDayEndNotification use for their own
                // 12-hour gaps.
                if(alarmNo == 32)
                {
                    this.flags.setLastEarlyEveningNotif(currentTimestamp);
                }
                else if(alarmNo == 34)
                {
                    this.flags.setLastEODNotif(currentTimestamp);
                }

            // Trivia sends add the count of trivia sent so far to the tracking label, e.g.
            // "text_4"; handleTriviaNotif increments that count only after this returns true, so
            // the suffix is the index of this trivia.
            if(notifType==48)
            {
                SharedPreferences triviaPreferences = context.getSharedPreferences("trivia_notif", Context.MODE_PRIVATE);
                int triviaNotifSentCount = triviaPreferences.getInt("trivia_notif_count", 0);
                String triviaNotifCount = "_"+triviaNotifSentCount;
                textOrImage+=triviaNotifCount;
            }
            // Persists the Flags timestamps set above.
            this.flags.save("alarm");
            // game_blocked sends are tracked as not_sent with the alarm number, even though notify
            // was already called.
            if (notifStatus == "game_blocked") {
                Track.trackCounterNative("local", "not_sent", notifTrackDay, notifStatus, "" + alarmNo, "", "", "1", ""); //Game blocked notification
            } else {
                Track.trackCounterNative("local", "sent", notifTrackDay, notifName, "" + alarmNo, textOrImage, notifStatus, "1", "");
            }
            // Each send that gets this far also raises an analytics event with the same day,
            // alarm, name and label.
            Analytics.notifSentEventFor(notifTrackDay, "" + alarmNo, notifName, textOrImage);
            return true;
        }
        return false;
    }

    public static void setAppLive(boolean toSet){
    	appLive=toSet;
    }

    public static void setAppPaused(boolean toSet){
    	appPaused=toSet;
    }

	/**
	 * Copy for current players by kind. alrmHr here is the day type passed by handleDailyNotif,
	 * used only by kind 18 to pick the calendar day. Kinds without a branch keep the defaults
	 * handleDailyNotif set: the daily bonus texts, the name "other" and its large icon.
	 */
	private void setConsecutiveNotifParamsForNotifType(NotificationParams notifParams, GenericImageNotificationParams genericImageNotificationParams, int notifType, int alarmNo, int alrmHr) {
		HashMap dailyBonusCalendarNotifParams;

		SharedPreferences pref = context.getSharedPreferences("dailyPuzzlePrefs", 0);
		// Daily puzzle copy index, 0 to 3 after sendNotif's rotation; kind 10 names end in index +
		// 1, e.g. index 2 gives "daily_puzzle3".
		int notifSent = pref.getInt("notif_sent", 0);
		if (notifType == 2) {
			notifParams.setNotifName("bonus");
			notifParams.setBigViewMessage(R.string.daily_bonus_full);
			notifParams.setSmallViewMessage(R.string.daily_bonus);
			notifParams.setLargeIcon(R.drawable.notif_dailybonus);
		} else if (notifType == 10) {
			notifParams.setNotifName("daily_puzzle"+(notifSent+1));
			notifParams.setSmallViewMessage(getDailyChallengeCopyTextForIndex(notifSent));
			notifParams.setBigViewMessage(getDailyChallengeCopyTextForIndex(notifSent));
			notifParams.setSmallIcon(R.drawable.notif_game_icon);
			notifParams.setLargeIcon(R.drawable.notif_game_icon);
			notifParams.setAlarmNo(alarmNo);
		} else if (notifType == 4) {
			notifParams.setNotifName("spin");
			notifParams.setBigViewMessage(R.string.spins_ready_full);
			notifParams.setSmallViewMessage(R.string.spins_ready_full);
			notifParams.setLargeIcon(R.drawable.notif_wordlogo);
		} else if (notifType == 6) {
			notifParams.setNotifName("brain");
			notifParams.setBigViewMessage(R.string.brain_workout_full);
			notifParams.setSmallViewMessage(R.string.brain_workout_full);
			notifParams.setActionText(R.string.lets_play_caps);
			notifParams.setLargeIcon(R.drawable.brain_icon);
			notifParams.setSmallIcon(R.drawable.notif_wordlogo);
		} else if (notifType == 41) {
			// Kind 41 delegates to setDailyBonusRevampParams, which also fills the image params
			// used by view types 1 and 3.
			setDailyBonusRevampParams(notifParams, genericImageNotificationParams);

			notifParams.setAlarmNo(alarmNo);

		}  else if (notifType == 18) {
			// alrmHr is the next reward day here; getDailyBonusCalendarText maps days outside 1 to
			// 7 to its generic entry.
			dailyBonusCalendarNotifParams = getDailyBonusCalendarText(alrmHr);
			notifParams.setNotifName("bonus_db");
			notifParams.setBigViewMessage((String) dailyBonusCalendarNotifParams.get("viewMessage"));
			notifParams.setSmallViewMessage((String) dailyBonusCalendarNotifParams.get("viewMessage"));
			notifParams.setLargeIcon(R.drawable.compass_word);
			genericImageNotificationParams.setCTAText("");
			genericImageNotificationParams.setIconResource((Integer) dailyBonusCalendarNotifParams.get("icon"));
			genericImageNotificationParams.setCTAIcon(R.drawable.notif_dbc_cta);
			genericImageNotificationParams.setBackground((Integer) dailyBonusCalendarNotifParams.get("bg"));
			genericImageNotificationParams.setLargeTextImage((Integer) dailyBonusCalendarNotifParams.get("bigText"));
			genericImageNotificationParams.setSmallTextImage((Integer) dailyBonusCalendarNotifParams.get("smallText"));
			genericImageNotificationParams.setBigViewResource(R.layout.notif_generic_large_new);
		}
	}

	private void setDailyBonusRevampParams(NotificationParams notifParams, GenericImageNotificationParams genericImageNotificationParams) {
		int totalStreakDays;
		// Revamp users count streak days from the revamped reward day, others from the calendar
		// reward day. A milestone day gets the treasure box art and dynamic text layouts with
		// %TEXT% replaced by the day count, e.g. 7; otherwise the gift box art and fixed text
		// images are used.
		if (game.getDailyBonusRevampVariant() > 0) {
			totalStreakDays = game.getNextDailyBonusRewardDay();
		} else {
			totalStreakDays = game.getNextDailyRewardDay();
		}
		if (game.getShouldSendDailyBonusMilestoneNotif()) {
			notifParams.setNotifName("bonus_milestone_db");
			String bigMsg = context.getResources().getString(R.string.milestone_bonus_sub).replace("%TEXT%", ""+totalStreakDays);
			notifParams.setBigViewMessage(bigMsg);
			notifParams.setSmallViewMessage(bigMsg);
			genericImageNotificationParams.setCTAText("");
			genericImageNotificationParams.setIconResource(R.drawable.notif_dbc_icon_treasure_box);
			genericImageNotificationParams.setCTAIcon(R.drawable.big_button_claim_now);
			genericImageNotificationParams.setBackground(R.drawable.notif_bg_09);
			genericImageNotificationParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
			genericImageNotificationParams.setHeadingText(context.getResources().getString(R.string.milestone_bonus_big));
			genericImageNotificationParams.setSubHeadingText(bigMsg);
			genericImageNotificationParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
			genericImageNotificationParams.setSmallHeadingText(bigMsg);
			genericImageNotificationParams.setSmallSubHeadingText("");
			genericImageNotificationParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.white));
			notifParams.setTitle(R.string.game_name);
			notifParams.setLargeIcon(R.drawable.notif_dbc_icon_treasure_box);
			notifParams.setSmallIcon(R.drawable.notif_dbc_icon_treasure_box);
			notifParams.setLogo(R.drawable.notif_dbc_icon_treasure_box);

		} else {
			notifParams.setNotifName("bonus_db");
			String bigMsg = context.getResources().getString(R.string.daily_bonus_revamp);
			notifParams.setBigViewMessage(bigMsg);
			notifParams.setSmallViewMessage(bigMsg);
			genericImageNotificationParams.setCTAText("");
			genericImageNotificationParams.setIconResource(R.drawable.notif_dbc_icon_gift_box);
			genericImageNotificationParams.setCTAIcon(R.drawable.big_button_claim_now);
			genericImageNotificationParams.setBackground(R.drawable.notif_bg_08);
			genericImageNotificationParams.setBigViewResource(R.layout.event_generic_big);
			genericImageNotificationParams.setSmallViewResource(R.layout.event_generic_small);
			genericImageNotificationParams.setLargeTextImage(R.drawable.notif_dbc_revamp_big_text);
			genericImageNotificationParams.setSmallTextImage(R.drawable.notif_dbc_revamp_small_text);

			notifParams.setTitle(R.string.game_name);
			notifParams.setLargeIcon(R.drawable.notif_dbc_icon_gift_box);
			notifParams.setSmallIcon(R.drawable.notif_dbc_icon_gift_box);
			notifParams.setLogo(R.drawable.notif_dbc_icon_gift_box);
		}
	}

	private void setLapserNotifParamsForNotifType(NotificationParams notifParams, GenericImageNotificationParams genericImageNotificationParams, int notifType, int alarmNo, int alrmHr) {
		// from alarm 27 on, alarms repeat in a cycle of 14
		int mod = -1;
		// alrmHr is the number of lapsed days. Example: day 41 gives mod 0 and day 34 gives 7;
		// below 27 mod stays -1, which no test below matches.
		if (alrmHr >= 27) mod = (alrmHr-27)%14;
		// Hint copy by lapsed day: the short hint with the long letter-revealed text on days 1, 6,
		// 7, 9, 13, 22 and 23 and at cycle positions 0 and 7, the single-letter copy on days 2 and
		// 24, and a second long copy on day 12. Other days set no hint text and keep the caller's
		// defaults, while name, action and icons are set on every day.
		if (notifType == 5) {
			if (alrmHr == 1 || alrmHr == 6 || alrmHr == 23 || alrmHr == 9 || alrmHr == 7 || alrmHr == 13 || alrmHr == 22
					|| mod == 0 || mod == 7) {
				notifParams.setSmallViewMessage(R.string.notif_hint);
				notifParams.setBigViewMessage(R.string.letter_revealed_full);
			} else if (alrmHr == 2 || alrmHr == 24) {
				notifParams.setSmallViewMessage(R.string.letter_revealed_1_full);
				notifParams.setBigViewMessage(R.string.letter_revealed_1_full);
			} else if (alrmHr == 12)  {
				notifParams.setSmallViewMessage(R.string.notif_hint);
				notifParams.setBigViewMessage(R.string.letter_revealed_2_full);
			}
			notifParams.setNotifName("hint");
			notifParams.setActionText(R.string.get_hint);
			notifParams.setSmallIcon(R.drawable.hint);
			notifParams.setLogo(R.drawable.hint);
		} else if (notifType == 6) {
			// Compass copy, which reveals game.getAnsWord() through %TEXT%, on days 7, 9, 12, 13,
			// 23 and 24 and at cycle positions 0 and 7; brain workout copy on days 5, 10 and 14.
			// Other days leave params unchanged, name included.
			if (alrmHr == 23 || alrmHr == 24 || alrmHr == 9 || alrmHr == 7 || alrmHr == 13 || alrmHr == 12 || alrmHr == 12
					|| mod == 0 || mod == 7) {
				notifParams.setNotifName("answer");
				String compassText = context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord());
				notifParams.setSmallViewMessage(compassText);
				notifParams.setBigViewMessage(compassText);
				notifParams.setActionText(R.string.get_hint);
				notifParams.setSmallIcon(R.drawable.hint);
				notifParams.setLogo(R.drawable.hint);
				notifParams.setSmallLayoutId(R.layout.notif_compass_small);
			} else if (alrmHr == 5 || alrmHr == 10 || alrmHr == 14) {
				notifParams.setNotifName("brain");
				notifParams.setBigViewMessage(R.string.brain_workout_full);
				notifParams.setSmallViewMessage(R.string.brain_workout_full);
				notifParams.setActionText(R.string.lets_go);
				notifParams.setLargeIcon(R.drawable.brain_icon);
				notifParams.setLogo(R.drawable.notif_wordlogo);
			}
		} else if (notifType == 2) {
			// Daily bonus copy on days 3 and 8 with the get-bonus action, and on days 4 and 11
			// with the reward wording; other days keep the caller's defaults.
			if (alrmHr == 3 || alrmHr == 8) {
				notifParams.setNotifName("bonus");
				notifParams.setBigViewMessage(R.string.daily_bonus_full);
				notifParams.setSmallViewMessage(R.string.daily_bonus);
				notifParams.setActionText(R.string.getBonus);
				notifParams.setLargeIcon(R.drawable.notif_dailybonus);
			} else if (alrmHr == 4 || alrmHr == 11) {
				notifParams.setNotifName("bonus");
				notifParams.setBigViewMessage(R.string.daily_bonus_full);
				notifParams.setSmallViewMessage(R.string.daily_bonus_reward);
				notifParams.setLargeIcon(R.drawable.notif_dailybonus);
			}
		} else if (notifType == 4) {
			// Feeling lucky copy on days 4, 9 and 22 and at cycle position 0; handleDailyNotif
			// later replaces any kind 4 copy with the spins-ready text.
			if (alrmHr == 4 || alrmHr == 9 || alrmHr == 22 || mod == 0) {
				notifParams.setNotifName("spin");
				notifParams.setBigViewMessage(R.string.feeling_lucky_full);
				notifParams.setSmallViewMessage(R.string.feeling_lucky_full);
				notifParams.setLargeIcon(R.drawable.notif_wordlogo);
			}
		} else if (notifType == 1) {
			notifParams.setNotifName("new_puzzles");
			notifParams.setSmallViewMessage(R.string.new_puzzles);	
			notifParams.setBigViewMessage(R.string.new_puzzles_full);
			notifParams.setActionText(R.string.lets_play_caps);
		} else if (notifType == 53) {
			// Pet engagement copy with the active pet's name in %TEXT%.
			String announcer = context.getString(R.string.pet_engagement);
			announcer = announcer.replace("%TEXT%", game.getActivePetName());

			notifParams.setNotifName("pet_engage");
			notifParams.setSmallViewMessage(announcer);	
			notifParams.setBigViewMessage(announcer);
		}
	}

	public static void setNotifTriggered(int id, Context context){

		// Keeps the event and bonus word flags mutually exclusive: kind 16 sets only the event
		// flag, kinds 7 and 8 only the bonus word flag, and every other kind clears both. Static,
		// so it can be used without a receiver instance.
		if(id == 16){ 
			Util.setEventNotifTriggered("event", true, context);
			Util.setBonusWordNotifTriggered("bonus", false, context);
		}
		else if( id==7 || id==8 ){
			Util.setBonusWordNotifTriggered("bonus", true, context);
			Util.setEventNotifTriggered("event", false, context);
		}
		else
		{
			Util.setEventNotifTriggered("event", false, context);
			Util.setBonusWordNotifTriggered("bonus", false, context);
		}
	}

	private void setWelcomeBackTextNotifParams(NotificationParams notifParams) {

		// Sets the welcome-back copy with the small text as title and forces the alarm number in
		// params to 40, whatever alarm triggered it; the small view message is not touched.
		notifParams.setBigViewMessage(R.string.welcome_back_gift_big);
		notifParams.setNotifName("welcome_back_gift");
		notifParams.setAlarmNo(40);

		notifParams.setTitle(R.string.welcome_back_gift_small);
		notifParams.setSmallIcon(R.drawable.hint);
		notifParams.setLogo(R.drawable.notif_game_icon);
	}

	// returns whether a new notif can be sent, or already an existing notif has higher priority than new notif
	private boolean shouldSendNotif(NotificationManager nm, String notifNameNewNotif, String notifsListSentAsString) {    	
		// Walks this app's notifications still on screen; with none, the new one may go out at
		// once.
		StatusBarNotification[] notifsListCurrent = nm.getActiveNotifications();
		if (notifsListCurrent.length == 0) return true;

		// The priority string has the form "names:priorities", each half joined by "-", e.g.
		// "hint-bonus:2-1" gives hint 2 and bonus 1. A null string, or one that does not split
		// into exactly two parts at ":", allows the send. Names and priorities pair by position,
		// so both halves need the same count and every priority must parse as an integer.
		String notifsPrioritiesString = game.getNotifsPriority();
		if (notifsPrioritiesString == null) return true;
		String notifsAndPrioritiesArray[] = notifsPrioritiesString.split(":");
		if (notifsAndPrioritiesArray.length != 2) return true;

		String notifNames[] = notifsAndPrioritiesArray[0].split("-");
		String notifPriorities[] = notifsAndPrioritiesArray[1].split("-");
		HashMap<String, Integer> notifNamePriorityMap= new HashMap<String, Integer>();

		for (int i = 0; i < notifNames.length; i++) {
			notifNamePriorityMap.put(notifNames[i], Integer.parseInt(notifPriorities[i]));
		}

		// A lower number wins. With the example above, a new hint (2) over an active bonus (1) is
		// dropped and tracked as low_priority, a new bonus over an active hint cancels the hint,
		// and equal numbers cancel the older one. Names missing from the map are ignored.
		for (StatusBarNotification statusBarNotif : notifsListCurrent) {
			String notifTag = statusBarNotif.getTag();

			// An active notification without a tag ends the walk and allows the send, so later
			// entries are not compared.
			if (notifTag == null) {
				return true;
			}

			if (notifNamePriorityMap.containsKey(notifNameNewNotif) && notifNamePriorityMap.containsKey(notifTag)) {
				int priorityOfCurrentNotif = notifNamePriorityMap.get(notifTag);
				int priorityOfNewNotif = notifNamePriorityMap.get(notifNameNewNotif);
				if (priorityOfNewNotif > priorityOfCurrentNotif) {
					Track.trackCounterNative("local", "not_sent", notifsListSentAsString, notifNameNewNotif, "low_priority", notifTag, "", "1", "");
					return false;
				} else if (priorityOfNewNotif == priorityOfCurrentNotif) {
					Track.trackCounterNative("local", "replaced", notifsListSentAsString, notifTag, "sent_earlier", notifNameNewNotif, "", "1", "");
					// Cancels by tag with id 10009, the id sendNotif uses for all but xpromo, so
					// xpromo notifications (10012) are not cancelled here. Cancellations made
					// before a later entry returns false stay in effect.
					nm.cancel(notifTag, 10009);	
					MachineLearningData.incMLData(Util.fromUnderscoreCaseToCamelCase(notifTag) + "NotifReplace");
				} else {
					Track.trackCounterNative("local", "replaced", notifsListSentAsString, notifTag, "low_priority", notifNameNewNotif, "", "1", "");
					nm.cancel(notifTag, 10009);
					MachineLearningData.incMLData(Util.fromUnderscoreCaseToCamelCase(notifTag) + "NotifReplace");			    		
				}
			}
		}
		return true;
	}

	private boolean shouldSetPuzzleClearStreakNotif(int notifType, boolean shouldSendNonNewUserNotifs) {
		// Callers pass an alarm number as notifType, so only alarms 31, 33 and 34 qualify. Beyond
		// that it needs the current-player flag, a positive streak day count and no streak
		// notification yet today in pcs_day.
		if (notifType != 31 && notifType != 33
				&& notifType != 34) return false;

		if (!shouldSendNonNewUserNotifs) return false;

		try {
			if (game.getTotalStreakDays() <= 0) return false;
			int daysSinceLastLogin, currentDay;
			currentDay = Util.getDayOfYear();

			SharedPreferences pref = context.getSharedPreferences("pcs", 0);
			if (pref.getInt("pcs_day", -1) == currentDay) return false;

			// True when the player has been away since an earlier day while holding a streak of
			// level 1 or more, or played today with no streak today after a streak yesterday.
			// Example: last login day 100, today 102 and active streak 2 give true. Any exception
			// reads as false.
			daysSinceLastLogin = currentDay - game.getLastLogin();

			return ((daysSinceLastLogin > 0 && game.getActiveStreakType() >= 1) 
					|| (daysSinceLastLogin == 0 && game.getActiveStreakType() <= 0 && game.getPreviousDayStreakType() >= 1));
		} catch (Exception e) {
			Log.e("crosswordjam2", "PUZZLE_CLEAR_STREAK_NOTIF: " + "shouldSetPuzzleClearStreakNotif 6: Exception " + e.getMessage());
			return false;
		}    		

	}

	private boolean wasSentRecently(int notifType) {
		int numLogins = game.getConsecutiveLogins();
		long lastDailyNotifTimestamp = flags.getLastDailyNotif();
		long lastSenderNotifTimestamp = flags.getLastSenderNotif();


		// 43200 seconds is 12 hours; a daily notification within that span is tracked as
		// sent_recently and reported as recent.
		if (Util.getCurrentTimestamp() - lastDailyNotifTimestamp < 43200L) {
			Track.trackCounterNative("local", "not_sent", numLogins+"", "sent_recently", notifType+"", lastDailyNotifTimestamp+"", lastSenderNotifTimestamp+"", "0", "");
			return true;
		}

		return false;
	}

	public int getAlarmD0D1NotifCounter(){
		return ALARM_D0_D1_NOTIF_COUNTER;
	}



	/**
	 * Index 0 to 3 selects one of four daily challenge copies and anything else falls back to the
	 * first; sendNotif keeps the stored index in that range by rotating it modulo 4.
	 */
	public int getDailyChallengeCopyTextForIndex(int index) {
		switch (index) {
		case 0: return R.string.new_daily_challenge_1;			
		case 1: return R.string.new_daily_challenge_2;			
		case 2: return R.string.new_daily_challenge_3;
		case 3: return R.string.new_daily_challenge_4;
		default: return R.string.new_daily_challenge_1;
		}
	}
	public String getTriviaNotifBody(int triviaNotifDayIndex) {
		try {
			// Reads the trivia file on every call and wraps the count around the list: a count of
			// 7 over 5 entries gives entry 2. An empty list divides by zero, which, like a parse
			// error, is caught and logged, leaving an empty body.
			String myTriviaNotifInfo = getTriviaNotifInfo();
			JSONArray myTriviaLines = new JSONArray(myTriviaNotifInfo);
			int index = triviaNotifDayIndex%myTriviaLines.length();
			JSONObject myTriviaNotifDetailsJSONObject = myTriviaLines.getJSONObject(index);
			return myTriviaNotifDetailsJSONObject.getString("Body");
		} catch (Exception e) { Analytics.logException(e);}

		return "";
	}
	public String getTriviaNotifHeading(int triviaNotifDayIndex) {
		try {
			// Same lookup as getTriviaNotifBody but reading the Heading field; handleTriviaNotif
			// uses it as the title.
			String myTriviaNotifInfo = getTriviaNotifInfo();
			JSONArray myTriviaLines = new JSONArray(myTriviaNotifInfo);
			int index = triviaNotifDayIndex%myTriviaLines.length();
			JSONObject myTriviaNotifDetailsJSONObject = myTriviaLines.getJSONObject(index);
			return myTriviaNotifDetailsJSONObject.getString("Heading");
		} catch (Exception e) { Analytics.logException(e);}

		return "";
	}
	public Integer getXpromoNotifTypeAndReward() {
		return  xpromoNotifTypeAndReward;
	}

    /*
     * Builds notifications from alarms. The handlers need context and game to be set before they are
     * called.
     */
    //also decided notification type
    public void handleD0D1Notif(int alarmNo){
        // Caps these early-day notifications at a session limit from game, counted in
        // last_d0d1_notif_sent.
        int limit = game.getSessionLimitForD0D1();
        int d = game.getDforUser();
        SharedPreferences sp = context.getSharedPreferences("notifs_limit_D0D1", Context.MODE_PRIVATE);

        // On a day-1 user's first session the count starts over at 0, on every alarm that arrives
        // while both values hold.
        if(game.getSessionNumber() == 1 && game.getDforUser()==1){
            sp.edit().putInt("last_d0d1_notif_sent",0).apply();
        }
        int currCount = sp.getInt("last_d0d1_notif_sent", 0);
        if(currCount >= limit){
            return;
        }

        // Picks the kind from the count and puzzle state: with the puzzle partly complete an odd
        // count gives 33, and an even count gives 32 for day 1 or 31 otherwise; an incomplete
        // puzzle gives 34. Example: count 0 on day 1 with partial progress sends 32, then count 1
        // sends 33.
        boolean two = currCount % 2 != 0;

        // The answer word fills %TEXT% in the chosen copy and is also handed to the image params
        // as the replacement word.
        String notifData = game.getD0D1NotifAnsWord();
        boolean holeCompleted = game.getPuzPartiallyComp();

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageNotifParams = new GenericImageNotificationParams(context);

        notifType = 31;

        if(holeCompleted){
            if(two){
                notifType= 33;
            }else if(d == 1){
                notifType = 32;
            }
        }else{
            notifType = 34;
        }
        switch (notifType){

            case 33:
                String bigmes29 = context.getResources().getString(R.string.d1_notif_help_big_sub).replace("%TEXT%", notifData);
                notifParams.setSmallViewMessage(context.getResources().getString(R.string.d1_notif_help_big_sub).replace("%TEXT%", notifData));
                notifParams.setBigViewMessage(bigmes29);
                imageNotifParams.setTextReplacementWord(notifData);
                imageNotifParams.setIconResource(R.drawable.notif_icon_encouragement);
                imageNotifParams.setCTAText("");
                imageNotifParams.setCTAIcon(R.drawable.big_button);
                imageNotifParams.setBackground(R.drawable.notif_bg_02);
                imageNotifParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
                imageNotifParams.setHeadingText(context.getResources().getString(R.string.d1_notif_help_big));
                imageNotifParams.setSubHeadingText(context.getResources().getString(R.string.d1_notif_help_big_sub));
                imageNotifParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
                imageNotifParams.setSmallHeadingText(context.getResources().getString(R.string.d1_notif_help_small));
                imageNotifParams.setSmallSubHeadingText(context.getResources().getString(R.string.d1_notif_help_small_sub));
                imageNotifParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.yellow_answer));
                notifParams.setNotifName("wisdom");
                break;

        case 31:
            String bigmes25 = context.getResources().getString(R.string.d0_notif_help_big_sub).replace("%TEXT%", notifData);
            notifParams.setSmallViewMessage(context.getResources().getString(R.string.d0_notif_help_big_sub).replace("%TEXT%", notifData));
            notifParams.setBigViewMessage(bigmes25);
            imageNotifParams.setTextReplacementWord(notifData);
            imageNotifParams.setIconResource(R.drawable.notif_icon_encouragement);
            imageNotifParams.setCTAText("");
            imageNotifParams.setCTAIcon(R.drawable.big_button);
            imageNotifParams.setBackground(R.drawable.notif_bg_08);
            imageNotifParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
            imageNotifParams.setHeadingText(context.getResources().getString(R.string.d0_notif_help_big));
            imageNotifParams.setSubHeadingText(context.getResources().getString(R.string.d0_notif_help_big_sub));
            imageNotifParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
            imageNotifParams.setSmallHeadingText(context.getResources().getString(R.string.d0_notif_help_small));
            imageNotifParams.setSmallSubHeadingText(context.getResources().getString(R.string.d0_notif_help_small_sub));
            imageNotifParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.white));
            notifParams.setNotifName("answer_help");
            break;

        case 34:
            String bigmes27 = context.getResources().getString(R.string.d0_d1_notif_challenge_small).replace("%TEXT%", notifData);
            notifParams.setSmallViewMessage(context.getResources().getString(R.string.d0_d1_notif_challenge_small).replace("%TEXT%", notifData));
            notifParams.setBigViewMessage(bigmes27);
            imageNotifParams.setTextReplacementWord(notifData);
            imageNotifParams.setIconResource(R.drawable.notif_icon_encouragement);
            imageNotifParams.setCTAText("");
            imageNotifParams.setCTAIcon(R.drawable.big_button);
            imageNotifParams.setBackground(R.drawable.notif_bg_08);
            imageNotifParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
            imageNotifParams.setHeadingText(context.getResources().getString(R.string.d0_d1_notif_challenge_big));
            imageNotifParams.setSubHeadingText(context.getResources().getString(R.string.d0_d1_notif_challenge_big_sub));
            imageNotifParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
            imageNotifParams.setSmallHeadingText(context.getResources().getString(R.string.d0_d1_notif_challenge_small));
            imageNotifParams.setSmallSubHeadingText(context.getResources().getString(R.string.d0_d1_notif_challenge_small_sub));
            imageNotifParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.white));
            notifParams.setNotifName("answer_challenge");
            break;
        case 32:
            String bigmes28 = context.getResources().getString(R.string.d0_notif_completionist_big_sub).replace("%TEXT%", notifData);
            notifParams.setSmallViewMessage(context.getResources().getString(R.string.d0_notif_completionist_big_sub).replace("%TEXT%", notifData));
            notifParams.setBigViewMessage(bigmes28);
            imageNotifParams.setTextReplacementWord(notifData);
            imageNotifParams.setIconResource(R.drawable.notif_icon_encouragement);
            imageNotifParams.setCTAText("");
            imageNotifParams.setCTAIcon(R.drawable.big_button);
            imageNotifParams.setBackground(R.drawable.notif_bg_02);
            imageNotifParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
            imageNotifParams.setHeadingText(context.getResources().getString(R.string.d0_notif_completionist_big));
            imageNotifParams.setSubHeadingText(context.getResources().getString(R.string.d0_notif_completionist_big_sub));
            imageNotifParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
            imageNotifParams.setSmallHeadingText(context.getResources().getString(R.string.d0_notif_completionist_small));
            imageNotifParams.setSmallSubHeadingText(context.getResources().getString(R.string.d0_notif_completionist_small_sub));
            imageNotifParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.yellow_answer));
            notifParams.setNotifName("answer_help");
            break;
        default:
            String bigmes2a = context.getResources().getString(R.string.d0_notif_help_big_sub).replace("%TEXT%", notifData);
            notifParams.setSmallViewMessage(context.getResources().getString(R.string.d0_notif_help_big_sub).replace("%TEXT%", notifData));
            notifParams.setBigViewMessage(bigmes2a);
            imageNotifParams.setTextReplacementWord(game.getAnsWord());
            imageNotifParams.setIconResource(R.drawable.notif_icon_encouragement);
            imageNotifParams.setCTAText("");
            imageNotifParams.setCTAIcon(R.drawable.big_button);
            imageNotifParams.setBackground(R.drawable.notif_bg_08);
            imageNotifParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
            imageNotifParams.setHeadingText(context.getResources().getString(R.string.d0_notif_help_big));
            imageNotifParams.setSubHeadingText(context.getResources().getString(R.string.d0_notif_help_big_sub));
            imageNotifParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
            imageNotifParams.setSmallHeadingText(context.getResources().getString(R.string.d0_notif_help_small));
            imageNotifParams.setSmallSubHeadingText(context.getResources().getString(R.string.d0_notif_help_small_sub));
            imageNotifParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.white));
            notifParams.setNotifName("answer_help");
            break;
    }

        // The count rises before sendNotif, so a send held back by the cap or priority still uses
        // a slot.
        sp.edit().putInt("last_d0d1_notif_sent", currCount+1).apply();
        notifParams.setTitle(R.string.game_name);
        notifParams.setLargeIcon(R.drawable.compass_word);
        notifParams.setSmallIcon(R.drawable.notif_game_icon);
        notifParams.setLogo(R.drawable.notif_game_icon);
        notifParams.setAlarmNo(alarmNo);
        // View type 3 builds image views that carry the big and small messages.
        sendNotif(3, notifParams, imageNotifParams);
    }

    public void handleD0Notif(int alarmNo){

        SharedPreferences sp = context.getSharedPreferences("d0_notif", Context.MODE_PRIVATE);
        // d0_notif_sent is stored before sending, so it is true even if sendNotif holds the
        // notification back. Sent as text with the small copy as title; this method does not
        // assign notifType.
        sp.edit().putBoolean("d0_notif_sent",true).apply();

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageNotifParams = new GenericImageNotificationParams(context);


        notifParams.setTitle(R.string.d0_notif_small);
        notifParams.setBigViewMessage(R.string.d0_notif_big);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("d0_notif");

        sendNotif(0, notifParams, imageNotifParams);

    }

	public void handleDailyNotif(int alarmNo){
		// Daily schedule for alarms without a dedicated handler. It classes the player as current
		// (C plus login streak) or lapsed (L plus missed days), applies quiet hours and a 12-hour
		// gap, then picks a kind: daily bonus forms, daily puzzle, spin or brain for current
		// players, and a per-day schedule for lapsed ones. It builds params, asks setImageNotif
		// for the view and sends with the new flag off.
		int lastLogin = game.getLastLogin();
		int lastLoginDiff;
		int alertFlag = 0;

		int consecutiveLogins = game.getConsecutiveLogins();
		int curDay = Util.getDayOfYear();
		boolean isDailyLogin = false;

		long lastDailyNotif = flags.getLastDailyNotif();
		long lastSenderNotif = flags.getLastSenderNotif();
		long currentTimestamp = Util.getCurrentTimestamp();
		int lapserNotifsVariant = game.getLapserNotifsVariant();
		boolean showSpinnerNotifs = game.getShowSpinnerNotifs();

		lastLoginDiff  = curDay - lastLogin;

        // Missed days wrap at year end by adding 365: last login day 364 and today day 2 give -363
        // + 365 = 2, the days 365 and 1.
        int lastLoginDiffLapserNotifs = lastLoginDiff - 1;
		if(lastLoginDiffLapserNotifs < 0){
            lastLoginDiffLapserNotifs = 365 + lastLoginDiffLapserNotifs;
        }

        // Current player: never logged in, logged in today or yesterday, or yesterday across the
        // year end (0 missed days after the wrap).
        if(lastLogin == 0 || lastLogin == curDay || lastLogin == (curDay - 1) || lastLoginDiffLapserNotifs == 0){
			isDailyLogin = true;
		}

		if(inTestMode){
			consecutiveLogins = testDays;
			isDailyLogin = testCurPlayer;
			lastLoginDiffLapserNotifs = consecutiveLogins;
		}

		String curNotifTypeTrack;
		if(isDailyLogin){
			curNotifTypeTrack = "C" + consecutiveLogins;
		}
		else{
			curNotifTypeTrack = "L" + lastLoginDiffLapserNotifs;
		}

		// Reported for every alarm that reaches this handler, before any gate.
		Analytics.alarmEventFor(curNotifTypeTrack, ""+alarmNo);

		if(!inTestMode){
			int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			//Check if the time between 23 and 7, then return
			if(curHour >= 23 || (curHour < 7)){
				Track.trackCounterNative("local", "not_sent", curNotifTypeTrack, "early_or_late", ""+alarmNo, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");
				Analytics.notifNotSentEventFor(curNotifTypeTrack, ""+alarmNo, "early_or_late");
				return;
			}

			// a daily notif went out within the last 12 hours
			if(currentTimestamp - lastDailyNotif < 43200L){
				// alertFlag records that the 12-hour gap tripped for the one case let through, so
				// the branches below can still stop other sends.
				alertFlag = 1;

				// only the first-day second alarm may go out again, and only if no sender notif in 3 days
				if(!(consecutiveLogins == 1 && alarmNo == 2 && (currentTimestamp - lastSenderNotif >= 259200L))){
					Track.trackCounterNative("local", "not_sent", curNotifTypeTrack, "sent_recently", ""+alarmNo, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");
					Analytics.notifNotSentEventFor(curNotifTypeTrack, ""+alarmNo, "sent_recently");
					return;
				}
			}
		}

		NotificationParams params = new NotificationParams(context);
		GenericImageNotificationParams imageParams = new GenericImageNotificationParams(this.context);

		// Defaults for kinds that get no copy of their own later: the daily bonus texts and the
		// name "other".
		params.setSmallViewMessage(R.string.daily_bonus);
		params.setBigViewMessage(R.string.daily_bonus_full);
		params.setTrackDay(curNotifTypeTrack);
		params.setActionText(R.string.getBonus);
		params.setLargeIcon(R.drawable.notif_dailybonus);
		params.setNotifName("other");
		params.setAlarmNo(alarmNo);

		int dayType;
		boolean dbc = game.getDailyBonusRevampVariant() > 0;
		// dl is the next reward day, taken from the revamped bonus when its variant is on; it
		// becomes the day type for kinds 18 and 41.
		int dl = dbc ? game.getNextDailyBonusRewardDay() : game.getNextDailyRewardDay();
		notifType = 2;

		int imageOrIcon;
		int imageNotifId;
		if(isDailyLogin)
		{
			Calendar cal = Calendar.getInstance();
			SharedPreferences dailyPuzzleSharedPref = context.getSharedPreferences("dailyPuzzlePrefs", Context.MODE_PRIVATE);
			dailyPuzzleSharedPref.getInt("notif_sent", 0);
			int dayDNSent = dailyPuzzleSharedPref.getInt("day_sent", 0);

			// A first-day player's second alarm gets the plain daily bonus kind 2.
			if(consecutiveLogins == 1 && alarmNo == 2){
				notifType = 2;
				params.setActionText(R.string.getBonus);
				dayType = 0;
				imageOrIcon = 0;
			}
			else{
				if(alertFlag == 1){
					Track.trackCounterNative("local", "not_sent", curNotifTypeTrack, "sent_recently", ""+alarmNo, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");
					Analytics.notifNotSentEventFor(curNotifTypeTrack, ""+alarmNo, "sent_recently");
					return;
				}

                boolean isShowDailyBonusNotif = dbc ? game.getShouldShowDailyBonusNotif() : game.shouldShowDailyBonusCalendarNotif();
				int nextClaimTime = dbc ? game.getNextDailyBonusClaimTimestamp() : game.getNextdailyClaimTime();

				// Equivalent to isShowDailyBonusNotif && currentTimestamp >= nextClaimTime: the
				// bonus is shown and claimable now.
				if(isShowDailyBonusNotif && (!isShowDailyBonusNotif || currentTimestamp - nextClaimTime >= 0)){
					// A recorded claim time leads to a bonus notification: kind 41 when the revamp
					// is on with its notification switch at 1, with view 3 on milestone days and
					// view 1 otherwise; else the calendar kind 18 for day dl.
					if(nextClaimTime != 0){
						if(dbc && game.getDailyBonusNotifSwitch() == 1){
							if(game.getShouldSendDailyBonusMilestoneNotif()){
								notifType = 41;
								imageOrIcon = 3;
								dayType = 0;
							}
							else{
								notifType = 41;
								imageOrIcon = 1;
								dayType = 0;
							}
						}
						else{
							notifType = 18;
							dayType = dl;
							imageOrIcon = 1;
						}
					}
					else{
						int spinsNotif = game.getNumSpinsAvailable();
						if(notifOptsVariant != 0 && game.getShowDailyPuzzleExpiryNotifs() == 1 && dayDNSent != cal.get(Calendar.DAY_OF_YEAR)){
							notifType = 10;
						}

						// With no claim time recorded, spins win when some are available and
						// spinner notifications are on, and the brain workout is sent otherwise.
						if(spinsNotif > 0 && showSpinnerNotifs){
                            notifType = 4;
                        }else{
                            notifType = 6;
                        }
						dayType = 0;
						imageOrIcon = 0;
					}
				}
				else{
					// The bonus is not claimable now. With notifOptsVariant set, the daily puzzle
					// kind 10 is chosen if it is on and not yet sent today, otherwise notifType
					// stays 2; without it, a pending bonus past day 1 gives spin or brain, and
					// anything else sends the plain bonus. Example: variant 0, next claim in the
					// future, dl 3 and no spins give brain, kind 6.
					if(notifOptsVariant != 0 || (isShowDailyBonusNotif && (currentTimestamp - nextClaimTime < 0) && dl > 1)){
						int spinsNotif = game.getNumSpinsAvailable();
						if(notifOptsVariant != 0){
							long cur_time = Util.getCurrentTimestamp();
							if(game.getShowDailyPuzzleExpiryNotifs() == 1 && dayDNSent != cal.get(Calendar.DAY_OF_YEAR)){
								notifType = 10;
							}
						}
						else{
							if(spinsNotif > 0 && showSpinnerNotifs){
								notifType = 4;
							}
							else{
								notifType = 6;
							}
						}
						dayType = dl;
					}
					else{
						notifType = 2;
						dayType = 0;
					}
					imageOrIcon = 0;
				}
			}

			// Unless the chosen kind is 18 or 10, a qualifying alarm sends the puzzle clear streak
			// notification instead and this method ends.
			if(checkForPuzzleClearStreakNotifPriority(notifType) && shouldSetPuzzleClearStreakNotif(alarmNo, isDailyLogin)){
				handlePuzzleClearStreakNotif(alarmNo);
				return;
			}
			// dayType goes in as alrmHr and is used there only for the calendar day of kind 18.
			setConsecutiveNotifParamsForNotifType(params, imageParams, notifType, alarmNo, dayType);
			imageNotifId = 1;
		} else{
			if(lastLoginDiffLapserNotifs < 0){
				lastLoginDiffLapserNotifs = 365 + lastLoginDiffLapserNotifs;
				curNotifTypeTrack = "L" + lastLoginDiffLapserNotifs;
			}

			// Lapsed players have no first-day exception: any send in the last 12 hours stops
			// here.
			if(alertFlag == 1){
				Track.trackCounterNative("local", "not_sent", curNotifTypeTrack, "sent_recently", ""+alarmNo, "" + lastDailyNotif, "" + consecutiveLogins, "1", "");
				Analytics.notifNotSentEventFor(curNotifTypeTrack, ""+alarmNo, "sent_recently");
				return;
			}

		    // On even lapsed days, with the pet unlocked and idle, the pet engagement text goes
		    // out ahead of the schedule below. Example: day 4 sends the pet text instead of the
		    // day 4 spin or bonus.
		    if(lastLoginDiffLapserNotifs != 0 && lastLoginDiffLapserNotifs % 2 == 0 && game.getIsPetFeatureUnlocked() && !game.getIsPetActivityRunning()) {
		        notifType = 53;
                setLapserNotifParamsForNotifType(params, imageParams, notifType, alarmNo, lastLoginDiffLapserNotifs);
                int petImageNotifId = setImageNotif(notifType, imageParams, 0);
                params.setNewNotif(false);
                sendNotif(petImageNotifId, params, imageParams);
                return;
            }

            // Days 1 to 26 follow a fixed schedule; a player eligible for the welcome-back gift
            // gets kind 47 on any of these days instead, with the welcome-back texts only on its
            // reward days.
            if(lastLoginDiffLapserNotifs < 27){

                if(getIfEligibleForWelcomeBackGiftNotif()){
                    notifType = 47;
                    checkAndSetNotifParamsForWelcomeBackGiftNotif(params, lastLoginDiffLapserNotifs);
                }
                else {
                    // Day schedule: hint on 1, 2 and 6; bonus on 3, 8 and 11; spin or bonus on 4;
                    // brain on 5, 10 and 14; hint or brain by lapser variant on 7, 12, 13, 23 and
                    // 24; spin, or else hint or brain by variant, on 9 and 22; new puzzles on 25.
                    // Days 15 to 21 and 26 send nothing and are tracked under the name "other".
                    switch (lastLoginDiffLapserNotifs) {

                        case 1:
                        case 6:
                            // Finished puzzles skip the hint, brain and new-puzzle kinds;
                            // onReceive already stops such alarms outside test mode, so these
                            // checks matter mainly in test mode.
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            notifType = 5;
                            break;
                        case 2:
                            notifType = 5;
                            break;
                        case 3:
                        case 8:
                            notifType = 2;
                            break;
                        case 4:
                            if (!showSpinnerNotifs) {
                                notifType = 2;
                            } else {
                                notifType = 4;
                            }
                            break;
                        case 5:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            notifType = 6;
                            break;
                        case 7:
                        case 13:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            if(lapserNotifsVariant == 1){
                                notifType = 5;
                            }else{
                                notifType = 6;
                            }
                            break;
                        case 9:
                            if (!showSpinnerNotifs) {
                                if(lapserNotifsVariant == 1){
                                    notifType = 5;
                                }else{
                                    notifType = 6;
                                }
                            } else {
                                notifType = 4;
                            }
                            break;
                        case 11:
                            notifType = 2;
                            break;
                        case 10:
                        case 14:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            notifType = 6;
                            break;
                        case 12:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            if(lapserNotifsVariant == 1){
                                notifType = 5;
                            }else{
                                notifType = 6;
                            }
                            break;
                        case 22:
                            if (!showSpinnerNotifs) {
                                if(lapserNotifsVariant == 1){
                                    notifType = 5;
                                }else{
                                    notifType = 6;
                                }
                            } else {
                                notifType = 4;
                            }
                            break;
                        case 23:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            if(lapserNotifsVariant == 1){
                                notifType = 5;
                            }else{
                                notifType = 6;
                            }
                            break;
                        case 24:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            if(lapserNotifsVariant == 1){
                                notifType = 5;
                            }else{
                                notifType = 6;
                            }
                            break;
                        case 25:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            notifType = 1;
                            break;
                        default:
                            Track.trackCounterNative("local", "not_sent", curNotifTypeTrack, params.getNotifName(), "" + alarmNo, "" + lastDailyNotif, "" + consecutiveLogins, "1", "");
                            Analytics.notifNotSentEventFor(curNotifTypeTrack, "" + alarmNo, params.getNotifName());
                            return;
                    }
                }
            }
            else if (lastLoginDiffLapserNotifs >= 27) {

                // Every 14 days from day 27: position 0 sends the welcome-back gift, spin, or hint
                // or brain; position 7 the welcome-back gift or hint or brain; other positions
                // nothing. Example: day 41 is position 0, day 48 position 7, and day 30 position
                // 3, tracked as no_match.
                int plen = 14; //period length
                int diffDays = lastLoginDiffLapserNotifs - 27;
                int rem = diffDays % plen;
                if (rem == 0) {
                    if(getIfEligibleForWelcomeBackGiftNotif()){
                        notifType = 47;
                        setWelcomeBackTextNotifParams(params);
                    }
                    else if (!showSpinnerNotifs) {
                        if (lapserNotifsVariant == 1) {
                            notifType = 5;
                        } else {
                            notifType = 6;
                        }
                    } else {
                        notifType = 4;
                    }
                } else if (rem == 7) {
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    if(getIfEligibleForWelcomeBackGiftNotif()){
                        notifType = 47;
                        setWelcomeBackTextNotifParams(params);
                    }
                    else{
                        if (lapserNotifsVariant == 1) {
                            notifType = 5;
                        } else {
                            notifType = 6;
                        }
                    }
                } else {
                    Track.trackCounterNative("local", "not_sent", curNotifTypeTrack, "no_match", "" + alarmNo, "", "", "0", "");
                    Analytics.notifNotSentEventFor(curNotifTypeTrack, "" + alarmNo, "no_match");
                    return;
                }
            }

            // Lapsed-player copy for the chosen kind with the lapsed day count as alrmHr; kind 47
            // has no branch there and keeps the welcome-back or default texts.
            setLapserNotifParamsForNotifType(params, imageParams, notifType, alarmNo, lastLoginDiffLapserNotifs);
            imageNotifId = 1;
            dayType = 0;
            imageOrIcon = 0;
		}

		// image notif only for daily bonus types: always for 18, per imageOrIcon for 41
		if(notifType != 18){
			// Example: kind 41 with imageOrIcon 3 gives view type 3, kind 18 keeps the 1 set
			// above, and every other kind starts at 0.
			imageNotifId = notifType != 41 ? 0 : imageOrIcon;
		}
		if(notifType == 18 || notifType == 41){
			// Bonus kinds use the next reward day as day type, whichever branch chose them.
			dayType = dl;
		}

        // Every spin send uses the spins-ready copy, replacing the feeling-lucky text set for
        // lapsed players above.
        if(notifType == 4){
            params.setNotifName("spin");
            params.setBigViewMessage(R.string.spins_ready_full);
            params.setSmallViewMessage(R.string.spins_ready_full);
            params.setLargeIcon(R.drawable.notif_wordlogo);
        }

		// Only positive day types of kinds 18 and 41 are stored; sendNotif appends them to the
		// notification name.
		if(dayType > 0){
			if(notifType == 18 || notifType == 41){
				params.setDayType(""+dayType);
			}
		}

		// setImageNotif may change the view: it returns image view 1 for kind 4, and with the V2
		// variant on also for kinds 2, 5, 6, 9, 10 and 18; otherwise the value above comes back
		// unchanged.
		imageNotifId = setImageNotif(notifType, imageParams, imageNotifId);

		// Not new, so a successful send moves the last daily notification time read by the 12-hour
		// gap.
		params.setNewNotif(false);
		sendNotif(imageNotifId, params, imageParams);
	}

    public void handleDailyQuestNotif(int alarmNo){
        // Sent only while quests says to show the daily quest notification and the quest is not
        // done, or in test mode; the view type comes from setImageNotif for kind 9.
        if(inTestMode || (quests.getShouldShowDailyQuestNotif() && !quests.getIsDailyQuestCompleted())){
            notifType = 9;
            NotificationParams params = new NotificationParams(context);
            GenericImageNotificationParams imageParams = new GenericImageNotificationParams(this.context);

            params.setSmallViewMessage(R.string.daily_quest_notif);
            params.setBigViewMessage(R.string.daily_quest_notif);
            params.setAlarmNo(alarmNo);
            params.setNotifName("daily_quest");
            int imageNotifId = setImageNotif(notifType, imageParams, 0);
            sendNotif(imageNotifId, params, imageParams);
        }
    }

    public void handleDayEndNotification(int alarmNo, String notifTag, boolean isControlGroup, int dayOfMonth) {
        // Own 12-hour gap on the day-end time that sendNotif stores for alarm 34. onReceive passes
        // its current-player flag as isControlGroup and the day of the year as dayOfMonth.
        long lastEODNotifTs = flags.getLastEODNotif();
        long currentTimestamp = Util.getCurrentTimestamp();
        if (!inTestMode && currentTimestamp - lastEODNotifTs < 12 * 60 *60) {
            // notification sent less than 12 hours ago
            Track.trackCounterNative("local", "not_sent", notifTag, "sent_recently", "" + alarmNo, ""+lastEODNotifTs, "", "0", "");
            Analytics.notifNotSentEventFor(notifTag, "" + alarmNo, "sent_recently");
            return;
        }

        // A qualifying puzzle clear streak notification replaces everything below.
        if(shouldSetPuzzleClearStreakNotif(alarmNo, isControlGroup)) {
            handlePuzzleClearStreakNotif(alarmNo);
            return;
        }
        // The daily quest copy is the starting choice; the branches below keep it, replace it, or
        // end without sending. Order: daily puzzle if on and not sent today, daily quest for
        // current players or for day numbers within game's cohort limit, pet engagement, brain or
        // bonus on days 0 and 1 under the bonus-opts variant, the V3 brain, else nothing.
        notifType = 9;
        Context appContext = context;
        // prepare parameters for notif
        int day = game.getDforUser();
        int templateType = 0;

        NotificationParams notifParams = new NotificationParams(appContext);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(appContext);
        notifParams.setSmallViewMessage(R.string.daily_quest_notif);
        notifParams.setBigViewMessage(R.string.daily_quest_notif);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("daily_quest");


        Calendar calNotif = Calendar.getInstance();
        SharedPreferences dpPrefsNotif = appContext.getSharedPreferences("dailyPuzzlePrefs", Context.MODE_PRIVATE);
        int dailyNotifIndex = dpPrefsNotif.getInt("notif_sent", 0);
        int daySent = dpPrefsNotif.getInt("day_sent", 0);
        if(game.getShowDailyPuzzleExpiryNotifs() == 1 && daySent != calNotif.get(Calendar.DAY_OF_YEAR) && isControlGroup) {
            notifType = 10;
            String UNIQUE_NOTIF_NAME = "daily_puzzle" + (dailyNotifIndex + 1);
            notifParams.setSmallIcon(R.drawable.notif_game_icon);
            notifParams.setLargeIcon(R.drawable.notif_game_icon);
            notifParams.setNotifName(UNIQUE_NOTIF_NAME);
            notifParams.setSmallViewMessage(getDailyChallengeCopyTextForIndex(dailyNotifIndex));
            notifParams.setBigViewMessage(getDailyChallengeCopyTextForIndex(dailyNotifIndex));
            notifParams.setAlarmNo(alarmNo);
        } else if(quests.getShouldShowDailyQuestNotif() && !quests.getIsDailyQuestCompleted() && (isControlGroup || day<=game.getDailyQuestNotifCohortEligibility())) {
            // keep the daily quest notif prepared above
        } else if(isControlGroup && game.getIsPetFeatureUnlocked() && !game.getIsPetActivityRunning()) {
            // Only the texts and the name change here; notifType stays 9.
            String notifString = context.getString(R.string.pet_engagement).replace("%TEXT%", game.getActivePetName());
            notifParams.setNotifName("pet_engage");
            notifParams.setSmallViewMessage(notifString);
            notifParams.setBigViewMessage(notifString);
        }else if(game.getIsInBonusNotifOptsVariant() && isControlGroup &&
                ((day==0) || (day == 1))) {
            // The priority switch picks brain when 0 and the daily bonus for any other value.
            if(game.getBonusNotifOptsPriotiySwitch() == 0) {
                notifType = 6;
                notifParams.setNotifName("brain");
                notifParams.setBigViewMessage(R.string.brain_workout_full);
                notifParams.setSmallViewMessage(R.string.brain_workout_full);
                notifParams.setActionText(R.string.lets_play_caps);
                notifParams.setLargeIcon(R.drawable.brain_icon);
                notifParams.setSmallIcon(R.drawable.notif_wordlogo);
                notifParams.setAlarmNo(alarmNo);
            } else {
                notifType = 2;
                notifParams.setNotifName("bonus");
                notifParams.setBigViewMessage(R.string.daily_bonus_full);
                notifParams.setSmallViewMessage(R.string.daily_bonus);
                notifParams.setLargeIcon(R.drawable.notif_dailybonus);
                notifParams.setAlarmNo(alarmNo);

            }

        } else if(isControlGroup && game.getIsValidNotifOptsV3Exp()) {
            notifType = 6;
            notifParams.setNotifName("brain");
            notifParams.setBigViewMessage(R.string.brain_workout_full);
            notifParams.setSmallViewMessage(R.string.brain_workout_full);
            notifParams.setActionText(R.string.lets_play_caps);
            notifParams.setLargeIcon(R.drawable.brain_icon);
            notifParams.setSmallIcon(R.drawable.notif_wordlogo);
            notifParams.setAlarmNo(alarmNo);
        } else {
            return;
        }

        // View type from setImageNotif for the final kind, e.g. kind 9 gets the quest art when the
        // V2 variant is on.
        int templateId = setImageNotif(notifType, imageParams, templateType);
        sendNotif(templateId, notifParams, imageParams);
    }

    public void handleDbcD0Notif(int alarmNo) {
        Context appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences("dbc_d0_notif", Context.MODE_PRIVATE);
        // dbc_d0_notif_sent is stored before sending, so it is set even if the notification is
        // held back; sent as text with the app name as title, and notifType is not assigned here.
        prefs.edit().putBoolean("dbc_d0_notif_sent", true).apply();

        NotificationParams notifParams = new NotificationParams(appContext);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(appContext);
        notifParams.setTitle(R.string.app_name);
        notifParams.setBigViewMessage(R.string.dbc_d0_notif_big);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("dbc_d0_notif");

        sendNotif(0, notifParams, imageParams);
    }

    public void handleEarlyEveningNotification(int alarmNo, String notifTag, boolean isControlGroup, int dayOfMonth) {
        // Own 12-hour gap on the early evening time that sendNotif stores for alarm 32. Then a
        // waterfall: river race, welcome gift, letter hunt, event, piggy, trivia, each step
        // running only if no earlier step fired. A step counts as fired once its handler is
        // called, whatever sendNotif returned, except the piggy step, which uses the send result.
        long lastEENotifTs = flags.getLastEarlyEveningNotif();
        long currentTimestamp = Util.getCurrentTimestamp();
        if (!inTestMode && currentTimestamp - lastEENotifTs < 12 * 60 *60) {
            // notification sent less than 12 hours ago
            Track.trackCounterNative("local", "not_sent", notifTag, "sent_recently", "" + alarmNo, ""+lastEENotifTs, "", "0", "");
            Analytics.notifNotSentEventFor(notifTag, "" + alarmNo, "sent_recently");
            return;
        }
        boolean welcomeGiftNotifSent = false;
        boolean riverRaceNotifSent = false;

        // onReceive passes the day of the year here, so last login day 100 and today day 103 give
        // 2 days without play.
        int daysSinceLastPlay = dayOfMonth - game.getLastLogin() - 1;

        // check for welcome gift
        boolean isEligibleWelcomeGift = game.getIsEligibleToShowWelcomeGiftNotif();

        if (isControlGroup && game.getIsRiverRaceEventActive()) {
            // 24*60*60 is one day in seconds; alarm numbers 43 and 44 pick the first or second
            // river race copy.
            if ((Util.getCurrentTimestamp() + 24*60*60) <= game.getRiverRaceEndTimestamp()) {
                // at least a day of the river race is left
                handleRiverRaceNotif(43);
                riverRaceNotifSent = true;
            } else if ((Util.getCurrentTimestamp() + 24*60*60) <= game.getRiverRaceEndTimestamp()) {
                // same condition as above, never reached

            } else {
                // less than a day of the river race is left
                handleRiverRaceNotif(44);
                riverRaceNotifSent = true;
            }
        }

        // if welcome gift notif has not been sent yet
        if(isEligibleWelcomeGift && !riverRaceNotifSent && (daysSinceLastPlay >= 0) && (daysSinceLastPlay < game.getDaysToSendWelcomeGiftLapserNotif())) {
            // see if user is a lapser and meets the criteria for a welcome notif
            handleWelcomeGiftNotif(30);
            welcomeGiftNotifSent = true;
        }

        boolean riverOrWelcomeSent = riverRaceNotifSent || welcomeGiftNotifSent;
        boolean inLeaderboard = Event.load() && Event.isUserPutInLeaderboard();
        int isEligibleFullPig = game.getUserEligibilityForFullPiggyNotif();
        int isEligiblePiggyStore = game.getUserEligibilityForPiggyStoreNotif();

        // Letter hunt ids 19 to 23 pair with timing slots 0 to 4; the first nonzero timing that
        // falls today picks the id, e.g. slot 2 sends id 21, "letter_hunt_continue_7".
        int[] letterHuntNotifIds = {19, 20, 21, 22, 23};
        long[] LETTER_HUNT_NOTIF_TIMINGS = game.getLetterHuntNotifTimings();

        boolean letterHuntNotifSent = false;
        // send the first letter hunt notif scheduled for today
        if(!riverOrWelcomeSent) {
            for (int i = 0; i < 5; i++) {
                if (LETTER_HUNT_NOTIF_TIMINGS.length > i) {
                    long temp_timestamp = LETTER_HUNT_NOTIF_TIMINGS[i];
                    if (temp_timestamp != 0 && isTodaysTimestamp(temp_timestamp)) {
                        handleLetterHuntNotif(letterHuntNotifIds[i], alarmNo);
                        letterHuntNotifSent = true;
                        break;
                    }
                }
            }
        }
        boolean priorToEventNotifSent = riverOrWelcomeSent || letterHuntNotifSent;
        // Event notifs
        long eventEndTimestamp = Event.getEventEndTimestamp();
        long eventExpiryTimestamp = Event.getEventExpireTimestamp();
        // Event times are in seconds; the expiry reminders fall two days and one day before
        // expiry, and isTodaysTimestamp receives them in milliseconds.
        long expiryEndTimestamp_2days = eventExpiryTimestamp - (2 * 24 * 3600);
        long expiryEndTimestamp_1days = eventExpiryTimestamp - (1 * 24 * 3600);
        long currentTimestamp_2 = Util.getCurrentTimestamp();
        long piggyResetTimestamp = game.getPiggyResetTimestamp();

        boolean eventNotifSent = false;
        if(!priorToEventNotifSent && inLeaderboard) {
            // && binds tighter than ||, so an ordinary event needs only the time check, while a
            // treasure hunt also needs some chest unclaimed and the reward unclaimed.
            if (eventEndTimestamp != 0 && currentTimestamp_2 < eventEndTimestamp && (!Event.getTreasureHuntEvent() || !Event.isAllChestClaimed() && !Event.isEventRewardClaimed())) {
                // Event is ongoing
                // Sending a be on leaderboard notification
                handleEventNotif(alarmNo);
                eventNotifSent = true;
            } else if (!(Event.getTreasureHuntEvent() && Event.isAllChestClaimed()) && eventEndTimestamp != 0 && currentTimestamp_2 > eventEndTimestamp &&
                    isTodaysTimestamp(eventEndTimestamp * 1000) && !Event.isEventRewardClaimed()) {
                // event has ended today, sending event end notif
                handleEventEndNotif(alarmNo);
                eventNotifSent = true;
            }
            else if (eventExpiryTimestamp != 0 && !Event.isEventRewardClaimed() && currentTimestamp_2 <= expiryEndTimestamp_2days && isTodaysTimestamp(expiryEndTimestamp_2days * 1000)) {
                // sending notification only on two/one days before the expiry of the leaderboard
                handleEventExpireNotif(alarmNo);
                eventNotifSent = true;
            } else if (eventExpiryTimestamp != 0 && !Event.isEventRewardClaimed() && currentTimestamp_2 <= expiryEndTimestamp_1days && isTodaysTimestamp(expiryEndTimestamp_1days * 1000)) {
                // one day before the expiry

                handleEventExpireNotif(alarmNo);
                eventNotifSent = true;
            }
        }

        boolean priorToPiggyNotifSent = priorToEventNotifSent || eventNotifSent;
        boolean fullPiggyNotifSent = false;
        boolean piggyStoreNotifSent = false;

        // piggy box notification
        if(!priorToPiggyNotifSent && ((piggyResetTimestamp == 0 ) || (piggyResetTimestamp > currentTimestamp_2))){
            if(isEligibleFullPig == 1){
                // eligible for piggy box full for piggy notifs
                fullPiggyNotifSent = handlePiggyNotifs(25, alarmNo);
            }else if(isEligiblePiggyStore == 1) {
                // eligible for piggy box store notification
                piggyStoreNotifSent = handlePiggyNotifs(26, alarmNo);
            }
        }

        boolean piggyNotifSent = priorToPiggyNotifSent || fullPiggyNotifSent || piggyStoreNotifSent;
        boolean triviaNotifSent = false;

        // Trivia is the last step, used when nothing earlier fired and game allows it.
        if (!piggyNotifSent && game.getIsEligibleToShowTriviaNotif()) {
            handleTriviaNotif(alarmNo);
            triviaNotifSent = true;
        }

        // no_match is tracked when the whole chain produced nothing.
        if(!piggyNotifSent && !triviaNotifSent) {
            Track.trackCounterNative("local", "not_sent", notifTag, "no_match", "" + alarmNo, "", "", "", "");
        }
    }

    public void handleEventEndNotif(int alarmNo) {
        // Needs a loaded event with the user on the leaderboard, and skips a treasure hunt whose
        // chests and reward are all claimed; otherwise kind 16 goes out, as text for ordinary
        // events and as image view 1 for treasure hunts.
        if (!Event.load()) {
            return;
        }

        if(Event.isUserPutInLeaderboard() == false) {
            return;
        }
        if(Event.getTreasureHuntEvent() && Event.isAllChestClaimed() && Event.isEventRewardClaimed() ) {
            return;
        }

        notifType = 16;

        int templateType = 0;

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);

        notifParams.setSmallViewMessage(R.string.event_notif_end);
        notifParams.setBigViewMessage(R.string.event_notif_end);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("event_end");

        if (Event.getTreasureHuntEvent()) {

            // sending Co_op event image notif
            notifParams.setNotifName("co_op_end");

            imageParams.setCTAText("");
            imageParams.setBackgroundSmall(R.drawable.co_op_small_bg);
            imageParams.setBackgroundLarge(R.drawable.co_op_big_bg_01);
            imageParams.setIconResourceSmall(R.drawable.co_op_icon_small_07);
            imageParams.setIconResourceLarge(R.drawable.co_op_icon_big_07);
            imageParams.setCTAIconSmall(R.drawable.small_button_check_now);
            imageParams.setCTAIconLarge(R.drawable.big_button_check_now);
            imageParams.setSmallTextImage(R.drawable.co_op_small_text_07);
            imageParams.setLargeTextImage(R.drawable.co_op_big_text_07);
            imageParams.setSmallViewResource(R.layout.event_generic_small);
            imageParams.setBigViewResource(R.layout.event_generic_big);
            templateType = 1;
        }

        sendNotif(templateType, notifParams, imageParams);
    }


    public void handleEventExpireNotif(int alarmNo) {
        // Skipped when the event is not loaded or its reward is claimed; kind 17 goes out as text,
        // or as the treasure hunt image with the expiry art.
        if (!Event.load()) {
            return;
        }
        if(Event.isEventRewardClaimed()){
            return;
        }

        notifType = 17;

        int templateType = 0;

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);

        notifParams.setSmallViewMessage(R.string.event_notif_expire);
        notifParams.setBigViewMessage(R.string.event_notif_expire);
        notifParams.setNotifName("event_expire");
        notifParams.setAlarmNo(alarmNo);

        if (Event.getTreasureHuntEvent()) {

            // Sending Co_op event image notif
            notifParams.setNotifName("co_op_expire");
            imageParams.setCTAText("");
            imageParams.setBackgroundSmall(R.drawable.co_op_small_bg);
            imageParams.setBackgroundLarge(R.drawable.co_op_big_bg_01);
            imageParams.setIconResourceSmall(R.drawable.co_op_icon_small_07);
            imageParams.setIconResourceLarge(R.drawable.co_op_icon_big_07);
            imageParams.setCTAIconSmall(R.drawable.small_button_check_now);
            imageParams.setCTAIconLarge(R.drawable.big_button_check_now);
            imageParams.setSmallTextImage(R.drawable.co_op_small_text_08);
            imageParams.setLargeTextImage(R.drawable.co_op_big_text_08);
            imageParams.setSmallViewResource(R.layout.event_generic_small);
            imageParams.setBigViewResource(R.layout.event_generic_big);
            templateType = 1;
        }
        sendNotif(templateType, notifParams, imageParams);
    }

    public void handleEventNotif(final int alarmNo) {
        // Daily cap kept in eventPrefs: once times_sent reaches game's event cap with today's
        // date, nothing is sent. A missing count reads -1.
        final SharedPreferences prefs = context.getSharedPreferences("eventPrefs", Context.MODE_PRIVATE);
        final int timesSent = prefs.getInt("times_sent", -1);
        final String dateSent = prefs.getString("date_sent", "01/01/2000");
        Calendar cal = Calendar.getInstance();
        final String todaysDateString = new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
        if(timesSent >= game.getEventNotificationCap() && dateSent.equals(todaysDateString)) {
            Log.e("crosswordjam2", "event notif log: cooldown expired, " + timesSent);
            return;
        }

        if(Event.isEventRewardClaimed() || Event.isAllChestClaimed()) {
            return;
        }

        // The leaderboard refresh starts first and the choice is made 50 seconds later on a Timer
        // thread, after onReceive has returned; exitApp's two-minute delay leaves time for it. The
        // count and date captured for the task are the values read before the wait.
        Event.refreshLeaderboard();
        Timer timer = new Timer();
        // wait for the leaderboard refresh before picking the notif
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                int userNewRank = Event.getUserNewRank();
                int oldRank = Event.getUserRank();
                int currentCoopProgress = Event.getUserGroupScore();
                int currentGroupTarget = Event.getCurrentGroupTarget();
                // A new rank of 0 means no rank came back, and nothing is sent.
                if(userNewRank == 0) {
                    Log.e("crosswordjam2", "event notif log: new rank is 0 for some reason");
                    return;
                }
                int templateType = 0;
                GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
                NotificationParams notifParams = new NotificationParams(context);
                notifParams.setActionText(R.string.action_play);
                notifParams.setAlarmNo(alarmNo);
                if (Event.getTreasureHuntEvent()) {
                    imageParams.setCTAText("");
                    imageParams.setCTAIconSmall(R.drawable.small_button);
                    imageParams.setCTAIconLarge(R.drawable.big_button);
                    imageParams.setBackgroundSmall(R.drawable.co_op_small_bg);
                    imageParams.setBackgroundLarge(R.drawable.co_op_big_bg_01);
                    imageParams.setSmallViewResource(R.layout.event_generic_small);
                    imageParams.setBigViewResource(R.layout.event_generic_big);
                    // Treasure hunt: a reached group target gives 28; otherwise a rank of 5 or
                    // better gives 12, an old rank of 5 or better gives 13, progress at 70% of the
                    // target or more gives 29, and lower progress 30. Example: target 100,
                    // progress 75, rank 8 now and 9 before give 29.
                    if (currentCoopProgress >= currentGroupTarget) {
                        notifType = 28;
                        notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_chest_claim);
                        notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_chest_claim);
                        notifParams.setNotifName("co_op_unlock");
                        imageParams.setIconResourceSmall(R.drawable.co_op_icon_small_01);
                        imageParams.setIconResourceLarge(R.drawable.co_op_icon_big_01);
                        imageParams.setCTAIconSmall(R.drawable.small_button_claim_now);
                        imageParams.setCTAIconLarge(R.drawable.big_button_claim_now);
                        imageParams.setSmallTextImage(R.drawable.co_op_small_text_01);
                        imageParams.setLargeTextImage(R.drawable.co_op_big_text_01);

                    } else if (userNewRank <= 5) {
                        notifType = 12;
                        notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_podium);
                        notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_podium);
                        notifParams.setNotifName("co_op_podium");
                        imageParams.setIconResourceSmall(R.drawable.co_op_icon_small_02);
                        imageParams.setIconResourceLarge(R.drawable.co_op_icon_big_02);
                        imageParams.setSmallTextImage(R.drawable.co_op_small_text_02);
                        imageParams.setLargeTextImage(R.drawable.co_op_big_text_02);
                    } else if (oldRank <= 5) {
                        notifType = 13;
                        notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_near_podium);
                        notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_near_podium);
                        notifParams.setNotifName("co_op_fall");
                        imageParams.setIconResourceSmall(R.drawable.co_op_icon_small_03);
                        imageParams.setIconResourceLarge(R.drawable.co_op_icon_big_03);
                        imageParams.setSmallTextImage(R.drawable.co_op_small_text_03);
                        imageParams.setLargeTextImage(R.drawable.co_op_big_text_03);
                    } else {
                        if (currentCoopProgress >= currentGroupTarget * 0.7) {
                            notifType = 29;
                            notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_chest_close);
                            notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_chest_close);
                            notifParams.setNotifName("co_op_nearchest");
                            imageParams.setIconResourceSmall(R.drawable.co_op_icon_small_04);
                            imageParams.setIconResourceLarge(R.drawable.co_op_icon_big_04);
                            imageParams.setSmallTextImage(R.drawable.co_op_small_text_04);
                            imageParams.setLargeTextImage(R.drawable.co_op_big_text_04);
                        } else {
                            notifType = 30;
                            notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_chest_hunt);
                            notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_chest_hunt);
                            notifParams.setNotifName("co_op_help");
                            imageParams.setBackgroundLarge(R.drawable.co_op_big_bg_02);
                            imageParams.setIconResourceSmall(R.drawable.co_op_icon_small_05);
                            imageParams.setIconResourceLarge(R.drawable.co_op_icon_big_05);
                            imageParams.setSmallTextImage(R.drawable.co_op_small_text_05);
                            imageParams.setLargeTextImage(R.drawable.co_op_big_text_05);
                        }
                    }
                    templateType = 1;
                } else {
                    // Other events: rank 3 or better gives 12, 4 to 6 gives 13, a rank number
                    // larger than before, a fall, gives 14, and otherwise 15.
                    if (userNewRank <= 3) {
                        notifType = 12;
                        notifParams.setSmallViewMessage(R.string.event_notif_podium);
                        notifParams.setBigViewMessage(R.string.event_notif_podium);
                        notifParams.setNotifName("event_podium");
                    } else if (userNewRank <= 6) {
                        notifType = 13;
                        notifParams.setSmallViewMessage(R.string.event_notif_near_podium);
                        notifParams.setBigViewMessage(R.string.event_notif_near_podium);
                        notifParams.setNotifName("event_near_podium");
                    } else if (userNewRank > oldRank) {
                        notifType = 14;
                        notifParams.setSmallViewMessage(R.string.event_notif_overtake);
                        notifParams.setBigViewMessage(R.string.event_notif_overtake);
                        notifParams.setNotifName("event_overtake");
                    } else {
                        notifType = 15;
                        notifParams.setSmallViewMessage(R.string.event_notif_can_overtake);
                        notifParams.setBigViewMessage(R.string.event_notif_can_overtake);
                        notifParams.setNotifName("event_can_overtake");
                    }
                }

                boolean notifSent = sendNotif(templateType, notifParams, imageParams);
                // Only a sent notification counts: same-day sends add one, and a new day starts at
                // 1.
                if(notifSent) {
                    int timesSentNow;
                    if(dateSent.equals(todaysDateString)) {
                        timesSentNow = timesSent + 1;
                    } else {
                        timesSentNow = 1;
                    }
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("date_sent", todaysDateString).putInt("times_sent", timesSentNow).apply();
                    Log.e("crosswordjam2", "event notif log: sending " + notifType + " notif " + todaysDateString + ", times: " + timesSentNow);
                }
            }
        }, 50000);
    }

    public void handleLateEveningNotification(int alarmNo, String notifTag, boolean isControlGroup, int dayOfMonth) {
        // Alarm 33 follows handleDailyNotif's schedule, which also makes it eligible for the
        // streak notification.
        handleDailyNotif(alarmNo);
    }

    public void handleLetterHuntNotif(int letterHuntNotifId, int alarmNo){

        // Ids 19 to 22 send the start or continuation copy. Id 23 depends on the objects left: 1
        // gives the single-object completion copy, 2 to 6 the count copy through %NUM%, and 0 or
        // more than 6 the loss aversion copy. Sent as text.
        NotificationParams notifParams = new NotificationParams(context);
        notifParams.setAlarmNo(alarmNo);

        switch (letterHuntNotifId) {
            case 19:
                notifType = 24;
                notifParams.setSmallViewMessage(R.string.letter_hunt_event_start_small_view);
                notifParams.setBigViewMessage(R.string.letter_hunt_event_start_big_view);
                notifParams.setNotifName("letter_hunt_start");
                break;
            case 20:
                notifType = 25;
                notifParams.setSmallViewMessage(R.string.letter_hunt_event_continuation_small_view);
                notifParams.setBigViewMessage(R.string.letter_hunt_event_continuation_big_view);
                notifParams.setNotifName("letter_hunt_continue_4");
                break;
            case 21:
                notifType = 25;
                notifParams.setSmallViewMessage(R.string.letter_hunt_event_continuation_small_view);
                notifParams.setBigViewMessage(R.string.letter_hunt_event_continuation_big_view);
                notifParams.setNotifName("letter_hunt_continue_7");
                break;
            case 22:
                notifType = 25;
                notifParams.setSmallViewMessage(R.string.letter_hunt_event_continuation_small_view);
                notifParams.setBigViewMessage(R.string.letter_hunt_event_continuation_big_view);
                notifParams.setNotifName("letter_hunt_continue_10");
                break;
            case 23: {
                int objectsRemaining = game.getLetterHuntObjectsRemainingToUnlock();
                if (objectsRemaining == 1) {
                    notifType = 26;
                    notifParams.setSmallViewMessage(R.string.letter_hunt_event_completion_1_small_view);
                    notifParams.setBigViewMessage(R.string.letter_hunt_event_completion_1_big_view);
                    notifParams.setNotifName("letter_hunt_completion");
                    new StringBuilder().append("letter hunt event notif log: letter hunt completion: ")
                            .append(objectsRemaining);
                    break;
                }
                // a few objects left: show the remaining count
                if (objectsRemaining > 1 && objectsRemaining <= 6) {
                    notifType = 26;
                    String smallText = context.getString(R.string.letter_hunt_event_completion_small_view)
                            .replace("%NUM%", "" + objectsRemaining);
                    String bigText = context.getString(R.string.letter_hunt_event_completion_big_view)
                            .replace("%NUM%", "" + objectsRemaining);
                    notifParams.setSmallViewMessage(smallText);
                    notifParams.setBigViewMessage(bigText);
                    notifParams.setNotifName("letter_hunt_completion");
                    new StringBuilder().append("letter hunt event notif log: letter hunt completion: ")
                            .append(objectsRemaining);
                    break;
                }
                notifType = 27;
                notifParams.setSmallViewMessage(R.string.letter_hunt_event_loss_aversion_small_view);
                notifParams.setBigViewMessage(R.string.letter_hunt_event_loss_aversion_big_view);
                notifParams.setNotifName("letter_hunt_loss_aversion");
                new StringBuilder().append("letter hunt event notif log: letter hunt loss aversion: ")
                        .append(objectsRemaining);
                break;
            }
            default:
                break;
        }

        sendNotif(0, notifParams, new GenericImageNotificationParams(context));
    }

    public void handleNotifTextTesting(int alarmNo, int testNotifType, int textIndex){

        // Test sends for alarm type 1000: testNotifType names the kind and textIndex the lapsed
        // day or copy index.
        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        notifParams.setNotifName("notif_text_testing");
        notifParams.setAlarmNo(alarmNo);

        int sendType = 1;

        // Lapsed copy for kinds 5, 6, 2, 4 and 1 when textIndex is 0 or more, with textIndex as
        // the lapsed day; kind 4 with -1 and kind 2 with a negative index fall to their own
        // branches below.
        if (textIndex >= 0 && (testNotifType == 5 || testNotifType == 6 || testNotifType == 2 || testNotifType == 4 || testNotifType == 1)) {
            setLapserNotifParamsForNotifType(notifParams, imageParams, testNotifType, alarmNo, textIndex);
            sendType = 0;
        }
        else if (testNotifType == 10) {
            notifParams.setSmallViewMessage(getDailyChallengeCopyTextForIndex(textIndex));
            notifParams.setBigViewMessage(getDailyChallengeCopyTextForIndex(textIndex));
            notifParams.setSmallIcon(R.drawable.notif_game_icon);
            notifParams.setLargeIcon(R.drawable.notif_game_icon);
            sendType = 0;
        }
        else if (testNotifType == 4 && textIndex == -1) {
            notifParams.setNotifName("spin");
            notifParams.setBigViewMessage(R.string.spins_ready_full);
            notifParams.setSmallViewMessage(R.string.spins_ready_full);
            notifParams.setLargeIcon(R.drawable.notif_wordlogo);
            sendType = 0;
        }
        else if (testNotifType == 18) {
            HashMap dailyBonusCalendarText = getDailyBonusCalendarText(textIndex);
            notifParams.setBigViewMessage((String) dailyBonusCalendarText.get("viewMessage"));
            notifParams.setSmallViewMessage((String) dailyBonusCalendarText.get("viewMessage"));
            notifParams.setLargeIcon(R.drawable.compass_word);
            imageParams.setCTAText("");
            imageParams.setIconResource((Integer) dailyBonusCalendarText.get("icon"));
            imageParams.setCTAIcon(R.drawable.notif_dbc_cta);
            imageParams.setBackground((Integer) dailyBonusCalendarText.get("bg"));
            imageParams.setLargeTextImage((Integer) dailyBonusCalendarText.get("bigText"));
            imageParams.setSmallTextImage((Integer) dailyBonusCalendarText.get("smallText"));
            imageParams.setBigViewResource(R.layout.notif_generic_large_new);
        }
        else if (testNotifType == 9) {
            notifParams.setSmallViewMessage(R.string.daily_quest_notif);
            notifParams.setBigViewMessage(R.string.daily_quest_notif);
            sendType = 0;
        }
        else if (testNotifType == 2) {
            notifParams.setBigViewMessage(R.string.daily_bonus_full);
            notifParams.setSmallViewMessage(R.string.daily_bonus);
            notifParams.setLargeIcon(R.drawable.notif_dailybonus);
            sendType = 0;
        }
        else if (testNotifType == 48) {
            // The trivia test advances the shared trivia count only when the send succeeds, as
            // handleTriviaNotif does, and returns without the common send below.
            SharedPreferences triviaPrefs = context.getSharedPreferences("trivia_notif", 0);
            int triviaCount = triviaPrefs.getInt("trivia_notif_count", 0);
            String triviaNotifHeading = getTriviaNotifHeading(triviaCount);
            String triviaNotifBody = getTriviaNotifBody(triviaCount);
            notifParams.setTitle(triviaNotifHeading);
            notifParams.setBigViewMessage(triviaNotifBody);
            notifParams.setNotifName("trivia_notif");
            if (sendNotif(0, notifParams, imageParams)) {
                triviaPrefs.edit().putInt("trivia_notif_count", triviaCount + 1).apply();
            }
            return;
        }
        else if (testNotifType == 46) {
            context.getSharedPreferences("welcome_gift_notif", 0).edit().putBoolean("welcome_gift_notif_sent", true).apply();
            int rewardForWelcomeGiftNotif = game.getRewardForWelcomeGiftNotif();
            notifParams.setSmallViewMessage(R.string.welcome_gift_small);
            notifParams.setBigViewMessage(context.getString(R.string.welcome_gift_big)
                    .replace("%NUM%", "" + rewardForWelcomeGiftNotif));
            notifParams.setAlarmNo(alarmNo);
            notifParams.setNotifName("welcome_gift");
            // setImageNotif has no branch for 46, so this returns 0 and the welcome gift goes as
            // text.
            sendType = setImageNotif(testNotifType, imageParams, 0);
        }
        else {
            // Kind 51 marks the D0 notification as sent and uses its copy; any other kind sends
            // the bare test params as text.
            if (testNotifType == 51) {
                context.getSharedPreferences("d0_notif", 0).edit().putBoolean("d0_notif_sent", true).apply();
                notifParams.setTitle(R.string.d0_notif_small);
                notifParams.setBigViewMessage(R.string.d0_notif_big);
                notifParams.setAlarmNo(alarmNo);
                notifParams.setNotifName("d0_notif");
            }
            sendType = 0;
        }

        sendNotif(sendType, notifParams, imageParams);
    }

    public void handlePetContextualNotifications(int petNotifId){

        // Alarm 45 reports whether the pet is eating or playing, with its name; alarm 47 announces
        // a hatched egg; other numbers send an empty message. notifType is not set here.
        NotificationParams notifParams = new NotificationParams(context);
        notifParams.setAlarmNo(petNotifId);

        String notifName = "pet_activity_eating";
        String message;

        if (petNotifId == 45) {
            if (game.getPetOngoingActivity().equals("Eating")) {
                message = context.getString(R.string.pet_eating).replace("%TEXT%", game.getActivePetName());
            } else {
                message = context.getString(R.string.pet_playing).replace("%TEXT%", game.getActivePetName());
                notifName = "pet_activity_playing";
            }
        } else if (petNotifId == 47) {
            message = context.getString(R.string.egg_hatched);
            notifName = "pet_egg_hatched";
        } else {
            message = "";
        }

        notifParams.setSmallViewMessage(message);
        notifParams.setBigViewMessage(message);
        notifParams.setNotifName(notifName);

        sendNotif(0, notifParams, new GenericImageNotificationParams(context));
    }

    public boolean handlePiggyNotifs(int piggyNotifId, int alarmNo){

        // Full (25) and store (26) notifications stop after two successful sends each; reset ids
        // 27 and 28 share one count with no limit.
        SharedPreferences piggyPrefs = context.getSharedPreferences("piggyPrefs", 0);

        // -1 means no limit on how often the notif is sent
        int maxTimesSent = 2;
        String sentCountKey;
        if (piggyNotifId == 25) {
            sentCountKey = "full_piggy_times_sent";
        } else if (piggyNotifId == 26) {
            sentCountKey = "store_piggy_times_sent";
        } else {
            sentCountKey = "reset_piggy_times_sent";
            maxTimesSent = -1;
        }

        int timesSent = piggyPrefs.getInt(sentCountKey, 0);
        if (maxTimesSent != -1 && timesSent >= maxTimesSent) {
            return false;
        }

        // A level below 1 sends nothing; the icons are indexed by level minus one over six
        // entries, covering levels 1 to 6.
        int currentPiggyLevel = game.getCurrentPiggyLevel();
        if (currentPiggyLevel < 1) {
            return false;
        }

        int[] piggyIcons = {R.drawable.notif_icon_piggy_basic, R.drawable.notif_icon_piggy_bronze,
                R.drawable.notif_icon_piggy_silver, R.drawable.notif_icon_piggy_gold,
                R.drawable.notif_icon_piggy_ruby, R.drawable.notif_icon_piggy_emerald};
        int[] piggyTimerIcons = {R.drawable.notif_icon_piggy_basic_timer, R.drawable.notif_icon_piggy_bronze_timer,
                R.drawable.notif_icon_piggy_silver_timer, R.drawable.notif_icon_piggy_gold_timer,
                R.drawable.notif_icon_piggy_ruby_timer, R.drawable.notif_icon_piggy_emerald_timer};

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        notifParams.setAlarmNo(alarmNo);

        switch (piggyNotifId) {
            case 25:
                notifType = 35;
                notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_full_small);
                notifParams.setBigViewMessage(R.string.piggy_notif_piggy_full_big);
                notifParams.setNotifName("piggy_notif1");
                imageParams.setCTAText("");
                imageParams.setCTAIcon(R.drawable.notif_cta_buy_now);
                imageParams.setIconResource(piggyIcons[currentPiggyLevel - 1]);
                imageParams.setBackground(R.drawable.notif_bg_08);
                imageParams.setLargeTextImage(R.drawable.notif_text_piggy_full_big);
                imageParams.setSmallTextImage(R.drawable.notif_text_piggy_full_small);
                imageParams.setBigViewResource(R.layout.notif_generic_large_new);
                break;
            case 26:
                notifType = 36;
                notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_store_small);
                notifParams.setBigViewMessage(R.string.piggy_notif_piggy_store_big);
                notifParams.setNotifName("piggy_notif2");
                imageParams.setCTAText("");
                imageParams.setCTAIcon(R.drawable.notif_cta_buy_now);
                imageParams.setIconResource(piggyIcons[currentPiggyLevel - 1]);
                imageParams.setBackground(R.drawable.notif_bg_06);
                imageParams.setLargeTextImage(R.drawable.notif_text_piggy_store_big);
                imageParams.setSmallTextImage(R.drawable.notif_text_piggy_store_small);
                imageParams.setBigViewResource(R.layout.notif_generic_large_new);
                break;
            case 27:
                notifType = 37;
                notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_reset_small);
                notifParams.setBigViewMessage(R.string.piggy_notif_piggy_reset_big);
                notifParams.setNotifName("piggy_notif3");
                imageParams.setCTAText("");
                imageParams.setCTAIcon(R.drawable.notif_cta_buy_now);
                imageParams.setIconResource(piggyTimerIcons[currentPiggyLevel - 1]);
                imageParams.setBackground(R.drawable.notif_bg_09);
                imageParams.setLargeTextImage(R.drawable.notif_text_piggy_reset_big);
                imageParams.setSmallTextImage(R.drawable.notif_text_piggy_reset_small);
                imageParams.setBigViewResource(R.layout.notif_generic_large_new);
                break;
            case 28:
                notifType = 38;
                notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_reset_small);
                notifParams.setBigViewMessage(R.string.piggy_notif_piggy_reset_big);
                notifParams.setNotifName("piggy_notif4");
                imageParams.setCTAText("");
                imageParams.setCTAIcon(R.drawable.notif_cta_buy_now);
                imageParams.setIconResource(piggyTimerIcons[currentPiggyLevel - 1]);
                imageParams.setBackground(R.drawable.notif_bg_09);
                imageParams.setLargeTextImage(R.drawable.notif_text_piggy_reset_big);
                imageParams.setSmallTextImage(R.drawable.notif_text_piggy_reset_small);
                imageParams.setBigViewResource(R.layout.notif_generic_large_new);
                break;
            default:
                notifType = 35;
                notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_full_small);
                notifParams.setBigViewMessage(R.string.piggy_notif_piggy_full_big);
                notifParams.setNotifName("piggy_notif1");
                imageParams.setCTAText("");
                imageParams.setCTAIcon(R.drawable.notif_cta_buy_now);
                imageParams.setIconResource(piggyIcons[currentPiggyLevel - 1]);
                imageParams.setBackground(R.drawable.notif_bg_08);
                imageParams.setLargeTextImage(R.drawable.notif_text_piggy_store_big);
                imageParams.setSmallTextImage(R.drawable.notif_text_piggy_store_small);
                imageParams.setBigViewResource(R.layout.notif_generic_large_new);
                break;
        }

        // Image view 1; the per-id count rises only on success.
        boolean notifSent = sendNotif(1, notifParams, imageParams);
        if (notifSent) {
            piggyPrefs.edit().putInt(sentCountKey, timesSent + 1).apply();
        }
        return notifSent;
    }

    public void handleRewardedVideosNotif(int alarmNo, String trackDay){

        // Rewarded videos kind 42, which has its own daily cap; image view 1 with coin art,
        // tracked under the day tag from onReceive.
        NotificationParams notifParams = new NotificationParams(context);
        notifType = 42;
        notifParams.setAlarmNo(alarmNo);
        notifParams.setTrackDay(trackDay);
        notifParams.setNotifName("rv_click");

        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        imageParams.setCTAText("");
        imageParams.setCTAIcon(R.drawable.big_button);
        imageParams.setIconResource(R.drawable.notif_coin_sack);
        imageParams.setBackground(R.drawable.notif_bg_07);
        imageParams.setSmallViewResource(R.layout.event_generic_small);
        imageParams.setLargeTextImage(R.drawable.notif_rv_big_view_text);
        imageParams.setSmallTextImage(R.drawable.notif_rv_small_view_text);
        imageParams.setBigViewPaddingTop(20);

        sendNotif(1, notifParams, imageParams);
    }

    public void handleRiverRaceNotif(int alarmNo){

        // river_race_notif_sent is stored before sending, whatever sendNotif then does.
        context.getSharedPreferences("river_race_notif", 0).edit().putBoolean("river_race_notif_sent", true).apply();

        NotificationParams notifParams = new NotificationParams(context);
        notifParams.setAlarmNo(alarmNo);

        // Alarm 43 sends kind 49 with the first copy and 44 kind 50 with the second; sent as text.
        if (alarmNo == 43) {
            notifType = 49;
            notifParams.setNotifName("river_race_notif");
            notifParams.setTitle(R.string.river_race_notif_header_one);
            notifParams.setBigViewMessage(R.string.river_race_notif_body_one);
            notifParams.setSmallViewMessage(R.string.river_race_notif_body_one);
        } else if (alarmNo == 44) {
            notifType = 50;
            notifParams.setNotifName("river_race_notif");
            notifParams.setTitle(R.string.river_race_notif_header_two);
            notifParams.setBigViewMessage(R.string.river_race_notif_body_two);
            notifParams.setSmallViewMessage(R.string.river_race_notif_body_two);
        }

        sendNotif(0, notifParams, new GenericImageNotificationParams(context));
    }

    public void handleSingleEventJigsawNotification(int alarmNo, String trackDay){

        // Only when the single event loads and wants a jigsaw notification.
        if (SingleEvent.load() && SingleEvent.shouldSetJigsawNotification()) {
            SingleEvent.load();

            NotificationParams notifParams = new NotificationParams(context);
            notifParams.setAlarmNo(alarmNo);
            notifParams.setTrackDay(trackDay);

            // the jigsaw has 30 pieces in total
            int piecesRemaining = 30 - SingleEvent.getNumJigsawPiecesCollected();
            if (piecesRemaining <= 10) {
                String progressText = context.getResources().getString(R.string.jigsaw_event_progress1)
                        .replace("%NUM%", "" + piecesRemaining);
                String message;
                if (piecesRemaining > 1) {
                    message = progressText.replace("%X%", "s");
                } else {
                    message = progressText.replace("%X%", "");
                }
                notifType = 39;
                notifParams.setSmallViewMessage(message);
                notifParams.setBigViewMessage(message);
                notifParams.setNotifName("jigsaw_notif1");
            } else {
                notifType = 40;
                String message = context.getResources().getString(R.string.jigsaw_event_progress2);
                notifParams.setSmallViewMessage(message);
                notifParams.setBigViewMessage(message);
                notifParams.setNotifName("jigsaw_notif2");
            }

            isLapserNotif = false;
            sendNotif(0, notifParams, new GenericImageNotificationParams(context));
        }
    }

    public void handleTOTDNotif(int alarmNo, String trackDay){

        // Alarm 37 sends stage two (kind 43) and any other alarm stage three (kind 44), with the
        // word quoted into %WORD%. With the V2 variant on, setImageNotif turns both into view 3
        // with dynamic text; otherwise they go as text.
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        NotificationParams notifParams = new NotificationParams(context);
        String totdWord = game.getTotdWord();

        if (alarmNo == 37) {
            notifType = 43;
            notifParams.setSmallViewMessage(R.string.totd_stage_2_small);
            notifParams.setBigViewMessage(context.getString(R.string.totd_stage_2_big)
                    .replace("%WORD%", "\"" + totdWord + "\""));
            notifParams.setNotifName("totd_notif1");
        } else {
            notifType = 44;
            notifParams.setSmallViewMessage(R.string.totd_stage_3_small);
            notifParams.setBigViewMessage(context.getString(R.string.totd_stage_3_big)
                    .replace("%WORD%", "\"" + totdWord + "\""));
            notifParams.setNotifName("totd_notif2");
        }
        notifParams.setAlarmNo(alarmNo);

        sendNotif(setImageNotif(notifType, imageParams, 0), notifParams, imageParams);
    }

    public void handleTriviaNotif(int alarmNo){

        SharedPreferences triviaPrefs = context.getSharedPreferences("trivia_notif", 0);
        // trivia_notif_count selects the trivia entry and is shared with the test handler.
        int triviaCount = triviaPrefs.getInt("trivia_notif_count", 0);
        notifType = 48;

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        String triviaNotifHeading = getTriviaNotifHeading(triviaCount);
        String triviaNotifBody = getTriviaNotifBody(triviaCount);
        notifParams.setTitle(triviaNotifHeading);
        notifParams.setBigViewMessage(triviaNotifBody);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("trivia_notif");

        // move on to the next trivia only once this one was sent
        if (sendNotif(0, notifParams, imageParams)) {
            SharedPreferences.Editor editor = triviaPrefs.edit();
            triviaCount++;
            editor.putInt("trivia_notif_count", triviaCount).apply();
        }
    }

    public void handleWelcomeGiftNotif(int alarmNo){

        // welcome_gift_notif_sent is stored before sending, and the reward amount fills %NUM%.
        context.getSharedPreferences("welcome_gift_notif", 0).edit().putBoolean("welcome_gift_notif_sent", true).apply();
        notifType = 46;
        int rewardForWelcomeGiftNotif = game.getRewardForWelcomeGiftNotif();

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        notifParams.setSmallViewMessage(R.string.welcome_gift_small);
        notifParams.setBigViewMessage(context.getString(R.string.welcome_gift_big)
                .replace("%NUM%", "" + rewardForWelcomeGiftNotif));
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("welcome_gift");

        sendNotif(setImageNotif(notifType, imageParams, 0), notifParams, imageParams);
    }

    public void handleXpromoNotif(int alarmNo){

        // notifType is set before the early returns, so it holds 23 even when nothing is sent.
        // setUpXpromoNotifType must run first; onReceive calls it just before.
        notifType = 23;

        if(xpromoNotifTypeAndReward==0){
            return;
        }

        // Own xpromo cap; a hit is reported with tracking code 3.
        if(isXpromoNotifLimitReached()){
            PSPNGameSpecific.sendXpromoNotifTracking(xpromoNotifInfo, xpromoGameInstalledInfo, 0, 3);
            return;
        }

        String notifText = quests.getNotifStringForType(xpromoNotifTypeAndReward);
        if(notifText.equals("")){
            return;
        }

        NotificationParams notifParams = new NotificationParams(context);
        notifParams.setBigViewMessage(notifText);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("xpromo_notif");

        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);

        // Expandable view 2; sendNotif passes the xpromo flag as useBigText, so the text expands.
        sendNotif(2, notifParams, imageParams);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // mark crashlytics as available
        try
        {
            isCrashlyticsInitSuccessful = true;
        }
        catch (Exception e)
        {
            Track.trackCounterNative("debug", "alarm_set_issue", "onReceive", "isCrashlyticsInitSuccessful", 
                                        "exception_" + e.getMessage(), "", "", "1", "");
        }

        // init local storage 
        try
        {
            // Opens the game's local storage; if that fails the alarm is dropped at once, without
            // exitApp or a tracking save.
            Cocos2dxLocalStorage.setContext(context);
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        }
        catch (Exception e)
        {
            logCrashlyticsException(e);

            Track.trackCounterNative("debug", "alarm_set_issue", "onReceive", "local_storgage_init", 
                                        "exception_" + e.getMessage(), "", "", "1", "");

            return;
        }

        // setting lanuage locale
        SharedPreferences psPrefs = context.getSharedPreferences(Constants.PREFS_TRIPCROSS_PREFERENCES, Context.MODE_PRIVATE);
        // A saved language overrides the device locale: a configuration context is made so
        // getString returns that language, and an empty value keeps the device locale.
        String selectedLanguage = psPrefs.getString("selectedLanguage", "");

        if (!selectedLanguage.equals(""))
        {
            Configuration configuration = context.getResources().getConfiguration();
            Locale locale =new Locale(selectedLanguage);
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        }

        // Handlers read this.context, so it is set before any dispatch.
        this.context = context;

        try
        {
            // Each module gets the context before its get() call. A failure is logged and tracked
            // but processing continues, and fields assigned before the failure keep their values.
            User.setContext(context);
            Game.setContext(context);
            Controller.setContext(context);
            Quests.setContext(context);
            Flags.setContext(context);
            Track.setContext(context);
            Util.setContext(context);
            PSUtil.setContext(context);
            Friends.setContext(context);

            game = Game.get();
            quests = Quests.get();
            flags = Flags.get();
            track = Track.get();
            Friends.get();

            Analytics.init(context);
        }
        catch (Exception e)
        {
            logCrashlyticsException(e);

            Track.trackCounterNative("local","error","","alarm_init","","","","1","");
        }

        // setting locale
        LocaleHelper.setLocaleLanguage();

        Track.trackCounterNative("local","alarm_recieved","","","","","","1","");

        // Without extras there is no alarm info: tracked as bundle_missing, and the process exit
        // is scheduled.
        Bundle bundle = intent.getExtras();
        if(bundle == null) {
            Track.trackCounterNative("local","not_sent","","bundle_missing","","","","1","");
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }
        String info = bundle.getString("info");

        try
        {
            // info must be JSON with an integer type; notifTestingType and notifTestingDay are
            // optional. Missing or bad info is tracked as missing_type, tracking is saved, and the
            // exit is scheduled.
            JSONObject obj = new JSONObject(info);
            type = obj.getInt("type");
            if(obj.has("notifTestingType")){
                notifTestingType = obj.getInt("notifTestingType");
            }
            if(obj.has("notifTestingDay")){
                notifTestingDay = obj.getInt("notifTestingDay");
            }
        }
        catch (Exception e)
        {
            logCrashlyticsException(e);
            Track.trackCounterNative("local","not_sent","","missing_type","","","","1","");

            if (track != null)
            {
                track.save();
                track.syncTracking();
            }

            Analytics.alarmErrorEvent("");

            exitApp();
            return;
        }

        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        int lastLogin               = game.getLastLogin();
        int consLogins              = game.getConsecutiveLogins();

        int curDayOfYear            = Util.getDayOfYear();

        int puzCompleted = game.getPuzCompleted();
        int totalPuzzles = game.getTotalPuzzles();

        long last_daily_notif_timestamp = flags.getLastDailyNotif();
        long last_sender_notif_timestamp = flags.getLastSenderNotif();
        // Refreshed for every alarm; sendNotif and isDailyNotifLimitReached read this static copy.
        notifOptsVariant = game.getNotifOptsVariant();

        String notifTag;
        int lastForDay;
        boolean forC                = false;

        // Same current-player test as getTrackDay but without the year-end wrap; lastForDay counts
        // missed days, e.g. last login day 100 and today day 104 give 3 and the tag "L3".
        if ((lastLogin == 0) || (lastLogin == curDayOfYear) || (lastLogin == (curDayOfYear - 1)))
            forC = true;

        lastForDay = curDayOfYear - lastLogin - 1;

        // Test mode is re-derived on every alarm: any testDays other than -1 turns it on and
        // overrides the player state.
        inTestMode = false;
        if (testDays != -1) {
            inTestMode = true;
            forC = testCurPlayer;
            consLogins = testDays;
            lastForDay = testDays;
        }

        if (forC)
            notifTag = "C" + consLogins;
        else
            notifTag = "L" + lastForDay;

        // Quiet hours and a finished puzzle set end handling before dispatch, without a tracking
        // save or exitApp; test mode skips both gates.
        if ( (curHour >= 23 || curHour < 7) && (inTestMode == false) )
        {
            Track.trackCounterNative("local","not_sent",notifTag,"early_or_late","" + type,""+last_daily_notif_timestamp,""+last_sender_notif_timestamp,"0","");

            Analytics.notifNotSentEventFor(notifTag, ""+type, "early_or_late");

            return;
        }
        else if ((puzCompleted >= totalPuzzles) && (inTestMode == false))
        {
            Track.trackCounterNative("debug","not_sent",""+puzCompleted,"" + totalPuzzles,"","","","1","");

            return;
        }
        else
        {
            Track.trackCounterNative("local","trigger_notif",notifTag,"","" + type,"","","1","");
            Analytics.alarmEvent(""+type);


            // Alarm types map to handlers and are passed on as the alarm number. Type 17 first
            // parses the xpromo setup from info, and a type without a case, e.g. 1, 2 or 31,
            // follows handleDailyNotif.
            switch(type){
                case 3: {
                    handleAlarmAfter(type);
                    break;
                }
                case 7 :{
                    handleDailyPuzzleNotif(type);
                    break;
                }
                case 8 :{
                    handleDailyPuzzleExpiryNotif(type);
                    break;
                }
                case 9 :{
                    handleDailyQuestNotif(type);
                    break;
                }
                case 10 :{
                    handleEventNotif(type);
                    break;
                }
                case 11:{
                    handleEventEndNotif(type);
                    break;
                }
                case 12 :
                case 13 :{
                    handleEventExpireNotif(type);
                    break;
                }
                case 41:{
                    handleD0Notif(type);
                    break;
                }
                case 42:{
                    handleDbcD0Notif(type);
                    break;
                }
                case 19:
                case 20:
                case 21:
                case 22:
                case 23: {
                    handleLetterHuntNotif(type, type);
                    break;
                }
                case 24: {
                    handleD0D1Notif(type);
                    break;
                }
                case 25:
                case 26:
                case 27:
                case 28: {
                    handlePiggyNotifs(type, type);
                    break;
                }
                case 29: {
                    handleSingleEventJigsawNotification(type, notifTag);
                    break;
                }
                case 30: {
                    handleWelcomeGiftNotif(type);
                    break;
                }
                case 17: {
                    setUpXpromoNotifType(info);
                    handleXpromoNotif(type);
                    break;
                }
                case 32: {
                    handleEarlyEveningNotification(type, notifTag, forC, curDayOfYear);
                    break;
                }
                case 33: {
                    handleLateEveningNotification(type, notifTag, forC, curDayOfYear);
                    break;
                }
                case 34: {
                    handleDayEndNotification(type, notifTag, forC, curDayOfYear);
                    break;
                }
                case 35:{
                    handleRewardedVideosNotif(type, notifTag);
                    break;
                }
                case 37:
                case 38: {
                    handleTOTDNotif(type, notifTag);
                    break;
                }
                case 45:
                case 47: {
                    handlePetContextualNotifications(type);
                    break;
                }
                case 1000: {
                    handleNotifTextTesting(type, notifTestingType, notifTestingDay);
                    break;
                }
                default: {
                    handleDailyNotif(type);
                    break;
                }
            }

            // Tracking is saved and synced after the handler returns; handleEventNotif's delayed
            // send tracks after this point.
            if (track != null)
            {
                track.save();
                track.syncTracking();
            }
        }

        exitApp();

    }

    public int setImageNotif(int notifType, GenericImageNotificationParams imgNotifParams, int style) {

        // Returns the view type sendNotif should use and fills imgNotifParams to match. Kind 4
        // gets the spinner image view 1 in every case; for other kinds, when game's V2 variant is
        // 0, the incoming style comes back untouched. With the variant on, kinds 2, 5, 6, 9, 10
        // and 18 get image view 1 and kinds 43 and 44 dynamic-text view 3; any other kind returns
        // the incoming style with params untouched.
        int headingSize, subHeadingSize;
        headingSize = 21;
        subHeadingSize = 19;
        int subHeadingColor = context.getResources().getColor(R.color.black);
        String headingText = "";
        String subHeadingText = "";
        String smallHeadingText = "";
        String smallSubHeadingText = "";

        int icon_size_small = 0;
        int icon_size_large = 0;
        int fbbutton = 0;
        int background = 0;
        int bigViewResource = 0;
        int smallViewResource = 0;
        int largeImageTxt = 0;
        int smallImageTxt = 0;
        int hasImages = 0;

        if (notifType == 4) {
            hasImages = 1;
            style = 1;
            icon_size_small = R.drawable.notif_spinner_icon;
            icon_size_large = R.drawable.notif_spinner_icon;
            fbbutton = R.drawable.big_button_spin_now;
            background = R.drawable.notif_spinner_bg;
            bigViewResource = R.layout.generic_notif_large;
            smallViewResource = R.layout.event_generic_small;
            largeImageTxt = R.drawable.notif_text_spinner_ready_big;
            smallImageTxt = R.drawable.notif_text_spinner_ready_small;
        }
        if( (game.getNotifOptsV2Variant() == 0)  &&  (hasImages == 0) )  return style;

        String cta_text = "";

        int iconResource = 0;

        if (notifType == 2) {
            icon_size_small = R.drawable.image_notif_icon_jam_small;
            icon_size_large = R.drawable.image_notif_icon_daily_reward;
            fbbutton = R.drawable.image_notif_cta_claim;
            background = R.drawable.image_notif_bg_04;
            bigViewResource = R.layout.image_notif_large;
            smallViewResource = R.layout.image_notif_small;
            largeImageTxt = R.drawable.image_notif_text_daily_reward_big;
            smallImageTxt = R.drawable.image_notif_text_daily_reward_small;
            hasImages = 1;
            style = 1;
        }
        else if (notifType == 9) {

            icon_size_small = R.drawable.image_notif_icon_jam_small;
            icon_size_large = R.drawable.image_notif_icon_extra_coins;
            fbbutton = R.drawable.image_notif_cta_play;
            background = R.drawable.image_notif_bg_03;
            bigViewResource = R.layout.image_notif_large;
            smallViewResource = R.layout.image_notif_small;
            largeImageTxt = R.drawable.image_notif_text_extra_coins_big;
            smallImageTxt = R.drawable.image_notif_text_extra_coins_small;
            hasImages = 1;
            style = 1;
        }
        else if (notifType == 5) {

            icon_size_small = R.drawable.image_notif_icon_jam_small;
            icon_size_large = R.drawable.image_notif_icon_free_hint;
            fbbutton = R.drawable.image_notif_cta_claim;
            background = R.drawable.image_notif_bg_02;
            bigViewResource = R.layout.image_notif_large;
            smallViewResource = R.layout.image_notif_small;
            largeImageTxt = R.drawable.image_notif_text_free_hint_big;
            smallImageTxt = R.drawable.image_notif_text_free_hint_small;
            hasImages = 1;
            style = 1;
        }
        else if (notifType == 6) {

            icon_size_small = R.drawable.image_notif_icon_jam_small;
            icon_size_large = R.drawable.image_notif_icon_brain;
            fbbutton = R.drawable.image_notif_cta_play;
            background = R.drawable.image_notif_bg_01;
            bigViewResource = R.layout.image_notif_large;
            smallViewResource = R.layout.image_notif_small;
            largeImageTxt = R.drawable.image_notif_text_brain_workout_big;
            smallImageTxt = R.drawable.image_notif_text_brain_workout_small;
            hasImages = 1;
            style = 1;
        }
        else if (notifType == 10)
        {
            // Daily puzzle art follows the copy index that sendNotif stored: index 0 to 3 picks
            // dp_big_text_01 to 04 and the matching small text, and index 3 also switches the
            // icon. The names are looked up at run time, so a missing drawable yields id 0 instead
            // of a build error.
            int eventHours = context.getSharedPreferences("dailyPuzzlePrefs", Context.MODE_PRIVATE).getInt("notif_sent",0);
            icon_size_small = R.drawable.dp_icon_big_01;
            if (eventHours == 3) icon_size_small = R.drawable.dp_icon_big_02;
            icon_size_large = icon_size_small;

            String eventText = String.valueOf(eventHours+1);
            String resName = "dp_big_text_0" + eventText;
            largeImageTxt = context.getResources().getIdentifier(resName,"drawable", context.getPackageName());
            resName = "dp_small_text_0" + eventText;
            smallImageTxt = context.getResources().getIdentifier(resName,"drawable", context.getPackageName());
            fbbutton = R.drawable.big_button;
            background = R.drawable.notif_bg_02;

            bigViewResource = R.layout.generic_notif_large;
            smallViewResource = R.layout.event_generic_small;

            hasImages = 1;
            style = 1;
        }
        else if (notifType == 43)
        {
            String totdWord = game.getTotdWord();
            // Stage two shows the word's letters separated by commas in the big sub-heading and
            // the plain word in the small view.
            String commaSeperatedWord = Util.getCommaSeperatedStringCharacters(totdWord);

            iconResource = R.drawable.notif_icon_totd_word_revealed;
            headingText = context.getString(R.string.totd_img_stage_2_heading_big);
            headingSize = 22;

            subHeadingText = context.getString(R.string.totd_img_stage_2_sub_heading_big).replace("%WORD%", "\"" + commaSeperatedWord + "\"");
            subHeadingSize = 18;

            smallHeadingText = context.getString(R.string.totd_img_stage_2_small).replace("%WORD%", "\"" + totdWord + "\"");

            smallSubHeadingText = "";

            fbbutton = R.drawable.big_button;
            background = R.drawable.notif_bg_06;

            bigViewResource = R.layout.generic_notif_dynamic_text_big;
            smallViewResource = R.layout.generic_notif_dynamic_text_small;

            hasImages = 1;
            style = 3;
        }
        else if (notifType == 44)
        {
            String totdWord = game.getTotdWord();

            iconResource = R.drawable.notif_icon_totd_almost_done;
            headingText = context.getString(R.string.totd_img_stage_3_heading_big);
            headingSize = 22;

            subHeadingText = context.getString(R.string.totd_img_stage_3_sub_heading_big).replace("%WORD%", "\"" + totdWord + "\"");
            subHeadingSize = 18;

            smallHeadingText = context.getString(R.string.totd_img_stage_3_small);
            smallSubHeadingText = "";

            fbbutton = R.drawable.big_button;
            background = R.drawable.notif_bg_06;

            bigViewResource = R.layout.generic_notif_dynamic_text_big;
            smallViewResource = R.layout.generic_notif_dynamic_text_small;

            hasImages = 1;
            style = 3;
        }
        else if (notifType == 18)
        {
            // images for the daily bonus calendar come from a separate function
            HashMap imgParams = getDailyBonusCalendarImageParams();


            icon_size_small = R.drawable.image_notif_icon_jam_small;
            icon_size_large = (Integer) imgParams.get("notifIconResourceLarge");
            fbbutton = R.drawable.image_notif_cta_claim;
            background = R.drawable.image_notif_bg_04;
            bigViewResource = R.layout.image_notif_large;
            smallViewResource = R.layout.image_notif_small;
            largeImageTxt = (Integer) imgParams.get("notifLargeTxtImg");
            smallImageTxt = (Integer) imgParams.get("notifSmallTxtImg");
            hasImages = 1;
            style = 1;
        }
        if (hasImages == 0)
        {
            return style;
        }

        // Style 1 fills the icons, button, background, text images and layouts; style 3 fills the
        // dynamic heading and sub-heading texts, sizes and colours.
        if (style == 1) {
            imgNotifParams.setCTAText(cta_text);
            imgNotifParams.setIconResourceSmall(icon_size_small);
            imgNotifParams.setIconResourceLarge(icon_size_large);
            imgNotifParams.setCTAIcon(fbbutton);
            imgNotifParams.setBackground(background);
            imgNotifParams.setBigViewResource(bigViewResource);
            imgNotifParams.setSmallViewResource(smallViewResource);
            imgNotifParams.setLargeTextImage(largeImageTxt);
            imgNotifParams.setSmallTextImage(smallImageTxt);
            imgNotifParams.setBigViewPaddingTop(20);
        }

        if (style == 3) {

            imgNotifParams.setBigViewResource(bigViewResource);
            imgNotifParams.setSmallViewResource(smallViewResource);
            imgNotifParams.setCTAText(cta_text);
            imgNotifParams.setIconResource(iconResource);
            imgNotifParams.setCTAIcon(fbbutton);
            imgNotifParams.setBackground(background);
            imgNotifParams.setHeadingText(headingText);
            imgNotifParams.setDefaultHeadingSize(headingSize);
            imgNotifParams.setSubHeadingText(subHeadingText);
            imgNotifParams.setDefaultSubHeadingColor(subHeadingColor);
            imgNotifParams.setDefaultSubHeadingSize(subHeadingSize);

            imgNotifParams.setSmallHeadingText(smallHeadingText);
            imgNotifParams.setSmallSubHeadingText(smallSubHeadingText);
            imgNotifParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.black));
        }
        return style;
    }

    public void setUpXpromoNotifType(String info) {
        try {
            JSONObject obj = new JSONObject(info);
            // Needs xpromoNotifType, day and timeSlot; without them the variant is reset to 0,
            // which makes handleXpromoNotif return.
            if (!obj.isNull("xpromoNotifType") && !obj.isNull("day") && !obj.isNull("timeSlot")) {
                // xpromoNotifType holds two variants as "installed_notInstalled": "5_7" gives 5
                // when the promoted game is installed and 7 otherwise. split with -1 keeps a
                // trailing empty part, so "5_" fails to parse when the second part is needed, and
                // the catch keeps the previous values.
                String[] notifTypes = obj.getString("xpromoNotifType").split("_", -1);
                String day = obj.getString("day");
                String timeSlot = obj.getString("timeSlot");
                Integer gameToBeInstalled = Integer.parseInt(obj.getString("gameToBeInstalled"));

                int gameIndex = -1;
                // The promoted game id must be in XPromoConstants.PSGAMEIDS; its index also
                // selects the package name checked for installation. An unknown id resets the
                // variant to 0.
                for (int i = 0; i < XPromoConstants.PSGAMEIDS.length; i++) {
                    if (gameToBeInstalled.equals(XPromoConstants.PSGAMEIDS[i])) {
                        gameIndex = i;
                        break;
                    }
                }

                if (gameIndex != -1) {
                    // first part applies when the promoted game is installed, second when it is not
                    Integer isInstalled;
                    if (Util.isAppInstalled(XPromoConstants.PSGamesPackageIds[gameIndex])) {
                        setXpromoNotifTypeAndReward(Integer.parseInt(notifTypes[0]));
                        isInstalled = 1;
                    } else {
                        setXpromoNotifTypeAndReward(Integer.parseInt(notifTypes[1]));
                        isInstalled = 0;
                    }
                    // Example: installed game 12 with variant 5 gives "1_12" and
                    // "5_<day>_<timeSlot>".
                    xpromoGameInstalledInfo = isInstalled.toString() + "_" + gameToBeInstalled.toString();
                    xpromoNotifInfo = getXpromoNotifTypeAndReward().toString() + "_" + day + "_" + timeSlot;
                    return;
                }
                setXpromoNotifTypeAndReward(0);
                return;
            }
            setXpromoNotifTypeAndReward(0);
        } catch (Exception e) {
            // malformed info keeps the previous values
        }
    }

    public void setXpromoNotifTypeAndReward(Integer xpromoNotifTypeAndReward) {
        this.xpromoNotifTypeAndReward = xpromoNotifTypeAndReward;
    }

    private void handlePuzzleClearStreakNotif(int alarmNo) {
        try {
            SharedPreferences prefs = context.getSharedPreferences( "pcs", Context.MODE_PRIVATE );
            // Copy by pcs_copy_index, where 1 picks the second copy; on a day the player already
            // logged in, the previous day's streak type picks the streak word.
            int shared_pref_value = prefs.getInt("pcs_copy_index", 0);
            String message = context.getString(R.string.puzzle_clear_streak_notif_1);
            if (shared_pref_value == 1)
                message = context.getString(R.string.puzzle_clear_streak_notif_2);

            int activeStreakType = game.getActiveStreakType();
            if (Util.getDayOfYear() == game.getLastLogin()) activeStreakType = game.getPreviousDayStreakType();

            String text = context.getString(R.string.bronze);
            if (activeStreakType == 2) text = context.getString(R.string.silver);
            else if (activeStreakType == 3) text = context.getString(R.string.gold);

            message = message.replace("%TEXT%", text);

            NotificationParams params = new NotificationParams(context);
            GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
            params.setSmallViewMessage(message);
            params.setBigViewMessage(message);
            params.setNotifName("puzzle_clear_streak_notif");
            params.setAlarmNo(alarmNo);

            params.setNotifType(55);

            sendNotif(0, params, imageParams);

            // Runs whatever sendNotif returned, so the day is marked and the copy alternates even
            // when the notification was held back.
            onPuzzleClearStreakNotifSent(context);
        }
        catch (Exception e) {
            Log.e("crosswordjam2", "PUZZLE_CLEAR_STREAK_NOTIF: handlePuzzleClearStreakNotif: 3: Exception " + e.getMessage());
        }
    }

    private static boolean checkForPuzzleClearStreakNotifPriority(int type)
    {
        // The calendar bonus (18) and the daily puzzle (10) keep their place over a streak
        // notification; every other kind can be replaced.
        if (type == 18)
            return false;

        if (type == 10)
            return false;

        return true;
    }

    public enum ERRORS
    {
        SENT_RECENTLY,
        C_0,
        C_NO_MATCH,
        C_SENT_RECENTLY,
        L_0,
        L_NO_MATCH,
        L_SENT_RECENTLY,
        NO_LIVES,
        DB_GRANTED,
        PU_DIFFERENT,
        EARLY_OR_LATE
    }
}
