package in.mellavo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.crosswordjam2.R;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoConstants;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver
{

    private static Game game;
    private Quests quests = null;
    private Flags flags = null;
    private Track track = null;
    /**
     * Refreshed from game on every received alarm.
     */
    public static int notifOptsVariant = 0;

    private int type = 0;
    private Context context = null;
    private boolean isCrashlyticsInitSuccessful = false;
    /**
     * Stays 0 unless setUpXpromoNotifType finds a matching game.
     */
    private Integer xpromoNotifTypeAndReward = 0;
    private String xpromoNotifInfo = "";
    private String xpromoGameInstalledInfo = "";

    public static boolean inTestMode = false;
    /**
     * -1 means no test override; any other value switches on test mode in onReceive.
     */
    public static int testDays = -1;
    public static boolean testCurPlayer = false;

    private int notifTestingType = 0;
    private int notifTestingDay = -1;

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
            // Game state is read through this storage, so it is opened before any singleton loads.
            // If it fails, the alarm is abandoned without calling exitApp.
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
        String selectedLanguage = psPrefs.getString("selectedLanguage", "");

        if (!selectedLanguage.equals(""))
        {
            Configuration configuration = context.getResources().getConfiguration();
            Locale locale =new Locale(selectedLanguage);
            configuration.setLocale(locale);
            // createConfigurationContext returns a new context rather than changing the old one.
            // Only the returned context produces strings in the chosen language, so it must
            // replace the local variable before anything below uses it.
            context = context.createConfigurationContext(configuration);
        }

        // Stored after the locale swap so every handler's getString call resolves in the selected
        // language.
        this.context = context;

        try
        {
            // Each setContext call has to run before the matching get() below. An exception here
            // is reported, but the alarm is still processed.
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

        Bundle bundle = intent.getExtras();
        // Without extras there is no type to dispatch on, so the alarm ends after tracking.
        if(bundle == null) {
            Track.trackCounterNative("local","not_sent","","bundle_missing","","","","1","");
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }
        String info = bundle.getString("info");

        try
        {
            // "type" is required; a missing or non-integer value ends the alarm through the catch
            // block. The two testing keys are optional and keep their defaults of 0 and -1.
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

            // track is null when the earlier initialisation failed before Track.get() ran.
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
        notifOptsVariant = game.getNotifOptsVariant();

        String notifTag;
        int lastForDay;
        boolean forC                = false;

        // A player counts as current when lastLogin is 0, today, or yesterday. Otherwise the tag
        // is built from the number of days missed.
        if ((lastLogin == 0) || (lastLogin == curDayOfYear) || (lastLogin == (curDayOfYear - 1)))
            forC = true;

        // Full days missed since the last login, used only for the L tag. For example, lastLogin
        // 100 and day 104 gives 3, so the tag is "L3". The value is also computed for current
        // players but is not used for them.
        lastForDay = curDayOfYear - lastLogin - 1;

        inTestMode = false;
        // testDays is static and stays -1 unless set elsewhere. Any other value forces the tag
        // inputs, and inTestMode also bypasses the quiet-hours check and the all-puzzles-done
        // check below.
        if (testDays != -1) {
            inTestMode = true;
            forC = testCurPlayer;
            consLogins = testDays;
            lastForDay = testDays;
        }

        // Produces tags such as "C5" (five consecutive logins) or "L3" (three days away).
        if (forC)
            notifTag = "C" + consLogins;
        else
            notifTag = "L" + lastForDay;

        // Quiet hours run from 23:00 through 06:59 local time. This return and the next one leave
        // before the track save and exitApp at the end of onReceive.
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


            // Types not listed here go to handleDailyNotif. Cases that share a handler pass the
            // type on so the handler can tell them apart.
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
                    // Must run before handleXpromoNotif, which works from the xpromo fields this
                    // call sets.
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
                    // Testing type whose text and day come from the optional notifTestingType and
                    // notifTestingDay keys in info.
                    handleNotifTextTesting(type, notifTestingType, notifTestingDay);
                    break;
                }
                default: {
                    handleDailyNotif(type);
                    break;
                }
            }

            // Tracking is saved and synced before exitApp ends the process.
            if (track != null)
            {
                track.save();
                track.syncTracking();
            }
        }

        exitApp();

    }

    /**
     * Fills imgNotifParams only for styles 1 and 3 and returns the style to use. Types not handled
     * here return the style they were given, unchanged.
     */
    public int setImageNotif(int notifType, GenericImageNotificationParams imgNotifParams, int style) {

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
        // Type 4 always gets images. Every other type gets them only when the V2 variant is
        // non-zero.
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
            // notif_sent picks the art. A count of 3 switches the icon, and the text drawables use
            // count + 1: a count of 2 gives "dp_big_text_03". getIdentifier returns 0 when no
            // drawable has that name.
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
            String commaSeperatedWord = Util.getCommaSeperatedStringCharacters(totdWord);

            iconResource = R.drawable.notif_icon_totd_word_revealed;
            headingText = context.getString(R.string.totd_img_stage_2_heading_big);
            headingSize = 22;

            // The big sub-heading uses the word as returned by getCommaSeperatedStringCharacters,
            // while the small heading uses the plain word. Both are wrapped in double quotes in
            // place of %WORD%.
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
            // The map must hold Integer values under these three keys. A missing key fails when it
            // is unboxed into int, and any other value type fails the cast.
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
            // The top padding applies only to the style 1 big view.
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

    /**
     * xpromoNotifType holds two parts joined by "_": the first applies when the promoted game is
     * installed, the second when it is not. For example, "5_7" with the game installed gives 5.
     * The limit of -1 keeps empty parts, so "5_" still splits into two.
     */
    public void setUpXpromoNotifType(String info) {
        try {
            JSONObject obj = new JSONObject(info);
            if (!obj.isNull("xpromoNotifType") && !obj.isNull("day") && !obj.isNull("timeSlot")) {
                String[] notifTypes = obj.getString("xpromoNotifType").split("_", -1);
                String day = obj.getString("day");
                String timeSlot = obj.getString("timeSlot");
                Integer gameToBeInstalled = Integer.parseInt(obj.getString("gameToBeInstalled"));

                int gameIndex = -1;
                // PSGAMEIDS and PSGamesPackageIds are read with the same index, so their entries
                // must line up.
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
                    // For example, a not-installed game with id 3 gives "0_3". Type 7 with day "2"
                    // and slot "1" gives xpromoNotifInfo "7_2_1".
                    xpromoGameInstalledInfo = isInstalled.toString() + "_" + gameToBeInstalled.toString();
                    xpromoNotifInfo = getXpromoNotifTypeAndReward().toString() + "_" + day + "_" + timeSlot;
                    return;
                }
                // An id that matches no promoted game sets the value to 0 but leaves both info
                // strings unchanged.
                setXpromoNotifTypeAndReward(0);
                return;
            }
            // Any of the three keys missing or null also sets the value to 0.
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
            // A copy index of 1 selects the second text; any other value, including an unset one,
            // selects the first.
            int shared_pref_value = prefs.getInt("pcs_copy_index", 0);
            String message = context.getString(R.string.puzzle_clear_streak_notif_1);
            if (shared_pref_value == 1)
                message = context.getString(R.string.puzzle_clear_streak_notif_2);

            int activeStreakType = game.getActiveStreakType();
            // Once the player has logged in today, the message names the previous day's streak
            // type instead of the active one.
            if (Util.getDayOfYear() == game.getLastLogin()) activeStreakType = game.getPreviousDayStreakType();

            // Streak type 2 reads silver, 3 reads gold, and any other value reads bronze.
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

            // Runs only after sendNotif returns normally; an exception inside sendNotif skips it.
            onPuzzleClearStreakNotifSent(context);
        }
        catch (Exception e) {
            Log.e("crosswordjam2", "PUZZLE_CLEAR_STREAK_NOTIF: handlePuzzleClearStreakNotif: 3: Exception " + e.getMessage());
        }
    }

    /**
     * Returns false only for types 18 and 10.
     */
    private static boolean checkForPuzzleClearStreakNotifPriority(int type)
    {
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
