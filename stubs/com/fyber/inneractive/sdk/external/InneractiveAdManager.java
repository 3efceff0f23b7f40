/* Stand-in for the Fyber Marketplace (DT Exchange) SDK's InneractiveAdManager (com.fyber.inneractive.sdk.external): a plain local replacement written from this app's calls; no network. */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InneractiveAdManager {
    private static boolean initialized;
    private static String mediationName;
    private static String mediationVersion;
    private static Boolean gdprConsent;
    private static String gdprConsentString;
    private static String usPrivacyString;

    private InneractiveAdManager() {
    }

    public static synchronized boolean wasInitialized() {
        return initialized;
    }

    /** Calls back on the main looper: SUCCESSFULLY for a non-empty app id, INVALID_APP_ID otherwise. */
    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        // Any non-blank app id counts as valid and nothing else can fail here, so FAILED and
        // FAILED_NO_KITS_DETECTED are never reported, unlike the real SDK, which can fail to
        // start.
        final boolean valid = appId != null && !appId.trim().isEmpty();
        synchronized (InneractiveAdManager.class) {
            if (valid) initialized = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFyberMarketplaceInitialized(valid
                        ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
                        : OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID);
            }
        });
    }

    public static synchronized void setMediationName(String name) {
        mediationName = name;
    }

    public static synchronized void setMediationVersion(String version) {
        mediationVersion = version;
    }

    public static synchronized void clearGdprConsentData() {
        gdprConsent = null;
        gdprConsentString = null;
    }

    public static synchronized void clearUSPrivacyString() {
        usPrivacyString = null;
    }

    public static synchronized void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static synchronized void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public static synchronized void setUSPrivacyString(String value) {
        usPrivacyString = value;
    }
}
