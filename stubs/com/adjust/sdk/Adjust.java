/* Stand-in for the Adjust SDK's Adjust entry point (com.adjust.sdk): a plain local replacement written from this app's calls; records events, sessions and deep links in memory, keeps a local adid, no network.
   Run setting: system property adjust.attribution.delay.ms, how long after init a first install's attribution arrives (default 0). */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class Adjust {

    private static final String TAG = "Adjust";
    private static final long SESSION_INTERVAL_MS = 30 * 60 * 1000L;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final List<String> trackedEvents = new ArrayList<>();
    private static final List<Uri> deeplinks = new ArrayList<>();
    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;
    private static Boolean thirdPartySharingEnabled;
    private static long lastPausedAt = -1;
    private static boolean sessionOpen;

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.w(TAG, "initSdk called twice, ignored");
            return;
        }
        config = adjustConfig;
        SharedPreferences prefs = adjustConfig.context.getSharedPreferences("standin_adjust", Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        boolean firstInstall = adid == null;
        if (firstInstall) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        // With no attribution server every install is organic, under the config's own app token.
        attribution = new AdjustAttribution();
        attribution.trackerToken = adjustConfig.appToken;
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        attribution.campaign = "";
        attribution.adgroup = "";
        attribution.creative = "";
        attribution.clickLabel = "";
        if (firstInstall && adjustConfig.attributionChangedListener != null) {
            final AdjustAttribution current = attribution;
            final OnAttributionChangedListener listener = adjustConfig.attributionChangedListener;
            mainHandler.postDelayed(() -> listener.onAttributionChanged(current), Long.getLong("adjust.attribution.delay.ms", 0L));
        }
        Log.d(TAG, "initialised (" + adjustConfig.environment + "), adid " + adid);
    }

    /** A new session starts on the first resume and on any resume after 30 minutes in the background. */
    public static synchronized void onResume() {
        if (config == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (!sessionOpen || (lastPausedAt >= 0 && now - lastPausedAt > SESSION_INTERVAL_MS)) {
            sessionOpen = true;
            // The session listener is posted at once with a locally built message, while the
            // Adjust SDK calls it only when its server acknowledges the session.
            if (config.sessionSuccessListener != null) {
                final AdjustSessionSuccess success = new AdjustSessionSuccess();
                success.message = "Session recorded locally";
                success.adid = adid;
                success.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z", Locale.US).format(new Date());
                final OnSessionTrackingSucceededListener listener = config.sessionSuccessListener;
                mainHandler.post(() -> listener.onSessionTrackingSucceeded(success));
            }
        }
        lastPausedAt = -1;
    }

    public static synchronized void onPause() {
        lastPausedAt = SystemClock.elapsedRealtime();
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        trackedEvents.add(event.toString());
        Log.d(TAG, "event " + event);
    }

    public static synchronized void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        thirdPartySharingEnabled = sharing.isEnabled;
        Log.d(TAG, "third-party sharing " + thirdPartySharingEnabled);
    }

    public static synchronized void processDeeplink(AdjustDeeplink deeplink, Context context) {
        if (deeplink.deeplink != null) {
            deeplinks.add(deeplink.deeplink);
            Log.d(TAG, "deep link " + deeplink.deeplink);
        }
    }

    public static synchronized void getAdid(OnAdidReadListener listener) {
        final String current = adid;
        mainHandler.post(() -> listener.onAdidRead(current));
    }

    public static synchronized void getAttribution(OnAttributionReadListener listener) {
        final AdjustAttribution current = attribution;
        mainHandler.post(() -> listener.onAttributionRead(current));
    }

    /** There is no verification server here, so every purchase comes back "not_verified". */
    public static void verifyPlayStorePurchase(AdjustPlayStorePurchase purchase, OnPurchaseVerificationFinishedListener listener) {
        Log.d(TAG, "purchase " + purchase.productId + " not verified (no verification server)");
        final AdjustPurchaseVerificationResult result = new AdjustPurchaseVerificationResult("not_verified");
        mainHandler.post(() -> listener.onVerificationFinished(result));
    }
}
