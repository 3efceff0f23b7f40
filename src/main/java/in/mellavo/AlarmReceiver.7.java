package in.mellavo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import in.mellavo.crosswordjam2.R;
import in.mellavo.pspn.Quests;
import java.util.HashMap;

/**
 * Broadcast receiver for alarm intents. This class also handles the
 * notification logic.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Handlers never check for null on this static field; every method that reads it relies on it
	 * already being set.
	 */
	private static Game game;
	private Quests quests = null;
    private Context context = null;

    private String xpromoNotifInfo = "";
    private String xpromoGameInstalledInfo = "";
    private Integer xpromoNotifTypeAndReward = 0;

    /**
     * These statics are shared by all receiver instances. A handler that does not assign notifType
     * leaves the value from the previous call.
     */
    public static int notifType;
    public static boolean isLapserNotif;

    /**
     * Ids 20 to 22 share the continuation text and differ only in notif name. Id 23 picks its text
     * from the objects still left to unlock. Any other id still sends, but with only the alarm
     * number set and notifType unchanged.
     */
    public void handleLetterHuntNotif(int letterHuntNotifId, int alarmNo){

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
                // Exactly one object left uses a separate singular string, so the count is not put
                // into a sentence.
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
                // Reached for 0, negative, or more than 6 remaining objects.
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

    /**
     * Branch order matters. Types 1, 2, 4, 5 and 6 with a non-negative index are all caught by the
     * first branch. The later type 2 branch runs only for a negative index. Type 4 reaches the
     * spin branch only when the index is exactly -1. This method never sets notifType, so it keeps
     * the last value any handler assigned.
     */
    public void handleNotifTextTesting(int alarmNo, int testNotifType, int textIndex){

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        notifParams.setNotifName("notif_text_testing");
        notifParams.setAlarmNo(alarmNo);

        // Only the type 18 branch keeps this default. Type 46 takes its value from setImageNotif,
        // and every other path sets 0.
        int sendType = 1;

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
            // Uses the same preference keys as handleTriviaNotif, so a successful test send also
            // moves the regular trivia sequence forward.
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
            // This branch has already sent its own notif, so it returns before the common send
            // below.
            return;
        }
        else if (testNotifType == 46) {
            // The sent flag is stored before sending, so it stays true even if the send fails.
            context.getSharedPreferences("welcome_gift_notif", 0).edit().putBoolean("welcome_gift_notif_sent", true).apply();
            int rewardForWelcomeGiftNotif = game.getRewardForWelcomeGiftNotif();
            notifParams.setSmallViewMessage(R.string.welcome_gift_small);
            notifParams.setBigViewMessage(context.getString(R.string.welcome_gift_big)
                    .replace("%NUM%", "" + rewardForWelcomeGiftNotif));
            notifParams.setAlarmNo(alarmNo);
            notifParams.setNotifName("welcome_gift");
            sendType = setImageNotif(testNotifType, imageParams, 0);
        }
        else {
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

    /**
     * The pet notif id doubles as the alarm number.
     */
    public void handlePetContextualNotifications(int petNotifId){

        NotificationParams notifParams = new NotificationParams(context);
        notifParams.setAlarmNo(petNotifId);

        String notifName = "pet_activity_eating";
        String message;

        if (petNotifId == 45) {
            // Any activity other than exactly "Eating" gets the playing text and name.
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

    /**
     * Sends at most twice for id 25 and at most twice for id 26. Every other id, including 27 and
     * 28, has no limit and shares the reset counter key. Returns whether the notif was sent.
     */
    public boolean handlePiggyNotifs(int piggyNotifId, int alarmNo){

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

        int currentPiggyLevel = game.getCurrentPiggyLevel();
        // Levels below 1 return here before level - 1 is used as an array index.
        if (currentPiggyLevel < 1) {
            return false;
        }

        // Index level - 1, so level 1 maps to index 0 and level 6 to index 5. Both arrays must
        // stay the same length and in the same order.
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

        boolean notifSent = sendNotif(1, notifParams, imageParams);
        // The counter advances only on a successful send, so failed attempts do not use up the
        // limit.
        if (notifSent) {
            piggyPrefs.edit().putInt(sentCountKey, timesSent + 1).apply();
        }
        return notifSent;
    }

    /**
     * Send type 1 with full image params. The big view is padded 20 from the top.
     */
    public void handleRewardedVideosNotif(int alarmNo, String trackDay){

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

        // The flag is stored before the alarm number is checked. Alarm numbers other than 43 and
        // 44 still send, with no text and notifType unchanged.
        context.getSharedPreferences("river_race_notif", 0).edit().putBoolean("river_race_notif_sent", true).apply();

        NotificationParams notifParams = new NotificationParams(context);
        notifParams.setAlarmNo(alarmNo);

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

        // Nothing is sent unless the event loads and asks for a jigsaw notif.
        if (SingleEvent.load() && SingleEvent.shouldSetJigsawNotification()) {
            SingleEvent.load();

            NotificationParams notifParams = new NotificationParams(context);
            notifParams.setAlarmNo(alarmNo);
            notifParams.setTrackDay(trackDay);

            // the jigsaw has 30 pieces in total
            int piecesRemaining = 30 - SingleEvent.getNumJigsawPiecesCollected();
            // With 25 pieces collected, 5 remain. "%NUM%" becomes "5" and "%X%" becomes "s". With
            // 1 remaining, or 0 or fewer, the suffix is empty.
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

            // Cleared only here among these handlers; the other handlers leave the flag as it was.
            isLapserNotif = false;
            sendNotif(0, notifParams, new GenericImageNotificationParams(context));
        }
    }

    public void handleTOTDNotif(int alarmNo, String trackDay){

        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);
        NotificationParams notifParams = new NotificationParams(context);
        String totdWord = game.getTotdWord();

        // Only 37 selects stage 2. Every other alarm number gets stage 3.
        if (alarmNo == 37) {
            notifType = 43;
            notifParams.setSmallViewMessage(R.string.totd_stage_2_small);
            // The word is wrapped in double quotes before it replaces "%WORD%".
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

        // notifType has to be assigned above, because it is passed to setImageNotif to choose the
        // send type.
        sendNotif(setImageNotif(notifType, imageParams, 0), notifParams, imageParams);
    }

    public void handleTriviaNotif(int alarmNo){

        SharedPreferences triviaPrefs = context.getSharedPreferences("trivia_notif", 0);
        // The stored count picks the heading and body, so the same trivia repeats until one send
        // succeeds.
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

        // The flag is set before sending, so a failed send still counts as sent.
        context.getSharedPreferences("welcome_gift_notif", 0).edit().putBoolean("welcome_gift_notif_sent", true).apply();
        // Assigned before setImageNotif, which receives it to choose the send type.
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

        // Assigned even when the method returns early below.
        notifType = 23;

        // 0 is the field's initial value. While it stays 0, nothing is sent and nothing is
        // tracked.
        if(xpromoNotifTypeAndReward==0){
            return;
        }

        // When the limit is reached, only tracking is sent and no notification is shown.
        if(isXpromoNotifLimitReached()){
            PSPNGameSpecific.sendXpromoNotifTracking(xpromoNotifInfo, xpromoGameInstalledInfo, 0, 3);
            return;
        }

        String notifText = quests.getNotifStringForType(xpromoNotifTypeAndReward);
        // An empty string for this type means there is no copy, so nothing is sent.
        if(notifText.equals("")){
            return;
        }

        NotificationParams notifParams = new NotificationParams(context);
        notifParams.setBigViewMessage(notifText);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("xpromo_notif");

        GenericImageNotificationParams imageParams = new GenericImageNotificationParams(context);

        sendNotif(2, notifParams, imageParams);
    }
}
