package in.mellavo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import androidx.core.app.NotificationCompat;
import in.mellavo.common.Track;
import in.mellavo.crosswordjam2.R;
import in.mellavo.pspn.Quests;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    public static int ALARM_D0_D1_NOTIF_COUNTER;

    /**
     * Delay in milliseconds (two minutes) before exitApp may end the process.
     */
    private static final int APP_STOP_INTERVAL = 120000;
    private static final int APP_STOP_INTERVAL_EVENT = 120000;

    /**
     * These ids must stay distinct. They are compared against type in getNotif and against
     * notifType in doesNotifHaveSeparateCap.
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
     * Streak levels in ascending order, from locked up to gold.
     */
    private static final int PCS_STREAK_TYPE_LOCKED = 0;
    private static final int PCS_STREAK_TYPE_BRONZE = 1;
    private static final int PCS_STREAK_TYPE_SILVER = 2;
    private static final int PCS_STREAK_TYPE_GOLD = 3;

    public static boolean testCurPlayer = false;
    public static boolean inTestMode;

    public static int testNotifType = NOTIF_PUZZLE_PREVIEW;
    public static int testDays = -1;
    private static boolean appPaused = false;

    public static Bundle lastNotifBundle = null;

    public static int notifOptsVariant;
    public static int notifOptsV2Variant = 0;

    public static boolean isLapserNotif = false;

    public static int notifType;

    private Quests quests = null;
    private Flags flags = null;
    private Track track = null;

    // notification types
    private int type = NOTIF_ORDINARY;

    private Context context = null;
    private static Game game;
    public static NotificationManager notificationManager;

    /**
     * Read by the exit timer when it fires. It must be true for the process to survive exitApp.
     */
    private static boolean appLive = false;

    /**
     * Shared across receiver instances. Every notification builder overwrites it, and
     * getInviteFriendsNotif reads it to choose between text and image.
     */
    public static String textOrImage = "image";
    public String trackday = "";
    private boolean isCrashlyticsInitSuccessful = false;

    private Integer xpromoNotifTypeAndReward = 0;
    private String xpromoNotifInfo = "";
    private String xpromoGameInstalledInfo = "";
    private int notifTestingType = 0;
    private int notifTestingDay = -1;

    // days after lapsing on which the welcome back texts are used
    private boolean checkAndSetNotifParamsForWelcomeBackGiftNotif(NotificationParams notifParams, int notifDay) {
        boolean toSet = false;
        int lapserDays = game.getWelcomeBackLapserDays();
        // Worked example: lapserDays = 3 gives days 3, 4, 8, 9, 13, 14, 18, 19, 23, 24 and 28.
        // That is a pair every five days, then a single day at +25.
        int[] reward_days = new int[]{lapserDays, (lapserDays + 1), (lapserDays + 5), (lapserDays + 6), (lapserDays + 10), (lapserDays + 11), (lapserDays + 15), (lapserDays + 16), (lapserDays + 20), (lapserDays + 21), (lapserDays + 25)};
        for (int k = 0; k < reward_days.length; k++) {
            if (notifDay == reward_days[k]) {
                // Params are set at most once, on the first matching day. The break stops the
                // scan.
                setWelcomeBackTextNotifParams(notifParams);
                toSet = true;
                break;
            }
        }

        return toSet;
    }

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

        // The channel id only takes effect from API 26 (Android O), where a notification without a
        // channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }
        Notification notification = builder.build();
        // Side effect on shared static state: after any plain notification, textOrImage reads
        // "text" and testNotifType is reset to 0.
        textOrImage = "text";
        testNotifType = 0;
        return notification;
    }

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

        // useBigText picks the text style. Otherwise the expanded view shows the resId image as a
        // big picture. The collapsed view always uses bmIcon as its large icon.
        if (useBigText)
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(noteText));
        else
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }

        Notification notification = builder.build();
        // Records the last shown style in shared static state, as commonNotif does with "text".
        textOrImage = "expandable";
        testNotifType = 0;
        return notification;
    }

    private Notification getNotification(PendingIntent thePendingIntent, String noteTitle, String message, String message2, Bitmap bmIcon, Bitmap bmIcon2, String button_text, int pos, int type, Bitmap userImage) {
        RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.notif_dailybonus);
        contentViewBig.setTextViewText(R.id.notif_msg, message2);
        contentViewBig.setTextViewText(R.id.lets_play, button_text);
        contentViewBig.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);
        contentViewBig.setImageViewBitmap(R.id.notif_preview, bmIcon);
        contentViewBig.setImageViewBitmap(R.id.notif_icon, userImage);

        Bitmap bmIcon1;
        // The collapsed view uses bmIcon2 when given, and otherwise falls back to the same image
        // as the expanded preview.
        if (bmIcon2 == null)
            bmIcon1 = bmIcon;
        else
            bmIcon1 = bmIcon2;

        // Here type is the layout resource id for the collapsed view, not one of the NOTIF_
        // constants.
        RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), type);
        contentViewSmall.setTextViewText(R.id.notif_msg, message);
        contentViewSmall.setTextViewText(R.id.lets_play, button_text);
        contentViewSmall.setOnClickPendingIntent(R.id.lets_play, thePendingIntent);
        contentViewSmall.setImageViewBitmap(R.id.notif_icon, bmIcon1);

        return imageNotif(thePendingIntent, noteTitle, message, message2, bmIcon, contentViewBig, contentViewSmall);
    }

    private Notification getCompassNotif(PendingIntent thePendingIntent, String noteTitle, String noteText, String message, Bitmap bmIcon, String button_text) {
        // The expanded view shows message and the collapsed view shows noteText. Both share one
        // button and the same pending intent.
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
            // Any reward day outside 1..7, including 0 or negative values, reuses the day-7
            // images.
            default:
                imageHashMap.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d7);
                imageHashMap.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d7_big);
                imageHashMap.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d7_small);
        }
        return imageHashMap;
    }

    private HashMap getDailyBonusCalendarText(int pos) {
        Log.i("Launchapp", "Daily bonus reward day is->" + pos);
        // Values are mixed: "viewMessage" holds a String and the other keys hold drawable resource
        // ids. This is why the map is raw and callers must cast per key.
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
            // Outside 1..7 the message and icon are the generic ones, but the large and small text
            // images are the day-6 ones.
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

    private Notification getDailyBonusNotif(PendingIntent thePendingIntent, String noteTitle, String message, Bitmap bmIcon, String button_text) {
        // The expanded view sets no message text, only the button and preview image. The message
        // appears only in the collapsed view.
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

    private Notification getInviteFriendsNotif(PendingIntent thePendingIntent, String noteTitle, String messageNotif, String message2,
                                               Bitmap bmIcon, String button_text, Bitmap[] friendImages) {
        Log.i("AlarmReceiver", "textOrImage is  " + textOrImage);
        // The custom layout has exactly four friend slots, so any other array length, a null
        // array, or textOrImage set to "text" falls back to the plain text notification.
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
            // The collapsed view shows only the first friend's image.
            contentViewSmall.setImageViewBitmap(R.id.notif_icon, friendImages[0]);

            return imageNotif(thePendingIntent, noteTitle, messageNotif, messageNotif, bmIcon, contentViewBig, contentViewSmall);
        }
    }

    /**
     * type is stored under "notifCap" and spSentKey under "spSentKey".
     */
    private JSONObject getJsonObjForSeperateNotifCap(int type, String spSentKey) {
        JSONObject json = new JSONObject();
        // If put fails, the object is still returned, possibly with only some keys set.
        try {
            json.put("notifCap", type);
            json.put("spSentKey", spSentKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private Notification getNotif(PendingIntent thePendingIntent, String noteTitle, String message, String message2,
                                  Bitmap bmIcon, Bitmap bmIcon2, String button_text, int type, int x, Bitmap[] friendImages, Bitmap userImage) {
        // If the app was last opened on a different version code than the one installed, every
        // type gets the plain text notification. This path uses message2 with bmIcon2, while the
        // fallback at the end uses message2 with bmIcon.
        if (game.getAppOpenVersion() != Util.getVersionCode()) {
            return commonNotif(thePendingIntent, noteTitle, message2, bmIcon2);
        } else {
            // The spinner layout is used only when text-only notifications are not forced.
            // Otherwise it falls through to the plain text notification.
            if (NOTIF_SPINNER == type && !Util.shouldShowOnlyTextNotif()) {
                return getSpinnerNotif(thePendingIntent, noteTitle, message, bmIcon);
            } else if (NOTIF_INVITE_FRIENDS == type) {
                textOrImage = "text";
                return getInviteFriendsNotif(thePendingIntent, noteTitle, message, message2, bmIcon, button_text, friendImages);
            }
        }
        // Every type other than spinner and invite friends ends here as plain text.
        textOrImage = "text";
        return commonNotif(thePendingIntent, noteTitle, message2, bmIcon);
    }

    // Ends the process after a delay unless the app has come to the foreground meanwhile
    private void exitApp() {
        Log.i("AlarmReceiver", "exit application :: appLive: " + appLive);
        if (appLive == true)
            return;

        // The delay is APP_STOP_INTERVAL, 120000 ms (two minutes). The timer runs on its own
        // thread, so appLive is read again when it fires, not only at scheduling.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // System.exit ends the whole process. If the app came to the foreground during
                    // the two minutes, appLive is now true and the process is left running.
                    if (false == appLive) {
                        System.exit(0);
                    }
                } catch (Exception e) {
                    logCrashlyticsException(e);
                }
            }
        }, APP_STOP_INTERVAL);
    }

    private boolean doesNotifHaveSeparateCap() {
        // Only types listed here count as having their own cap. Add a type to this array to take
        // it out of the shared cap check.
        int[] separateCapNotifArray = new int[]{NOTIF_REWARDED_VIDEOS};
        for (int separateCapNotifType : separateCapNotifArray) {
            // This compares the static notifType, not the instance field type.
            if (notifType == separateCapNotifType) {
                Log.i("AlarmReceiver", "ad click notifs: notif has separate cap: " + notifType);
                return true;
            }
        }
        Log.i("AlarmReceiver", "ad click notifs: notif deosn't have separateCap: " + notifType);
        return false;
    }
}
