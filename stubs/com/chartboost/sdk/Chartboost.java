/* Stand-in for the Chartboost SDK's Chartboost (com.chartboost.sdk): a plain local replacement written from this app's calls; no network. */
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.DataUseConsent;

import java.util.HashMap;
import java.util.Map;

public final class Chartboost {
    private static boolean started;
    private static final Map<String, DataUseConsent> consents = new HashMap<>();

    private Chartboost() {
    }

    public static synchronized boolean isSdkStarted() {
        return started;
    }

    /** Calls back on the main looper with null on success, or a StartError for an empty id or signature. */
    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        final boolean valid = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
        synchronized (Chartboost.class) {
            if (valid) started = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onStartCompleted(valid ? null : new StartError("invalid app id or signature"));
            }
        });
    }

    public static synchronized void addDataUseConsent(Context context, DataUseConsent consent) {
        if (consent != null) consents.put(consent.getPrivacyStandard(), consent);
    }
}
