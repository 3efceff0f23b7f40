/*
 * Stages the store app's referrer answer with PlayStoreApp.answering, starts the app through
 * AppHost and reads what it logged. Install events are the FirebaseAnalytics-tag messages that
 * start with "event install "; warnings are the messages under the app's own tag. The first test
 * checks that each utm_ value arrives URL-decoded under its name without the prefix, that the
 * installer check passes and that the referrer connection was unbound. The second shows that a
 * malformed escape still yields one event. The third covers two store failures that must log a
 * warning each and send no event.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import in.mellavo.start.AppHost;
import in.mellavo.start.PlayStoreApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** At start the app reads the Play install referrer (through the real library) and reports its utm_* values. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void startReadsTheReferrerAndReportsTheDecodedInstallSource() throws Exception {
        // URL decoding turns %20 into a space and %2B into a literal plus, so the term must read
        // "word+games" and not "word games".
        PlayStoreApp.answering("utm_source=google-play&utm_medium=organic&utm_campaign=spring%20sale"
                + "&utm_term=word%2Bgames&utm_content=banner");

        new AppHost().start();

        List<String> installs = analyticsEvents("event install ");
        assertEquals(installs.toString(), 1, installs.size());
        String event = installs.get(0);
        assertTrue(event, event.contains("source=google-play"));
        assertTrue(event, event.contains("medium=organic"));
        assertTrue(event, event.contains("campaign=spring sale"));
        assertTrue(event, event.contains("term=word+games"));
        assertTrue(event, event.contains("content=banner"));
        // The store that answered is the app's installer, so the install counts as from the store.
        assertTrue(InstallReferrer.verifyInstallerId(RuntimeEnvironment.getApplication()));
        // The connection to the store is closed once the referrer is read.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getName().startsWith("com.android.installreferrer")));
    }

    @Test
    public void aMalformedEscapeInTheReferrerStillReportsTheInstall() throws Exception {
        // "100%" ends in a percent sign with no two hex digits after it, which a strict URL
        // decoder rejects; the install event must still be sent once.
        PlayStoreApp.answering("utm_source=google-play&utm_medium=cpc&utm_content=100%");

        new AppHost().start();

        assertEquals(1, analyticsEvents("event install ").size());
    }

    @Test
    public void storeErrorsAreLoggedAndReadNoReferrer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No Play Store on the device: the library answers FEATURE_NOT_SUPPORTED.
        org.cocos2dx.javascript.AppActivity activity = new AppHost().start();
        // A Play Store whose referrer service refuses the bind: SERVICE_UNAVAILABLE.
        PlayStoreApp.install();
        // Refusing the referrer service's component makes its bind fail even though the store
        // package now exists.
        shadowOf(app).declareComponentUnbindable(PlayStoreApp.REFERRER_SERVICE);
        // A second referrer read, started by hand on the activity the first start returned, runs
        // into the refused service.
        new InstallReferrer().startConnection(activity);
        // Idling the main looper delivers the library's connection callback, which logs the
        // warning.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> warnings = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("crosswordjam2")) {
            warnings.add(item.msg);
        }
        assertTrue(warnings.toString(), warnings.contains("InstallReferrer not supported"));
        assertTrue(warnings.toString(), warnings.contains("Unable to connect to the service"));
        // Neither failure may produce an install event.
        assertTrue(analyticsEvents("event install ").isEmpty());
    }

    /**
     * Returns the messages logged under the FirebaseAnalytics tag that start with the prefix, in
     * log order.
     */
    private static List<String> analyticsEvents(String prefix) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(prefix)) {
                events.add(item.msg);
            }
        }
        return events;
    }
}
