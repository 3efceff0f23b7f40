package in.mellavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.crosswordjam2.R;
import in.mellavo.pspn.Quests;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the broadcastReceiver for the game's alarms.
 * It sends local notifications as applicable.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static boolean appLive;
    private static boolean appPaused;
    private static Game game;

    /**
     * If the app is in test mode
     */
    public static boolean inTestMode;

    /**
     * Extras of the last notification sent
     */
    public static Bundle lastNotifBundle;
    /**
     * When not 0, types 37 to 40 can raise the daily limit and the event-time filter in sendNotif
     * is skipped.
     */
    public static int notifOptsVariant;

    /**
     * Type of notif
     */
    public static int notifType;

    /**
     * If the test player counts as a current player
     */
    public static boolean testCurPlayer;

    /**
     * Test days
     */
    public static int testDays=-1;
    /**
     * Set by sendNotif to 1 for image or expandable notifs and to 0 for text.
     */
    public static int testNotifType=1;

    /**
     * The notif is shown as text or image
     */
    public static String textOrImage="image";

    private Quests quests = null;
    private Flags flags = null;
    private Context context = null;
    private boolean isCrashlyticsInitSuccessful = false;
    private String xpromoNotifInfo = "";
    private String xpromoGameInstalledInfo = "";

    //Maps a notif type to its separate notification cap and the key storing the number of times it was sent
    private HashMap getSeparateNotifCapAndSentKey() {
        HashMap<Integer, JSONObject> separateNotifCapHashMap = new HashMap<>();

        JSONObject rewardedVideosObj = getJsonObjForSeperateNotifCap(game.getRewardedVideosDailyNotifCap(), "rv_times_sent");
        // 42 is the rewarded videos notif
        separateNotifCapHashMap.put(42, rewardedVideosObj);

        return separateNotifCapHashMap;
    }

    private Notification getSpinnerNotif(PendingIntent contentIntent, String pDesc, String actionMsg, Bitmap icon) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large);
        RemoteViews remoteViewsSpinner = new RemoteViews(context.getPackageName(), R.layout.notif_spinner);
        return imageNotif(contentIntent, pDesc, actionMsg, actionMsg, icon, remoteViews, remoteViewsSpinner);
    }

    // "C" + consecutive logins for current players, "L" + days missed for lapsed players
    public static String getTrackDay() {
        int lastLogin = game.getLastLogin();
        int consecutiveLogins = game.getConsecutiveLogins();
        int today = Util.getDayOfYear();
        int dayDiff = today - lastLogin;
        int daysMissed = dayDiff - 1;
        // Across the new year, day 365 to day 1 gives dayDiff -364, which becomes 0 here. A login
        // earlier the same day gives -1, which becomes 364, but lastLogin == today keeps such a
        // player current below.
        if (daysMissed < 0) {
            // last login was in the previous year
            daysMissed = dayDiff + 364;
        }
        boolean isCurPlayer = true;
        if (lastLogin != 0 && lastLogin != today && lastLogin != today - 1 && daysMissed != 0) {
            isCurPlayer = false;
        }
        // Test mode replaces both the streak and the days missed with testDays, and the
        // current/lapsed choice with testCurPlayer.
        if (inTestMode) {
            consecutiveLogins = testDays;
            isCurPlayer = testCurPlayer;
            daysMissed = consecutiveLogins;
        }
        return isCurPlayer ? "C" + consecutiveLogins : "L" + daysMissed;
    }

    public static String getTriviaNotifInfo() {
        String triviaNotifInfo = Util.getDataFromFile(game.getTriviaJsonPath(), "triviaNotifs.json");
        return triviaNotifInfo == null ? "" : triviaNotifInfo;
    }

    /**
     * Sends the bonus-word reminder as a plain text notification (viewType 0). It becomes the "jar
     * full" variant, type 8, when the bonus jar is already full.
     */
    private void handleAlarmAfter(int id){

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
			sendNotif(0, notifParams, imageParams);
    }

    private void handleDailyPuzzleExpiryNotif(int id) {
        int dailyPuzzleExpiryNotifType = game.getShowDailyPuzzleExpiryNotifs();
        // Outside test mode a value of 0 turns this reminder off.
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

    private Notification imageNotif(PendingIntent contentIntent, String title, String msg, String actionMsg, Bitmap icon,
            RemoteViews bigContentView, RemoteViews contentView) {
        int apiVersion = Build.VERSION.SDK_INT;
        // Sets the shared textOrImage tracking label as a side effect.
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
        // The expanded view is set on the built notification, not through the builder.
        if(bigContentView != null) {
            notif.bigContentView = bigContentView;
        }
        return notif;
    }

    //This function increments the number of notifications sent on a day by 1
    private void incDailyNotifSent(){
        Context context = this.context;
        SharedPreferences preferences  = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        int timesSent = preferences.getInt("times_sent", -1);
        String key = "times_sent";
        String date ="date_sent";
        String unslottedKey = "unslotted_sent";
        String dateLast = preferences.getString(date, "01/01/2000");
        int unslottedSent = preferences.getInt(unslottedKey, 0);
        int[] newSeparatelySlottedNotifs = new int[]{37, 38, 39, 40};
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayDate = sdf.format(cal.getTime());
        // The stored date is local dd/MM/yyyy, so counters roll over at device midnight. The
        // "01/01/2000" default makes the first call ever take this path, which replaces the -1
        // default of times_sent with 0.
        if(dateLast.equals(todayDate)==false){
        	// The separate caps reset together with the global count, before this send is counted,
        	// so the first send of a day counts from 0.
        	resetSeparateCapNotifs();
        	timesSent = 0;
        	unslottedSent = 0;
        }
        // A notif with its own cap counts only against that cap and never against times_sent.
        if(!doesNotifHaveSeparateCap()){
        	timesSent +=1;
	        for(int i=0;i < newSeparatelySlottedNotifs.length;i++){
	            if(notifType==newSeparatelySlottedNotifs[i]){
	                // Set to 1, not incremented. When notifOptsVariant is not 0, the global limit
	                // grows by at most one per day, however many of types 37 to 40 go out.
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
                    // On a JSON error this returns before the write below, so the stored date and
                    // total stay as they were.
                    return;
                }
            }

        }
        preferences.edit().putString(date, todayDate).putInt(key, timesSent).putInt(unslottedKey, unslottedSent).apply();
    }

    private void incXpromoNoitfSent(){
        Context context = this.context;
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
        int timesSent = preferences.getInt("times_sent", -1);
        String date ="date_sent";
        String unslottedKey="unslotted_sent";
        String dateLast = preferences.getString(date, "01/01/2000");
        int unslottedSent = preferences.getInt(unslottedKey, 0);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayDate = sdf.format(cal.getTime());
        int limit = game.getAllNotificationCap();
        // Counts stored under an earlier date never block. Worked example: cap 4, notifOptsVariant
        // 1, unslotted_sent 1 gives a limit of 5.
        if(dateLast.equals(todayDate)){
            if(notifOptsVariant!=0){
                limit +=unslottedSent;
            }
        }
        if(dateLast.equals(todayDate)){
            // A separately capped notif is checked only against its own cap, never against the
            // global limit.
            if(doesNotifHaveSeparateCap()) {
                return isDailyLimitReachedForSeparateCapNotif();
            }
            if(timesSent >= limit){
                return true;
            }
        }
        return false;
    }

    public static boolean isTodaysTimestamp(long ts){
        Calendar tsCal = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();
        tsCal.setTimeInMillis(ts);
        // Only the day of year is compared, so the same calendar day in another year also returns
        // true.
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
        // A count stored under an earlier date never blocks. With nothing stored, the count reads
        // as -1.
        return timesSent >= limit && dateLast.equals(todayDate);
    }

    private void logCrashlyticsException(Exception e) {
        if (isCrashlyticsInitSuccessful) {
            Analytics.logException(e);
        }
    }

    /**
     * Flips pcs_copy_index between 0 and 1 at most once per day of year. Any failure is logged and
     * swallowed.
     */
    private static void onPuzzleClearStreakNotifSent(Context ctx)
    {
        try
        {
            Calendar today = Calendar.getInstance();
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
        context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE).edit().putInt("rv_times_sent", 0).apply();
    }

    // viewType: 0 = text, 1 = large image, 2 = expandable, 3 = image with text
    private boolean sendNotif(int viewType,NotificationParams notifParams,GenericImageNotificationParams imageParams) {
        Context context = this.context;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists is allowed, so this runs on every send.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null)
        {
            CharSequence channelName = "WordJam";
            int channelImportance =  NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL,channelName,channelImportance);
            notificationManager.createNotificationChannel(channel);
        }

        // The tracked label comes from the requested viewType and notifType 41. The text-only
        // override below changes viewType but not this label.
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
        if(notifType==23){
            isXpromoNotif = true;
        }
        boolean showXpromoConsideringGlobalCap = quests.getShouldObeyGlobalNotifCap();

        if(notifName == "bonus_db" || notifType == 41 ){
            notifName = notifName+ "_" + notifParams.getDayType();
        }

        if (!inTestMode && AlarmReceiver.appLive && !AlarmReceiver.appPaused) {
            Track.trackCounterNative("local", "not_sent", notifTrackDay, notifName, "app_open", textOrImage, "", "1", "");
            if (isXpromoNotif) {
                PSPNGameSpecific.sendXpromoNotifTracking(this.xpromoNotifInfo, this.xpromoGameInstalledInfo, 0, 1);
            }
            return false;
        }
        String notifStatus = "not_blocked";
        if (notificationManager!=null && !notificationManager.areNotificationsEnabled()) {
            notifStatus = "game_blocked";
        }

        // An xpromo notif is held to the global limit only when quests says it should obey it. The
        // same condition decides below whether it is counted in that limit.
        if (!inTestMode && isDailyNotifLimitReached() && (!isXpromoNotif || (isXpromoNotif && showXpromoConsideringGlobalCap))) {
            Track.trackCounterNative("local", "not_sent", notifTrackDay, notifName, "limit_reached", textOrImage, "", "1", "");
            if (isXpromoNotif) {
                PSPNGameSpecific.sendXpromoNotifTracking(this.xpromoNotifInfo, this.xpromoGameInstalledInfo, 0, 2);
            }
            return false;
        }

        // While the event is running and the user is in the leaderboard, only the listed notifs are sent
        if (notifOptsVariant == 0 && Event.load() && Event.isUserPutInLeaderboard() && !isXpromoNotif) {
            // The event end is stored in seconds. An end of 0 means no running event is known, so
            // nothing is filtered.
            long eventEndTimestamp = (long)Event.getEventEndTimestamp()*1000L;
            if (eventEndTimestamp != 0 && Util.getCurrentTimestampMs() < eventEndTimestamp) {
                boolean splitNotif = false;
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

        if(Util.shouldShowOnlyTextNotif()){
            viewType = 0;
        }

        Intent intent = new Intent(context, AppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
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
        // Set for every notification built here, even if shouldSendNotif declines it below.
        AlarmReceiver.lastNotifBundle = bundle;
        // A new request code per send keeps each PendingIntent's extras separate. Two sends that
        // get the same value share the first one's extras, because extras don't count when
        // matching pending intents.
        int flags = (int) Util.getCurrentTimestamp();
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

        if (viewType== 2){
            Bitmap expridId = imageParams.getExpandableImage();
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
        	// TRACK_PIGGY_LEVEL is indexed from piggy level 1. Blocked sends skip this, so the
        	// "game_blocked" status survives for the check below.
        	piggyLevel = game.getCurrentPiggyLevel();
        	notifStatus = Constants.TRACK_PIGGY_LEVEL[piggyLevel-1];
        }


        // Xpromo notifs go out even when shouldSendNotif declines.
        if(shouldSendNotif(notificationManager, notifName, notifTrackDay) || isXpromoNotif){
        	    setNotifTriggered(notifType, context);

                // A fixed id per kind means a new notif replaces the previous one of the same kind
                // still on screen.
                notificationManager.notify(isXpromoNotif ? 10012 : 10009, notification);
                if(!isXpromoNotif || (isXpromoNotif && showXpromoConsideringGlobalCap)){
                    incDailyNotifSent();
                }

                if(isXpromoNotif){
                    incXpromoNoitfSent();
                    PSPNGameSpecific.sendXpromoNotifTracking(this.xpromoNotifInfo, this.xpromoGameInstalledInfo, 1, - 1);
                    //clearing these after they are sent
                    this.xpromoNotifInfo = "";
                    this.xpromoGameInstalledInfo = "";
                }

                MachineLearningData.incMLData(Util.fromUnderscoreCaseToCamelCase(notifName)+"NotifSent");

                if(notifType == 10){
                    Calendar cal = Calendar.getInstance();
                    SharedPreferences preferences = context.getSharedPreferences("dailyPuzzlePrefs", Context.MODE_PRIVATE);
                    int dailyPuzzleNotifSent = preferences.getInt("notif_sent", 0);
                    // Cycles 0, 1, 2, 3, then back to 0.
                    preferences.edit()
                    .putInt("notif_sent", (dailyPuzzleNotifSent + 1)%4)
                    .putInt("day_sent", cal.get(Calendar.DAY_OF_YEAR))
                    .apply();

                }

                //Set the last daily notif time in flags if this is not a new notif
                long currentTimestamp = Util.getCurrentTimestamp();
                // Only older notifs update the last daily notif time. Ones marked new, like the
                // bonus word notif, leave it alone.
                if(!notifParams.isNewNotif())
                {
                    try {
                        this.flags.setLastDailyNotif(currentTimestamp);
                }
                    catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                if(alarmNo == 32)
                {
                    this.flags.setLastEarlyEveningNotif(currentTimestamp);
                }
                else if(alarmNo == 34)
                {
                    this.flags.setLastEODNotif(currentTimestamp);
                }

            if(notifType==48)
            {
                SharedPreferences triviaPreferences = context.getSharedPreferences("trivia_notif", Context.MODE_PRIVATE);
                int triviaNotifSentCount = triviaPreferences.getInt("trivia_notif_count", 0);
                String triviaNotifCount = "_"+triviaNotifSentCount;
                // The trivia count becomes part of the tracked label, for example "text_2".
                textOrImage+=triviaNotifCount;
            }
            // Saves the timestamps set above.
            this.flags.save("alarm");
            if (notifStatus == "game_blocked") {
                Track.trackCounterNative("local", "not_sent", notifTrackDay, notifStatus, "" + alarmNo, "", "", "1", ""); //Game blocked notification
            } else {
                Track.trackCounterNative("local", "sent", notifTrackDay, notifName, "" + alarmNo, textOrImage, notifStatus, "1", "");
            }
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
}
