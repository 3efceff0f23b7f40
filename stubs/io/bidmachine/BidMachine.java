/* Stand-in for the BidMachine SDK's BidMachine (io.bidmachine): a plain local replacement written from this app's calls; no network. */
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class BidMachine {
    private static volatile boolean initialized;
    private static boolean consentGiven;
    private static String consentString;
    private static String usPrivacyString;

    private BidMachine() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setConsentConfig(boolean hasConsent, String consent) {
        consentGiven = hasConsent;
        consentString = consent;
    }

    public static void setUSPrivacyString(String usPrivacy) {
        usPrivacyString = usPrivacy;
    }

    /** Always succeeds; the callback runs on the main looper. */
    public static void initialize(Context context, String sourceId, InitializationCallback callback) {
        // No server call is made and the sourceId is only logged, while the real SDK initializes
        // over the network and can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            Log.d("BidMachine", "initialized: sourceId=" + sourceId + ", consent=" + consentGiven
                    + (consentString != null ? " (" + consentString + ")" : "") + ", usPrivacy=" + usPrivacyString);
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }
}
