package in.mellavo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.crosswordjam2.R;
import in.mellavo.pspn.Quests;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	public static int notifType;
	public static int notifOptsVariant;
	public static boolean inTestMode;
	public static boolean testCurPlayer;
	public static int testDays = -1;
	private static Game game;

	private Quests quests = null;
	private Flags flags = null;
	private Context context = null;

	public enum ERRORS {
		SENT_RECENTLY, C_0, C_NO_MATCH, C_SENT_RECENTLY, L_0, L_NO_MATCH, L_SENT_RECENTLY, NO_LIVES, DB_GRANTED, PU_DIFFERENT, EARLY_OR_LATE
	}

	public void handleDailyNotif(int alarmNo){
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

        int lastLoginDiffLapserNotifs = lastLoginDiff - 1;
		if(lastLoginDiffLapserNotifs < 0){
            lastLoginDiffLapserNotifs = 365 + lastLoginDiffLapserNotifs;
        }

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

		params.setSmallViewMessage(R.string.daily_bonus);
		params.setBigViewMessage(R.string.daily_bonus_full);
		params.setTrackDay(curNotifTypeTrack);
		params.setActionText(R.string.getBonus);
		params.setLargeIcon(R.drawable.notif_dailybonus);
		params.setNotifName("other");
		params.setAlarmNo(alarmNo);

		int dayType;
		boolean dbc = game.getDailyBonusRevampVariant() > 0;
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

				if(isShowDailyBonusNotif && (!isShowDailyBonusNotif || currentTimestamp - nextClaimTime >= 0)){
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

			if(checkForPuzzleClearStreakNotifPriority(notifType) && shouldSetPuzzleClearStreakNotif(alarmNo, isDailyLogin)){
				handlePuzzleClearStreakNotif(alarmNo);
				return;
			}
			setConsecutiveNotifParamsForNotifType(params, imageParams, notifType, alarmNo, dayType);
			imageNotifId = 1;
		} else{
			if(lastLoginDiffLapserNotifs < 0){
				lastLoginDiffLapserNotifs = 365 + lastLoginDiffLapserNotifs;
				curNotifTypeTrack = "L" + lastLoginDiffLapserNotifs;
			}

			if(alertFlag == 1){
				Track.trackCounterNative("local", "not_sent", curNotifTypeTrack, "sent_recently", ""+alarmNo, "" + lastDailyNotif, "" + consecutiveLogins, "1", "");
				Analytics.notifNotSentEventFor(curNotifTypeTrack, ""+alarmNo, "sent_recently");
				return;
			}

		    if(lastLoginDiffLapserNotifs != 0 && lastLoginDiffLapserNotifs % 2 == 0 && game.getIsPetFeatureUnlocked() && !game.getIsPetActivityRunning()) {
		        notifType = 53;
                setLapserNotifParamsForNotifType(params, imageParams, notifType, alarmNo, lastLoginDiffLapserNotifs);
                int petImageNotifId = setImageNotif(notifType, imageParams, 0);
                params.setNewNotif(false);
                sendNotif(petImageNotifId, params, imageParams);
                return;
            }

            if(lastLoginDiffLapserNotifs < 27){

                if(getIfEligibleForWelcomeBackGiftNotif()){
                    notifType = 47;
                    checkAndSetNotifParamsForWelcomeBackGiftNotif(params, lastLoginDiffLapserNotifs);
                }
                else {
                    switch (lastLoginDiffLapserNotifs) {

                        case 1:
                        case 6:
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

            setLapserNotifParamsForNotifType(params, imageParams, notifType, alarmNo, lastLoginDiffLapserNotifs);
            imageNotifId = 1;
            dayType = 0;
            imageOrIcon = 0;
		}

		// image notif only for daily bonus types: always for 18, per imageOrIcon for 41
		if(notifType != 18){
			imageNotifId = notifType != 41 ? 0 : imageOrIcon;
		}
		if(notifType == 18 || notifType == 41){
			dayType = dl;
		}

        if(notifType == 4){
            params.setNotifName("spin");
            params.setBigViewMessage(R.string.spins_ready_full);
            params.setSmallViewMessage(R.string.spins_ready_full);
            params.setLargeIcon(R.drawable.notif_wordlogo);
        }

		if(dayType > 0){
			if(notifType == 18 || notifType == 41){
				params.setDayType(""+dayType);
			}
		}

		imageNotifId = setImageNotif(notifType, imageParams, imageNotifId);

		params.setNewNotif(false);
		sendNotif(imageNotifId, params, imageParams);
	}

    public void handleDailyQuestNotif(int alarmNo){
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

}
