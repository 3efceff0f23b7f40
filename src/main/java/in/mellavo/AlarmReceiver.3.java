package in.mellavo;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.crosswordjam2.R;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chooses texts, icons and layouts for local notifications by type and alarm number. The helpers
 * use the static game and the instance flags and context, so these must be assigned before any
 * helper runs.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	private static Game game = null;
	/**
	 * Static, so one value is shared by every receiver instance in the process.
	 */
	public static int ALARM_D0_D1_NOTIF_COUNTER;
	private Flags flags = null;
	private Context context = null;
	private Integer xpromoNotifTypeAndReward = 0;

	/**
	 * Fills params for the consecutive-login schedule. A type with no matching branch leaves both
	 * param objects untouched.
	 */
	private void setConsecutiveNotifParamsForNotifType(NotificationParams notifParams, GenericImageNotificationParams genericImageNotificationParams, int notifType, int alarmNo, int alrmHr) {
		HashMap dailyBonusCalendarNotifParams;

		// Only type 10 uses this count, but it is read for every type.
		SharedPreferences pref = context.getSharedPreferences("dailyPuzzlePrefs", 0);
		int notifSent = pref.getInt("notif_sent", 0);
		if (notifType == 2) {
			notifParams.setNotifName("bonus");
			notifParams.setBigViewMessage(R.string.daily_bonus_full);
			notifParams.setSmallViewMessage(R.string.daily_bonus);
			notifParams.setLargeIcon(R.drawable.notif_dailybonus);
		} else if (notifType == 10) {
			// The name keeps counting while the copy text wraps: a count of 0 gives
			// "daily_puzzle1" with the first challenge text, and a count of 5 gives
			// "daily_puzzle6", again with the first text.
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
			setDailyBonusRevampParams(notifParams, genericImageNotificationParams);

			notifParams.setAlarmNo(alarmNo);

		}  else if (notifType == 18) {
			// The map must hold "viewMessage" as a String and "icon", "bg", "bigText" and
			// "smallText" as Integers, to match the casts below.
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

	/**
	 * A positive revamp variant takes the streak day from the newer reward counter; otherwise it
	 * comes from the older one.
	 */
	private void setDailyBonusRevampParams(NotificationParams notifParams, GenericImageNotificationParams genericImageNotificationParams) {
		int totalStreakDays;
		if (game.getDailyBonusRevampVariant() > 0) {
			totalStreakDays = game.getNextDailyBonusRewardDay();
		} else {
			totalStreakDays = game.getNextDailyRewardDay();
		}
		if (game.getShouldSendDailyBonusMilestoneNotif()) {
			notifParams.setNotifName("bonus_milestone_db");
			// %TEXT% becomes the day number, so a next reward day of 7 puts "7" into the message.
			String bigMsg = context.getResources().getString(R.string.milestone_bonus_sub).replace("%TEXT%", ""+totalStreakDays);
			notifParams.setBigViewMessage(bigMsg);
			notifParams.setSmallViewMessage(bigMsg);
			genericImageNotificationParams.setCTAText("");
			genericImageNotificationParams.setIconResource(R.drawable.notif_dbc_icon_treasure_box);
			genericImageNotificationParams.setCTAIcon(R.drawable.big_button_claim_now);
			genericImageNotificationParams.setBackground(R.drawable.notif_bg_09);
			// The milestone uses dynamic-text layouts filled from strings. The plain bonus in the
			// else branch uses layouts that show prebuilt text images.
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

	/**
	 * Fills params for the lapser schedule by type and alarm hour. For types 6, 2 and 4, an hour
	 * not listed sets nothing. Type 5 always sets its name, action and icons, even when no message
	 * branch matches.
	 */
	private void setLapserNotifParamsForNotifType(NotificationParams notifParams, GenericImageNotificationParams genericImageNotificationParams, int notifType, int alarmNo, int alrmHr) {
		// from alarm 27 on, alarms repeat in a cycle of 14
		int mod = -1;
		// Below 27, mod stays -1, so the mod checks never match. Examples: 27 gives 0, 34 gives 7,
		// 41 gives 0 again.
		if (alrmHr >= 27) mod = (alrmHr-27)%14;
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
			String announcer = context.getString(R.string.pet_engagement);
			announcer = announcer.replace("%TEXT%", game.getActivePetName());

			notifParams.setNotifName("pet_engage");
			notifParams.setSmallViewMessage(announcer);	
			notifParams.setBigViewMessage(announcer);
		}
	}

	/**
	 * Id 16 marks the event flag, and 7 or 8 mark the bonus flag. Every other id clears both, so
	 * at most one flag is ever set.
	 */
	public static void setNotifTriggered(int id, Context context){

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

		notifParams.setBigViewMessage(R.string.welcome_back_gift_big);
		notifParams.setNotifName("welcome_back_gift");
		// The alarm number is fixed at 40 whatever alarm fired.
		notifParams.setAlarmNo(40);

		notifParams.setTitle(R.string.welcome_back_gift_small);
		notifParams.setSmallIcon(R.drawable.hint);
		notifParams.setLogo(R.drawable.notif_game_icon);
	}

	// returns whether a new notif can be sent, or already an existing notif has higher priority than new notif
	private boolean shouldSendNotif(NotificationManager nm, String notifNameNewNotif, String notifsListSentAsString) {    	
		StatusBarNotification[] notifsListCurrent = nm.getActiveNotifications();
		if (notifsListCurrent.length == 0) return true;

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

		for (StatusBarNotification statusBarNotif : notifsListCurrent) {
			String notifTag = statusBarNotif.getTag();

			// An untagged active notification ends the check at once and allows sending, even if
			// later active ones would outrank the new one.
			if (notifTag == null) {
				return true;
			}

			// Only pairs where both names appear in the map are compared; unlisted names never
			// block or get replaced.
			if (notifNamePriorityMap.containsKey(notifNameNewNotif) && notifNamePriorityMap.containsKey(notifTag)) {
				int priorityOfCurrentNotif = notifNamePriorityMap.get(notifTag);
				int priorityOfNewNotif = notifNamePriorityMap.get(notifNameNewNotif);
				// Existing notifications cancelled on earlier iterations stay cancelled even if
				// this one blocks the new notification.
				if (priorityOfNewNotif > priorityOfCurrentNotif) {
					Track.trackCounterNative("local", "not_sent", notifsListSentAsString, notifNameNewNotif, "low_priority", notifTag, "", "1", "");
					return false;
				} else if (priorityOfNewNotif == priorityOfCurrentNotif) {
					Track.trackCounterNative("local", "replaced", notifsListSentAsString, notifTag, "sent_earlier", notifNameNewNotif, "", "1", "");
					// Active notifications are cancelled by tag together with the fixed id 10009.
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

	/**
	 * Applies only to types 31, 33 and 34, when non-new-user notifs are allowed and a streak
	 * exists. Any exception counts as "don't set".
	 */
	private boolean shouldSetPuzzleClearStreakNotif(int notifType, boolean shouldSendNonNewUserNotifs) {
		if (notifType != 31 && notifType != 33
				&& notifType != 34) return false;

		if (!shouldSendNonNewUserNotifs) return false;

		try {
			if (game.getTotalStreakDays() <= 0) return false;
			int daysSinceLastLogin, currentDay;
			currentDay = Util.getDayOfYear();

			SharedPreferences pref = context.getSharedPreferences("pcs", 0);
			// The stored day of year marks a day already handled; -1 means none yet.
			if (pref.getInt("pcs_day", -1) == currentDay) return false;

			daysSinceLastLogin = currentDay - game.getLastLogin();

			// True when a login was missed while a streak type is active, or when the player
			// logged in today with no active streak type but yesterday had one.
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


		// 43200 is 12 hours when the timestamps are in seconds. Only the daily-notif time is
		// checked; the sender time is only logged.
		if (Util.getCurrentTimestamp() - lastDailyNotifTimestamp < 43200L) {
			Track.trackCounterNative("local", "not_sent", numLogins+"", "sent_recently", notifType+"", lastDailyNotifTimestamp+"", lastSenderNotifTimestamp+"", "0", "");
			return true;
		}

		return false;
	}

	public int getAlarmD0D1NotifCounter(){
		return ALARM_D0_D1_NOTIF_COUNTER;
	}



	public int getDailyChallengeCopyTextForIndex(int index) {
		switch (index) {
		case 0: return R.string.new_daily_challenge_1;			
		case 1: return R.string.new_daily_challenge_2;			
		case 2: return R.string.new_daily_challenge_3;
		case 3: return R.string.new_daily_challenge_4;
		// Any index outside 0 to 3 falls back to the first copy text.
		default: return R.string.new_daily_challenge_1;
		}
	}
	public String getTriviaNotifBody(int triviaNotifDayIndex) {
		try {
			String myTriviaNotifInfo = getTriviaNotifInfo();
			JSONArray myTriviaLines = new JSONArray(myTriviaNotifInfo);
			// The day index wraps over the list: day 5 with 3 entries picks entry 2. An empty list
			// divides by zero, and a negative day gives a negative index. Both throw, are logged,
			// and return "".
			int index = triviaNotifDayIndex%myTriviaLines.length();
			JSONObject myTriviaNotifDetailsJSONObject = myTriviaLines.getJSONObject(index);
			return myTriviaNotifDetailsJSONObject.getString("Body");
		} catch (Exception e) { Analytics.logException(e);}

		return "";
	}
	public String getTriviaNotifHeading(int triviaNotifDayIndex) {
		try {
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

}
