package in.mellavo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.crosswordjam2.R;
import in.mellavo.pspn.Quests;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

// Receives the game's alarms and sends the matching local notifications.
public class AlarmReceiver extends BroadcastReceiver {

    private Flags flags = null;
    private static Game game;
    public static boolean inTestMode;
    public static int notifType;
    private Context context = null;
    private Quests quests = null;
    public void handleDayEndNotification(int alarmNo, String notifTag, boolean isControlGroup, int dayOfMonth) {
        long lastEODNotifTs = flags.getLastEODNotif();
        long currentTimestamp = Util.getCurrentTimestamp();
        // A missing last-send time of 0 gives a large difference, so the notif goes out.
        // inTestMode skips the 12-hour (43200 s) cooldown entirely.
        if (!inTestMode && currentTimestamp - lastEODNotifTs < 12 * 60 *60) {
            // notification sent less than 12 hours ago
            Track.trackCounterNative("local", "not_sent", notifTag, "sent_recently", "" + alarmNo, ""+lastEODNotifTs, "", "0", "");
            Analytics.notifNotSentEventFor(notifTag, "" + alarmNo, "sent_recently");
            return;
        }

        // The puzzle clear streak notif replaces every other day-end notif. It still passes the
        // cooldown check above, but the branches below never run.
        if(shouldSetPuzzleClearStreakNotif(alarmNo, isControlGroup)) {
            handlePuzzleClearStreakNotif(alarmNo);
            return;
        }
        // notifType is static and shared, so every handler overwrites it. 9 stays only if the
        // daily quest branch is chosen. setImageNotif reads the value set last.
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
        // The daily puzzle notif goes out at most once per day of year, and only to the control
        // group. This method neither updates day_sent nor notif_sent.
        if(game.getShowDailyPuzzleExpiryNotifs() == 1 && daySent != calNotif.get(Calendar.DAY_OF_YEAR) && isControlGroup) {
            notifType = 10;
            // Names are 1-based: a stored index of 0 gives "daily_puzzle1".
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
            String notifString = context.getString(R.string.pet_engagement).replace("%TEXT%", game.getActivePetName());
            notifParams.setNotifName("pet_engage");
            notifParams.setSmallViewMessage(notifString);
            notifParams.setBigViewMessage(notifString);
        }else if(game.getIsInBonusNotifOptsVariant() && isControlGroup &&
                ((day==0) || (day == 1))) {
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
            // No branch matched, so nothing is sent and nothing is tracked.
            return;
        }

        // The template id comes from the chosen notifType, so the branch above must set notifType
        // before this call.
        int templateId = setImageNotif(notifType, imageParams, templateType);
        sendNotif(templateId, notifParams, imageParams);
    }

    public void handleDbcD0Notif(int alarmNo) {
        Context appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences("dbc_d0_notif", Context.MODE_PRIVATE);
        // The sent flag is stored before sendNotif runs, so it stays true even when the send does
        // not happen.
        prefs.edit().putBoolean("dbc_d0_notif_sent", true).apply();

        NotificationParams notifParams = new NotificationParams(appContext);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(appContext);
        notifParams.setTitle(R.string.app_name);
        notifParams.setBigViewMessage(R.string.dbc_d0_notif_big);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("dbc_d0_notif");

        // Template 0 is passed because no image fields are set, as in the other handlers that
        // leave imageParams empty.
        sendNotif(0, notifParams, imageParams);
    }

