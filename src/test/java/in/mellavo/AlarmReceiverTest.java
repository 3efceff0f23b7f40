/*
 * Checks the receiver that turns a local alarm into notification 10009, with the game activity
 * running under Robolectric and fed the same commands its JS side would send through AppHost. Each
 * test fixes the local hour by shifting the JVM default time zone, starts the game with saved
 * player data, then either leaves the game or keeps it on screen before firing alarms. Alarms are
 * fired by calling AlarmReceiver.onReceive directly, or, in the scheduling test, by firing the
 * AlarmManager entry and passing its broadcast on. Outcomes are read from the notification manager
 * shadow and from the JS strings the bridge evaluated, which carry the tracking messages with the
 * reason a notification was or was not sent.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import in.mellavo.start.AppHost;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Local notifications: the game's alarms reach AlarmReceiver, which posts (or holds back) notification 10009. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * The expected title and texts of the posted notification; the 250 coins match
     * rewardForWelcomeGiftNotif in gameData.
     */
    private static final String TITLE = "Crossword Jam 2";
    private static final String WELCOME_GIFT = "Your welcome gift of 250 coins is waiting!";
    private static final String DAILY_BONUS = "Your daily bonus is ready. Come back and collect it!";

    /**
     * Read when JUnit builds the test instance, before any setLocalHour runs, so restoreTimeZone
     * can put the JVM-wide zone back after each test.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Set by startGame and used by leaveGame, so a test must start the game before leaving it.
     */
    private ActivityController<AppActivity> app;

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void welcomeGiftAlarmPostsItsNotification() throws Exception {
        // Noon is outside the quiet hours, so they cannot hold this alarm back.
        setLocalHour(12);
        startGame(gameData(3));
        // The game has to be out of the foreground; while it is on screen the alarm is tracked as
        // app_open and nothing is posted.
        leaveGame();

        // Only JS evaluated after this mark is searched, so tracking from the game's start cannot
        // satisfy the assertion.
        int js = jsMark();
        alarm(30);

        Notification n = shown10009();
        assertNotNull("no notification 10009", n);
        assertEquals(TITLE, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(WELCOME_GIFT, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A click opens the game with the notification's tracking data.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), click.getComponent().getClassName());
        assertEquals("local", click.getStringExtra("from"));
        assertEquals("welcome_gift", click.getStringExtra("notifName"));
        assertEquals("30", click.getStringExtra("alarmNo"));
        // C3 comes from the streak of 3 in gameData(3), followed by the notification name and the
        // alarm type 30.
        assertTrue(jsSince(js), jsSince(js).contains("trackObj.processNativeTracking(\"local:sent:C3:welcome_gift:30:text:not_blocked:1:\");"));
    }

    @Test
    public void foregroundQuietHoursAndDailyCapHoldNotificationsBack() throws Exception {
        setLocalHour(12);
        // A cap of 2 lets exactly two of the sends below through before limit_reached.
        startGame(gameData(4).put("allNotificationCap", 2));

        // The game is on screen: nothing is posted.
        int js = jsMark();
        // The activity is still resumed, so this alarm meets the foreground rule first.
        alarm(30);
        assertEquals(0, shadowNotifications().size());
        assertTrue(jsSince(js), jsSince(js).contains("local:not_sent:C4:welcome_gift:app_open:text::1:"));

        leaveGame();
        // Quiet hours run from 23:00 to 06:59.
        int[][] hourAndType = {{23, 30}, {0, 41}, {6, 42}};
        // Each hour is paired with a different type, and each alarm is reported as early_or_late
        // with its own type. None of these counts against the cap, since the two sends after them
        // still go out.
        for (int[] check : hourAndType) {
            setLocalHour(check[0]);
            js = jsMark();
            alarm(check[1]);
            assertEquals("hour " + check[0], 0, shadowNotifications().size());
            assertTrue(jsSince(js), jsSince(js).contains("local:not_sent:C4:early_or_late:" + check[1] + ":"));
        }

        // 07:00 and 22:00 are outside them; the two sends use up the daily cap of 2.
        setLocalHour(7);
        // Sends at 07:00 and 22:00, just outside both ends of the quiet hours, show that both
        // hours are allowed.
        alarm(30);
        assertEquals(WELCOME_GIFT, postedText());
        // Clearing the shown notification does not reset the count of sends, so the cap still
        // applies below.
        notificationManager().cancelAll();
        setLocalHour(22);
        alarm(41);
        assertEquals("New crossword puzzles are waiting for you. Come back and play!", postedText());
        notificationManager().cancelAll();

        setLocalHour(12);
        js = jsMark();
        // This is the third send of the day; the cap of 2 is used up, so it is tracked as
        // limit_reached.
        alarm(30);
        assertEquals(0, shadowNotifications().size());
        assertTrue(jsSince(js), jsSince(js).contains("local:not_sent:C4:welcome_gift:limit_reached:text::1:"));

        // A player who finished every puzzle gets no notification at all.
        startGame(gameData(4).put("puzCompleted", 100));
        leaveGame();
        js = jsMark();
        alarm(41);
        assertEquals(0, shadowNotifications().size());
        assertTrue(jsSince(js), jsSince(js).contains("debug:not_sent:100:100:"));

        // An alarm without a type is dropped.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("info", "{}"));
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        idle();
        assertEquals(0, shadowNotifications().size());
    }

    @Test
    public void unknownTypeFollowsTheDailySchedule() throws Exception {
        setLocalHour(12);
        startGame(gameData(5));
        leaveGame();

        int js = jsMark();
        // Type 99 matches none of the types above, and the receiver sends the daily bonus
        // notification for it.
        alarm(99);
        Notification n = shown10009();
        assertNotNull("no notification 10009", n);
        assertEquals(TITLE, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(DAILY_BONUS, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("bonus", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notifName"));
        assertTrue(jsSince(js), jsSince(js).contains("local:sent:C5:bonus:99:text:not_blocked:1:"));

        // Daily notifications are at least 12 hours apart.
        notificationManager().cancelAll();
        js = jsMark();
        alarm(99);
        assertEquals(0, shadowNotifications().size());
        assertTrue(jsSince(js), jsSince(js).contains("local:not_sent:C5:sent_recently:99:"));
    }

    @Test
    public void gameSchedulesAlarmsAndTheWelcomeGiftUntilItIsSent() throws Exception {
        setLocalHour(12);
        // Eligibility plus a 30-minute delay makes setupDailyAlarm add the one-off welcome-gift
        // alarm beside the three evening ones.
        startGame(gameData(6).put("isEligibleToShowWelcomeGiftNotif", true).put("d0NotifTriggerDelayInMins", 30));
        // Read before scheduling, so every trigger time is compared against a moment no later than
        // the one it was computed from.
        long now = System.currentTimeMillis();
        host.deliver("js in.mellavo.GameSpecific setupDailyAlarm");

        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byType = alarmsByType();
        // Four types in all: 30, 32, 33 and 34.
        assertEquals(byType.keySet().toString(), 4, byType.size());
        // The evening alarms repeat daily at 18, 20 and 22 o'clock local time, the next one still to come.
        int[][] evening = {{32, 18}, {33, 20}, {34, 22}};
        for (int[] typeAndHour : evening) {
            ShadowAlarmManager.ScheduledAlarm alarm = byType.get(typeAndHour[0]);
            assertNotNull("alarm " + typeAndHour[0], alarm);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Calendar.getInstance uses the default zone set by setLocalHour, so the hour checked
            // is the local hour.
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(typeAndHour[1], at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            // At local noon all three evening hours still lie ahead today, within one interval of
            // now.
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        }
        // The welcome gift comes once, 30 minutes after the game set it up.
        ShadowAlarmManager.ScheduledAlarm gift = byType.get(30);
        assertNotNull("welcome gift alarm", gift);
        assertEquals(0, gift.getIntervalMs());
        // The trigger must fall within a minute of now plus 30 × 60000 ms, which allows for the
        // time the setup took.
        assertTrue(Math.abs(gift.getTriggerAtMs() - (now + 30 * 60000L)) < 60000L);

        // The player leaves; the alarm goes off and its broadcast reaches AlarmReceiver, which sends the gift.
        leaveGame();
        // fireAlarm sends the scheduled PendingIntent as a broadcast; the next helper passes it on
        // to AlarmReceiver.
        shadowAlarms().fireAlarm(gift);
        deliverAlarmBroadcasts();

        // Once sent, the welcome gift is not scheduled again.
        host.deliver("js in.mellavo.GameSpecific setupDailyAlarm");
        // The sent gift is remembered, so a second setup leaves type 30 out.
        assertFalse(alarmsByType().containsKey(30));
    }

    // ---- the game, the clock and the alarms ----

    /**
     * A player who played today on a streak of this many days. Each test takes its own streak: the
     * tracking drops a message repeated within the same second, and the streak is part of it.
     */
    private static JSONObject gameData(int streak) throws Exception {
        // DAY_OF_YEAR in the current default zone; because setLocalHour keeps the UTC date, this
        // is the same day in every test.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // puzCompleted at 10 of 100 keeps the player from counting as finished; tests add cap or
        // welcome-gift fields on top.
        return new JSONObject()
                .put("lastLogin", today)
                .put("consecutiveLogins", streak)
                .put("puzzleCount", 100)
                .put("puzCompleted", 10)
                .put("rewardForWelcomeGiftNotif", 250);
    }

    /** Starts the game; its JS finishes its init and saves the data the notifications read. */
    private void startGame(JSONObject gameData) throws Exception {
        // setup() takes the activity through create, start and resume; idling 2 s of looper time
        // lets its delayed startup work run.
        app = Robolectric.buildActivity(AppActivity.class).setup();
        idle(Duration.ofSeconds(2));
        // JS init is marked complete first, then the data is saved to the native data file, and
        // only then is the game told the data changed.
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        // The arguments are a JSON array of the file name and the data as a string, e.g. [file,
        // "{...}"].
        host.deliver("js in.mellavo.GameSpecific saveToLocalStorage "
                + new JSONArray().put(Constants.GAME_NATIVE_DATA_FILE).put(gameData.toString()));
        host.deliver("js in.mellavo.Game setGameDataUpdated");
    }

    /** The player leaves the game for the home screen. */
    private void leaveGame() {
        // Pausing then stopping takes the activity out of the foreground that the receiver checks.
        app.pause().stop();
        idle();
    }

    /** The alarm of this type goes off, as Util.setupDailyAlarm builds it. */
    private void alarm(int type) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra("info", "{\"type\":" + type + "}");
        // A new receiver for each alarm, called directly rather than through AlarmManager; idle
        // then runs the work it posted to the main looper.
        new AlarmReceiver().onReceive(context, intent);
        idle();
    }

    /** Hands the broadcasts sent to AlarmReceiver to a new receiver, as Android does for a manifest receiver. */
    private void deliverAlarmBroadcasts() {
        // Iterates a copy, so broadcasts sent while an intent is handled cannot disturb the loop.
        // Clearing afterwards keeps a later call from delivering the same intents twice, and it
        // also drops anything sent during handling.
        for (Intent intent : new ArrayList<>(shadowOf(context).getBroadcastIntents())) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                new AlarmReceiver().onReceive(context, intent);
            }
        }
        shadowOf(context).clearBroadcastIntents();
        idle();
    }

    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarmsByType() throws Exception {
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byType = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowAlarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Every scheduled alarm must be a broadcast PendingIntent addressed to AlarmReceiver.
            assertTrue(shadowOf(alarm.operation).isBroadcast());
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            int type = new JSONObject(intent.getStringExtra("info")).getInt("type");
            // Map.put returns the earlier alarm for a type, so a non-null value means two alarms
            // share that type.
            assertNull("two alarms of type " + type, byType.put(type, alarm));
        }
        return byType;
    }

    /**
     * Puts the local time at the given hour of today's UTC date through the default time zone,
     * which AlarmReceiver's Calendar reads; the date stays the same for every hour.
     */
    private static void setLocalHour(int hour) {
        // At 09:xx UTC, hour 12 gives the zone GMT+03:00 and hour 0 gives GMT-09:00; %+03d always
        // writes a sign and at least two digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", hour - utcHour)));
        // Confirms the zone took effect before the test relies on it.
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    private String postedText() {
        Notification n = shown10009();
        assertNotNull("no notification 10009", n);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static int jsMark() {
        // The bridge keeps every evaluated JS string in order, so the list's size marks where
        // later output begins.
        return Cocos2dxJavascriptJavaBridge.getEvaluatedStrings().size();
    }

    private static String jsSince(int mark) {
        List<String> js = Cocos2dxJavascriptJavaBridge.getEvaluatedStrings();
        // The sublist is copied before joining with newlines; the tests also use the result as the
        // assertion message.
        return String.join("\n", new ArrayList<>(js.subList(mark, js.size())));
    }

    /** The notification shown under id 10009, whatever name it is tagged with. */
    private Notification shown10009() {
        for (StatusBarNotification shown : shadowNotifications().getActiveNotifications()) {
            if (shown.getId() == 10009) {
                return shown.getNotification();
            }
        }
        // Null when no active notification has that id; postedText turns that into a failed
        // assertion.
        return null;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager shadowNotifications() {
        return shadowOf(notificationManager());
    }

    private ShadowAlarmManager shadowAlarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving its clock; the Duration form
        // advances the clock and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
