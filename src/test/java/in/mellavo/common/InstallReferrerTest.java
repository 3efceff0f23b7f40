package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import in.mellavo.start.AppHost;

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

    private static final String PLAY = "com.android.vending";
    private static final ComponentName SERVICE =
            new ComponentName(PLAY, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    @Test
    public void startReadsTheReferrerAndReportsTheDecodedInstallSource() throws Exception {
        playStoreAnswering("utm_source=google-play&utm_medium=organic&utm_campaign=spring%20sale"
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
        // The connection to the store is closed once the referrer is read.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getName().startsWith("com.android.installreferrer")));
    }

    @Test
    public void storeErrorsAreLoggedAndReadNoReferrer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No Play Store on the device: the library answers FEATURE_NOT_SUPPORTED.
        org.cocos2dx.javascript.AppActivity activity = new AppHost().start();
        // A Play Store whose referrer service refuses the bind: SERVICE_UNAVAILABLE.
        installPlayStore(app);
        shadowOf(app).declareComponentUnbindable(SERVICE);
        new InstallReferrer().startConnection(activity);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> warnings = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("crosswordjam2")) {
            warnings.add(item.msg);
        }
        assertTrue(warnings.toString(), warnings.contains("InstallReferrer not supported"));
        assertTrue(warnings.toString(), warnings.contains("Unable to connect to the service"));
        assertTrue(analyticsEvents("event install ").isEmpty());
    }

    /** A Play Store whose referrer service hands out the given referrer, as the store would. */
    private static void playStoreAnswering(final String referrer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installPlayStore(app);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, SERVICE,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        details.putLong("referrer_click_timestamp_seconds", 1700L);
                        details.putLong("install_begin_timestamp_seconds", 1705L);
                        return details;
                    }
                });
    }

    private static void installPlayStore(Application app) throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = PLAY;
        store.versionCode = 80837300; // the lowest version the library accepts
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = PLAY;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
    }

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