    public void handleEarlyEveningNotification(int alarmNo, String notifTag, boolean isControlGroup, int dayOfMonth) {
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

        // For example, dayOfMonth 10 and lastLogin 8 give 1. A negative result fails the >= 0
        // check below, so no welcome gift goes out.
        int daysSinceLastPlay = dayOfMonth - game.getLastLogin() - 1;

        // check for welcome gift
        boolean isEligibleWelcomeGift = game.getIsEligibleToShowWelcomeGiftNotif();

        if (isControlGroup && game.getIsRiverRaceEventActive()) {
            // Timestamps here are in seconds: 24*60*60 = 86400. For example, end = now + 90000
            // sends 43, and end = now + 80000 sends 44.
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
        // The leaderboard is only queried after Event.load() succeeds. A failed load counts as not
        // in the leaderboard.
        boolean inLeaderboard = Event.load() && Event.isUserPutInLeaderboard();
        int isEligibleFullPig = game.getUserEligibilityForFullPiggyNotif();
        int isEligiblePiggyStore = game.getUserEligibilityForPiggyStoreNotif();

        // These ids line up index for index with the timings array. The loop stops at 5 entries
        // and tolerates a shorter array. A timing of 0 means the slot is unset.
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
        // Each "sent" flag accumulates the ones before it, so only the first matching notif in the
        // order river race, welcome gift, letter hunt, event, piggy, trivia is sent.
        boolean priorToEventNotifSent = riverOrWelcomeSent || letterHuntNotifSent;
        // Event notifs
        long eventEndTimestamp = Event.getEventEndTimestamp();
        long eventExpiryTimestamp = Event.getEventExpireTimestamp();
        // 2 * 24 * 3600 = 172800, so an expiry at T gives T - 172800 here and T - 86400 below. The
        // two-day branch is tested first, so at most one expire notif goes out per call.
        long expiryEndTimestamp_2days = eventExpiryTimestamp - (2 * 24 * 3600);
        long expiryEndTimestamp_1days = eventExpiryTimestamp - (1 * 24 * 3600);
        long currentTimestamp_2 = Util.getCurrentTimestamp();
        long piggyResetTimestamp = game.getPiggyResetTimestamp();

        boolean eventNotifSent = false;
        if(!priorToEventNotifSent && inLeaderboard) {
            // Java binds && tighter than ||, so this reads !treasure || (!allChestsClaimed &&
            // !rewardClaimed). For a non-treasure event only the end time matters; for a treasure
            // hunt, neither chests nor reward may be claimed yet.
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
            // A full piggy takes precedence over the piggy store. The store notif is tried only
            // when the full check is not 1.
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

        // handlePiggyNotifs may return false, in which case trivia still gets a chance.
        if (!piggyNotifSent && game.getIsEligibleToShowTriviaNotif()) {
            handleTriviaNotif(alarmNo);
            triviaNotifSent = true;
        }

        // "no_match" is tracked only when no notif in the chain was sent.
        if(!piggyNotifSent && !triviaNotifSent) {
            Track.trackCounterNative("local", "not_sent", notifTag, "no_match", "" + alarmNo, "", "", "", "");
        }
    }

    public void handleEventEndNotif(int alarmNo) {
        if (!Event.load()) {
            return;
        }

        if(Event.isUserPutInLeaderboard() == false) {
            return;
        }
        // This returns only when all three hold. A treasure hunt with chests claimed but the
        // reward unclaimed still gets the end notif.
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

        // Treasure hunt events switch to the image template (type 1) with their own name. Plain
        // events keep template 0.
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
        final SharedPreferences prefs = context.getSharedPreferences("eventPrefs", Context.MODE_PRIVATE);
        final int timesSent = prefs.getInt("times_sent", -1);
        final String dateSent = prefs.getString("date_sent", "01/01/2000");
        Calendar cal = Calendar.getInstance();
        // The date string uses the device's default time zone. It must match the format stored in
        // "date_sent" for the same-day comparison to work.
        final String todaysDateString = new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
        // The cap only applies when the last send was today. The defaults -1 and "01/01/2000" let
        // the first send through. On a new day the counter restarts at 1 rather than adding to
        // yesterday's count.
        if(timesSent >= game.getEventNotificationCap() && dateSent.equals(todaysDateString)) {
            Log.e("crosswordjam2", "event notif log: cooldown expired, " + timesSent);
            return;
        }

        // These are checked before the refresh, so a claim made during the 50 s wait is not seen.
        if(Event.isEventRewardClaimed() || Event.isAllChestClaimed()) {
            return;
        }

        Event.refreshLeaderboard();
        // The leaderboard refresh is given 50000 ms (50 s) before ranks are read. The counter
        // written afterwards is built from timesSent and dateSent as they were read before the
        // delay.
        Timer timer = new Timer();
        // wait for the leaderboard refresh before picking the notif
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                int userNewRank = Event.getUserNewRank();
                int oldRank = Event.getUserRank();
                int currentCoopProgress = Event.getUserGroupScore();
                int currentGroupTarget = Event.getCurrentGroupTarget();
                // A new rank of 0 is taken to mean the refresh has not produced a rank, and
                // nothing is sent.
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
                    // A reached group target wins over any rank-based message.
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
                        // For example, a target of 1000 makes a progress of 700 or more count as
                        // close to the chest.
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
                // Only a send that succeeded counts toward the daily cap. If sendNotif returns
                // false, the prefs are left unchanged.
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
        // The tag, group and day arguments are not used by this alarm.
        handleDailyNotif(alarmNo);
    }
}
