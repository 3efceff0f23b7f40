/*
 * Makes Robolectric's package manager report an installed service app that answers the client's
 * bind intent, so binding reaches a real service instance set up by Robolectric. register builds
 * the package and service entries, links the bind intent to them, and hands over the binder from
 * OnDevice.onBind; OnDevice in turn adds each installed package to the device through
 * AppHost.addApp.
 */
package in.mellavo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.welsavel.ignite.service.InstallService;

import ignite.bridge.IgniteServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Puts the install service stand-in on the device as the installed service app, answering the
 * client's bind intent; done by AppHost.start when the system property ignite.apps is set. An app
 * it installs is put on the device with a launcher activity, as Android does after an install.
 */
final class InstallServiceApp {

    static void register() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = IgniteServiceConnection.SERVICE_PACKAGE;
        ComponentName component = new ComponentName(pkg, InstallService.class.getName());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        // The intent filter lets intent resolution find the service; the bind mapping below is
        // what makes bindService return this binder.
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter(IgniteServiceConnection.ACTION_BIND_SERVICE));
        Intent bind = new Intent(IgniteServiceConnection.ACTION_BIND_SERVICE).setPackage(pkg);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component,
                Robolectric.setupService(OnDevice.class).onBind(bind));
    }

    /** The service as the device runs it: an installed app is on the device from then on. */
    static final class OnDevice extends InstallService {
        @Override
        protected void onInstalled(String packageName) {
            // The ACTION_MAIN filter with the launcher category lets the installed package be
            // found and launched as an app, with its activity taken to be
            // packageName.MainActivity.
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            AppHost.addApp(new ComponentName(packageName, packageName + ".MainActivity"), main);
        }
    }
}
