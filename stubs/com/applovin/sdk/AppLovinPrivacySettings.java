/* Stand-in for the AppLovin MAX SDK's AppLovinPrivacySettings (com.applovin.sdk): a plain local replacement written from this app's calls; no network. */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.mediation.MediatedAdLoader;

/** Stores the consent values process-wide; custom network adapters receive them in their parameters. */
public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        MediatedAdLoader.hasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return Boolean.TRUE.equals(MediatedAdLoader.hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        MediatedAdLoader.doNotSell = doNotSell;
    }
}
