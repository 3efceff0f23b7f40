/*
 * Checks that pushed user properties expire on the next app start. A push stores two properties,
 * their timestamps are moved back three days, and AppHost.start runs the sweep. segment, with
 * expiry 2, is gone afterwards, while cohort, with expiry -1, keeps its value.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import in.mellavo.common.PSFirebaseMessagingService;
import in.mellavo.start.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pushed user properties: the next start of the game drops those whose expiry has passed. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePropertyExpiryTest {

    private static final String PROPERTIES_FILE = "wotr_firebase_properties.json";

    @Test
    public void nextStartDropsExpiredPushedProperties() throws Exception {
        JSONObject properties = new JSONObject()
                .put("segment", new JSONObject().put("value", "whale").put("default", "none").put("expiry", 2))
                .put("cohort", new JSONObject().put("value", "b").put("default", "a").put("expiry", -1));
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:expiry-1")
                .putExtra("from", "1046783412")
                .putExtra("ps_user_properties", properties.toString());
        // The push goes through the messaging service as FCM would deliver it, which writes the
        // properties file with a ts for each entry.
        Robolectric.buildService(PSFirebaseMessagingService.class).create().get().handleIntent(push);

        // Three days on (the clock can't be moved, so the stored times are moved back).
        JSONObject stored = new JSONObject(GameSpecific.loadFromLocalStorage(PROPERTIES_FILE));
        // Seconds, like the stored ts: 3 × 24 × 60 × 60 = 259200 seconds before now.
        long threeDaysAgo = System.currentTimeMillis() / 1000 - 3 * 24 * 60 * 60;
        stored.getJSONObject("segment").put("ts", threeDaysAgo);
        stored.getJSONObject("cohort").put("ts", threeDaysAgo);
        GameSpecific.saveToLocalStorage(PROPERTIES_FILE, stored.toString());

        // Starting the app is the step that drops expired entries.
        new AppHost().start();

        stored = new JSONObject(GameSpecific.loadFromLocalStorage(PROPERTIES_FILE));
        assertFalse(stored.toString(), stored.has("segment"));
        // cohort has an equally old ts and survives, so an expiry of -1 does not lapse.
        assertEquals("b", stored.getJSONObject("cohort").getString("value"));
    }
}
