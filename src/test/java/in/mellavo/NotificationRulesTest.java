/*
 * Runs the app through AppHost's text commands to check two notification rules. One test sets the
 * local hour to noon, saves player data with two alarms a minute ahead and a priority setting, and
 * finds only one of them shown. The other test shows a push, taps it, and checks what the game's
 * JS queries return. startGame performs the same start sequence for both tests, and the default
 * time zone is restored after each one.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import in.mellavo.start.AppHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Notifications from the start command: priorities between those shown, and a push tap reaching the game. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final AppHost host = new AppHost();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aLowerPriorityNotificationIsRefusedWhileAHigherOneIsShown() throws Exception {
        // Noon, so the D0 and DBC D0 alarms (set for the same minute ahead) fall outside quiet hours.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifting the default zone by 12 minus the UTC hour puts local time at noon on the same
        // date; UTC 15, for example, gives GMT-03:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 12 - utcHour)));
        startGame("{\"puzzleCount\":100,\"isEligibleToShowD0Notif\":true,\"isEligibleToShowDbcD0Notif\":true,"
                + "\"d0NotifDelayTimeInMs\":60000,\"notifsPriority\":\"d0_notif-dbc_d0_notif:1-2\"}");
        host.deliver("js in.mellavo.GameSpecific setupDailyAlarm");
        // The app goes to the background first, so the foreground rule does not hold the alarms
        // back.
        host.deliver("background");
        host.deliver("alarm");
        host.deliver("alarm");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = shadowOf(nm).getActiveNotifications();
        // host.output() serves as the failure message, showing what each command did.
        assertEquals(host.output(), 1, shown.length);
        assertEquals("d0_notif", shown[0].getTag());
    }

    @Test
    public void aPushTapIsSeenByTheGameOnceWithThePushType() throws Exception {
        startGame("{}");
        host.deliver("background");
        // gcm.n.e set to 1 marks a notification push, which is shown while the app is in the
        // background.
        host.deliver("push {\"communication_id\":\"spring_sale\",\"gcm.n.e\":\"1\",\"gcm.notification.title\":\"Spring sale\"}");
        host.deliver("tap");
        // Asked twice: the first answer is true and the second false, so the game sees the tap
        // once.
        host.deliver("js in.mellavo.common.PSNotifs checkIfTriggerFromPushNotif");
        host.deliver("js in.mellavo.common.PSNotifs checkIfTriggerFromPushNotif");
        host.deliver("js in.mellavo.common.PSNotifs getPushNotifType");

        String out = host.output();
        assertTrue(out, out.contains("checkIfTriggerFromPushNotif -> true\n== js in.mellavo.common.PSNotifs checkIfTriggerFromPushNotif -> false\n"));
        // The push type reported is the communication_id of the tapped push.
        assertTrue(out, out.contains("getPushNotifType -> spring_sale\n"));
    }

    private void startGame(String gameData) throws Exception {
        host.start();
        // Same order as the alarm tests: JS init complete, player data saved, then data updated.
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver("js in.mellavo.GameSpecific saveToLocalStorage " + new JSONArray().put(Constants.GAME_NATIVE_DATA_FILE).put(gameData));
        host.deliver("js in.mellavo.Game setGameDataUpdated");
    }
}
