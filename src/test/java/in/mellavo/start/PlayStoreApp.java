package in.mellavo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;

/**
 * Puts the Play Store on the device with its install-referrer service, which the Play Install
 * Referrer library binds; done by AppHost.start when the system property install.referrer names
 * the referrer it answers.
 */
public final class PlayStoreApp {

    static final String PLAY = "com.android.vending";
    public static final ComponentName REFERRER_SERVICE =
            new ComponentName(PLAY, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private PlayStoreApp() {
    }

    /** A Play Store whose referrer service hands out the given referrer, as the store would. */
    public static void answering(final String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        install();
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(REFERRER_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, REFERRER_SERVICE,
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

    /** The Play Store app with its referrer service declared. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = PLAY;
        store.versionCode = 80837300; // the lowest version the library accepts
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = PLAY;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(REFERRER_SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(REFERRER_SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
    }
}
