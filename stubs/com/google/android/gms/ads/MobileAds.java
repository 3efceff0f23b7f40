/* Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms.ads): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static final String TAG = "MobileAds";
    private static volatile InitializationStatus status;

    private MobileAds() {}

    public static void disableMediationAdapterInitialization(Context context) {
        // There are no mediation adapters in this stand-in, so there is nothing to start or skip.
        Log.d(TAG, "mediation adapter initialization disabled");
    }

    /** Succeeds and reports on the main looper; the status stays null until then. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (status == null) {
                // This status lists no adapters, unlike the real SDK, whose status maps each
                // mediation adapter to its own state.
                status = new InitializationStatus() {
                    @Override
                    public String toString() {
                        return "InitializationStatus{complete}";
                    }
                };
            }
            if (listener != null) {
                listener.onInitializationComplete(status);
            }
        });
    }

    public static InitializationStatus getInitializationStatus() {
        return status;
    }
}
