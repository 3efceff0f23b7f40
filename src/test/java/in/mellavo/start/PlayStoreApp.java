/*
 * Registers a Play Store package with Robolectric's package manager and can make it this app's
 * installer, with a referrer service that answers in process. install declares the store, its
 * referrer service filtered on the bind action, and an activity for market: links through
 * AppHost.addApp. answering runs install, then names the store as installer and stamps this app's
 * install times. It then routes binds of the service to an in-process
 * IGetInstallReferrerService.Stub. Both methods act on the one RuntimeEnvironment application.
 */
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

    /**
     * A Play Store that installed this app from a link carrying the given referrer: it is the app's
     * installer, and its referrer service hands out the referrer with the times of this install.
     */
    public static void answering(final String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        install();
        // Read before the install time is stamped below, so the click second reported never comes
        // after the install-begin second unless the wall clock steps back.
        final long clicked = System.currentTimeMillis() / 1000;
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), PLAY);
        // Robolectric's own PackageInfo for this app, so times set on it are what PackageManager
        // reports; the stub below reads firstInstallTime from this object at each call.
        final PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.firstInstallTime = System.currentTimeMillis();
        installed.lastUpdateTime = installed.firstInstallTime;
        // Binds whose intent matches this one get the binder below; it carries both the action
        // used in the service's filter in install and the service's explicit component.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(REFERRER_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, REFERRER_SERVICE,
                new IGetInstallReferrerService.Stub() {
                    // Ignores the request and builds a fresh Bundle on each call from the captured
                    // referrer, click second and install time.
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        details.putLong("referrer_click_timestamp_seconds", clicked);
                        // Milliseconds to whole seconds by integer division, so 5999 ms gives 5.
                        details.putLong("install_begin_timestamp_seconds", installed.firstInstallTime / 1000);
                        return details;
                    }
                });
    }

    /** The Play Store app with its referrer service declared and its activity for market links. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = PLAY;
        store.versionCode = 80837300; // the lowest version the library accepts
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = PLAY;
        // Adds the store to the installed packages, so lookups of com.android.vending find it with
        // the version set above.
        shadowOf(app.getPackageManager()).installPackage(store);
        // Declares the referrer service and filters it on the bind action, so resolving an intent
        // that has only that action finds this component.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(REFERRER_SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(REFERRER_SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // VIEW intents in the browsable category with a market: URI resolve to the store's
        // activity once AppHost.addApp registers it.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_BROWSABLE);
        market.addDataScheme("market");
        AppHost.addApp(new ComponentName(PLAY, PLAY + ".AssetBrowserActivity"), market);
    }
}
