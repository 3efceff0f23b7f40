package in.mellavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import in.mellavo.crosswordjam2.R;

/**
 * Builds notifications from alarms. The handlers need context and game to be set before they are
 * called.
 */
public class AlarmReceiver extends BroadcastReceiver{

    /**
     * Starts as null, but both handlers dereference it, so it must be assigned before either
     * handler runs.
     */
    private Context context = null;
    /**
     * Static, so it is shared by every receiver instance. It must be set before a handler runs.
     */
    private static Game game;
    /**
     * Static and overwritten on each handleD0D1Notif call, so it holds only the type chosen by the
     * most recent call.
     */
    public static int notifType;

    //also decided notification type
    public void handleD0D1Notif(int alarmNo){
        int limit = game.getSessionLimitForD0D1();
        int d = game.getDforUser();
        SharedPreferences sp = context.getSharedPreferences("notifs_limit_D0D1", Context.MODE_PRIVATE);

        // On session 1 with getDforUser() equal to 1, the sent count is reset to 0 before the
        // limit check. That lets the cap start over even if earlier sends had reached it.
        if(game.getSessionNumber() == 1 && game.getDforUser()==1){
            sp.edit().putInt("last_d0d1_notif_sent",0).apply();
        }
        // Reads 0 when the key has never been written.
        int currCount = sp.getInt("last_d0d1_notif_sent", 0);
        // Stops once the stored count reaches the limit, so nothing is sent or counted. A limit of
        // 0 or below blocks every send.
        if(currCount >= limit){
            return;
        }

        // Alternates by sent count: counts 0, 2, 4 give false and counts 1, 3, 5 give true, so
        // consecutive sends switch between the variants below.
        boolean two = currCount % 2 != 0;

        String notifData = game.getD0D1NotifAnsWord();
        boolean holeCompleted = game.getPuzPartiallyComp();

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageNotifParams = new GenericImageNotificationParams(context);

        // The starting value is kept when none of the branches below overrides it.
        notifType = 31;

        // Resulting choice: an unfinished puzzle always gives 34. A finished puzzle gives 33 on
        // odd counts, 32 on even counts when d is 1, and otherwise keeps the 31 set above.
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
                // notifData must not be null, because String.replace throws NullPointerException
                // on a null replacement. The same applies to every case below.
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

        // The count is raised only after a message has been built, so every send counts against
        // the limit. apply() updates the in-memory value at once and writes to disk in the
        // background.
        sp.edit().putInt("last_d0d1_notif_sent", currCount+1).apply();
        notifParams.setTitle(R.string.game_name);
        notifParams.setLargeIcon(R.drawable.compass_word);
        notifParams.setSmallIcon(R.drawable.notif_game_icon);
        notifParams.setLogo(R.drawable.notif_game_icon);
        notifParams.setAlarmNo(alarmNo);
        sendNotif(3, notifParams, imageNotifParams);
    }

    /**
     * Marks "d0_notif_sent" before sending. The image parameters are passed to sendNotif without
     * being filled in.
     */
    public void handleD0Notif(int alarmNo){

        SharedPreferences sp = context.getSharedPreferences("d0_notif", Context.MODE_PRIVATE);
        sp.edit().putBoolean("d0_notif_sent",true).apply();

        NotificationParams notifParams = new NotificationParams(context);
        GenericImageNotificationParams imageNotifParams = new GenericImageNotificationParams(context);


        notifParams.setTitle(R.string.d0_notif_small);
        notifParams.setBigViewMessage(R.string.d0_notif_big);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("d0_notif");

        sendNotif(0, notifParams, imageNotifParams);

    }
}
