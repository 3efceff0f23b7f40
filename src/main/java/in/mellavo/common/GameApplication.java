/*
 * Application class that installs MultiDex before anything else runs. onCreate then starts an SDK
 * through GameSpecific, configures Adjust with listeners for deferred deep links, session success
 * and attribution changes, and starts it. Last it records the app start time and registers
 * lifecycle callbacks that keep Adjust's session state and PSUtil's current activity in step with
 * the foreground activity.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;
import in.mellavo.GameSpecificApplication;
import in.mellavo.crux.psProfiler.PsProfilerBridge;

import java.util.Arrays;

public class GameApplication extends GameSpecificApplication {

    /**
     * Only pause and resume do anything. They forward to Adjust so it can track sessions, and
     * resume also records the activity for PSUtil.
     */
    private static final class CustomActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            PSUtil.setCurrentActivity(activity);
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }

    /**
     * MultiDex must be installed here, before onCreate, so classes in secondary dex files can
     * load.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lin/mellavo/common/GameApplication;->onCreate()V");
        // The DexBridge hook runs before super.onCreate.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        GameSpecific.initializePubnativeSDK(this);
        String appToken = Constants.ADJUST_APP_TOKEN;
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setUrlStrategy(Arrays.asList("adjust.net.in", "adjust.com"), /*useSubdomains*/true, /*isDataResidency*/false);
        // Reads installDate in seconds from the deep link. A missing or non-numeric value makes
        // parseLong throw, and the method returns false. Every path returns false, so the SDK is
        // not asked to open the link.
        config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                String pre = "ADJ deffered deeplink : " + uri.getScheme() + " " + uri.getHost();
                PSLogger.e(pre);
                Stats.send_event_ext("pii_debug", pre , 0);
                String invitationID = uri.getQueryParameter("invitationId");
                PSLogger.e("InvitationID = " + invitationID);
                String installDateStr = uri.getQueryParameter("installDate");
                PSLogger.e("InstallDate = " + installDateStr);
                Long installDate;
                try {
                    installDate = Long.parseLong(installDateStr);
                } catch (NumberFormatException e) {
                    return false;
                }
                PSLogger.e("InstallDate = " + installDate);
                // Cutoff is three days before now in seconds, now minus 259200. An install at now
                // minus 100000 is newer than the cutoff and earns the invite reward.
                Long validTill = PSUtil.getCurrentTimestampMs()/1000 - (3 * 24 * 60 * 60);
                PSLogger.e("ValidTiill = " + validTill);
                if (installDate >validTill)
                {
                    GameSpecific.runCodeSnippetFromSource(GameSpecific.CODE_SOURCE_ADJUST,"INVITE_GMAIL_REWARD");
                    return false;
                }

                return false;
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                // Each value is turned into a string with "" +, so null fields are logged as
                // "null".
                Track.trackCounter("pii_debug_adjust", "session_success", "" + adjustSessionSuccess.message, "" + adjustSessionSuccess.adid, "" + adjustSessionSuccess.timestamp, "" + PSUtil.getCurrentTimestamp(), "", "0", "");

            }
        });

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Track.trackCounter("pii_debug_adjust", "attribution_changed","" + attribution.trackerToken, ""+attribution.trackerName, ""+attribution.campaign, "" + PSUtil.getCurrentTimestamp(), "","0","");
                    GameTrack.trackCounterWithCategory(TrackingConstants.TRACKING_CATEGORY_FUN,"adjust", String.valueOf(attribution.trackerToken), String.valueOf(attribution.trackerName), String.valueOf(attribution.campaign));
                // Attribution to the "Untrusted Devices" network marks the user as junk before the
                // attribution is stored in PSUtil.
                if (attribution != null && attribution.network!=null && attribution.network.equals("Untrusted Devices")) {
                    GameSpecific.setIsJunk(true);
                }
                PSUtil.setAdjustUserAttribution(attribution);
            }
        });
        // All settings are placed on the config before Adjust.initSdk receives it.
        config.enablePreinstallTracking();
        Adjust.initSdk(config);

        // The profiler start time and the lifecycle callbacks are set up only after Adjust has
        // been started.
        PsProfilerBridge.registerAppStartTimestamp();
        registerActivityLifecycleCallbacks(new CustomActivityLifecycleCallbacks());
    }
}
