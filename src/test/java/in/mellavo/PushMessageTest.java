/*
 * Feeds PSFirebaseMessagingService intents shaped like FCM deliveries and reads the results from
 * local storage and the notification manager. Data pushes carry ps_user_properties, which are
 * merged into the properties file. Message ids already seen among the last ten are skipped.
 * Notification pushes are shown only while the process reports a background importance. Every
 * message goes to a newly created service, so the state these checks rely on outlives a single
 * service instance.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import in.mellavo.common.PSFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Push messages: PSFirebaseMessagingService keeps pushed user properties, drops redelivered messages and shows notifications in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static final String PROPERTIES_FILE = "wotr_firebase_properties.json";

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void pushedUserPropertiesAreStoredWithTheirExpiry() throws Exception {
        // Seconds since the epoch, the unit of the stored ts, checked to within 60 s.
        long now = System.currentTimeMillis() / 1000;
        receive(dataPush("prop-1", new JSONObject()
                .put("segment", new JSONObject().put("value", "whale").put("default", "none").put("expiry", 2))
                .put("cohort", new JSONObject().put("value", "b").put("default", "a").put("expiry", -1))
                .put("no_value", new JSONObject().put("default", "x").put("expiry", 1))));

        JSONObject stored = storedProperties();
        JSONObject segment = stored.getJSONObject("segment");
        assertEquals("whale", segment.getString("value"));
        assertEquals("none", segment.getString("default"));
        assertEquals(2, segment.getInt("expiry"));
        assertTrue(Math.abs(segment.getLong("ts") - now) < 60);
        assertEquals(-1, stored.getJSONObject("cohort").getInt("expiry"));
        // An entry without a value is not a property update.
        assertFalse(stored.has("no_value"));

        // A later push of the same property replaces it and restarts its clock.
        receive(dataPush("prop-2", segment("dolphin")));
        stored = storedProperties();
        assertEquals("dolphin", stored.getJSONObject("segment").getString("value"));
        assertEquals(1, stored.getJSONObject("segment").getInt("expiry"));
        assertEquals("b", stored.getJSONObject("cohort").getString("value"));
    }

    @Test
    public void aMessageIdSeenInTheLastTenIsHandledOnce() throws Exception {
        receive(dataPush("dup-0", segment("first")));
        // The same id with a new value is skipped, so the first value stays.
        receive(dataPush("dup-0", segment("again")));
        assertEquals("first", storedSegment());

        // Nine more ids: dup-0 is still among the last ten.
        for (int i = 1; i <= 9; i++) {
            receive(dataPush("dup-" + i, segment("v" + i)));
        }
        assertEquals("v9", storedSegment());
        // dup-0 to dup-9 have been seen, ten ids in all, so dup-0 is still inside the window.
        receive(dataPush("dup-0", segment("still-a-duplicate")));
        assertEquals("v9", storedSegment());

        // An eleventh id pushes dup-0 out, so it is handled again.
        receive(dataPush("dup-10", segment("v10")));
        receive(dataPush("dup-0", segment("handled-again")));
        assertEquals("handled-again", storedSegment());
    }

    @Test
    public void notificationIsShownOnlyWhileTheAppIsInTheBackground() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Player data with today's login and a 3-day streak is saved and announced, which is what
        // puts day C3 on the click intent.
        GameSpecific.setContext(context);
        GameSpecific.initLocalStorage(context);
        GameSpecific.saveToLocalStorage(Constants.GAME_NATIVE_DATA_FILE,
                new JSONObject().put("lastLogin", today).put("consecutiveLogins", 3).toString());
        Game.setGameDataUpdated();

        // IMPORTANCE_CACHED makes the process count as in the background.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        receive(notificationPush("note-1", "bg"));

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Spring sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Coins are 50% off today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A click opens the game with the tracking data the service added.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("push_notif", click.getStringExtra("from"));
        assertEquals("spring_sale", click.getStringExtra("notifName"));
        assertEquals("C3", click.getStringExtra("day"));
        // A shown notification ends there: its data is not handled.
        assertFalse(storedProperties().has("segment"));

        // In the foreground nothing is shown and the message goes on to onMessageReceived.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        receive(notificationPush("note-2", "fg"));
        // Still only the first notification.
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
        // The fg value shows that the data was processed.
        assertEquals("fg", storedSegment());
    }

    // ---- messages as FCM delivers them ----

    private void receive(Intent intent) {
        // A new service for each message, like separate deliveries; since duplicates are still
        // caught, the seen ids are not held in the service instance.
        PSFirebaseMessagingService service = Robolectric.buildService(PSFirebaseMessagingService.class).create().get();
        service.handleIntent(intent);
    }

    private static Intent push(String messageId) {
        // Each message id gets the 0: prefix, and communication_id is the name that later shows up
        // as notifName and as the push type.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:" + messageId)
                .putExtra("google.sent_time", System.currentTimeMillis())
                .putExtra("google.ttl", 2419200)
                .putExtra("google.original_priority", "high")
                .putExtra("from", "1046783412")
                .putExtra("collapse_key", "in.mellavo.crosswordjam2")
                .putExtra("communication_id", "spring_sale");
    }

    private static Intent dataPush(String messageId, JSONObject properties) {
        return push(messageId).putExtra("ps_user_properties", properties.toString());
    }

    private static Intent notificationPush(String messageId, String segmentValue) throws Exception {
        // A title and body with gcm.n.e make this a notification message; its data still carries a
        // segment update, which shows whether the data was handled.
        return dataPush(messageId, segment(segmentValue))
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", "Spring sale")
                .putExtra("gcm.notification.body", "Coins are 50% off today");
    }

    private static JSONObject segment(String value) throws Exception {
        return new JSONObject().put("segment", new JSONObject().put("value", value).put("default", "none").put("expiry", 1));
    }

    private static JSONObject storedProperties() throws Exception {
        String stored = GameSpecific.loadFromLocalStorage(PROPERTIES_FILE);
        // A missing file reads as no stored properties.
        return stored == null ? new JSONObject() : new JSONObject(stored);
    }

    private static String storedSegment() throws Exception {
        return storedProperties().getJSONObject("segment").getString("value");
    }

    private void setAppImportance(int importance) {
        // A single process entry for this app's package and pid; its importance decides the
        // foreground or background outcome in the test above.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), new String[] {context.getPackageName()});
        info.importance = importance;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(info));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
