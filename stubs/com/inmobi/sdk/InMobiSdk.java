/* Stand-in for the InMobi SDK's InMobiSdk (com.inmobi.sdk): a plain local replacement written from this app's calls; no network. */
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class InMobiSdk {
    private static boolean initialized;
    private static JSONObject partnerGdprConsent = new JSONObject();
    private static JSONObject publisherProvidedUnifiedId = new JSONObject();

    private InMobiSdk() {
    }

    public static synchronized boolean isSDKInitialized() {
        return initialized;
    }

    /** Calls back on the main looper with null on success, or an Error for an empty account id. */
    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        // Any non-blank account id succeeds here with no server call, unlike the SDK, which checks
        // the account with InMobi's servers.
        final boolean valid = accountId != null && !accountId.trim().isEmpty();
        synchronized (InMobiSdk.class) {
            if (valid) initialized = true;
            if (consentObject != null) partnerGdprConsent = consentObject;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(valid ? null : new Error("Invalid account id"));
            }
        });
    }

    public static synchronized void setPartnerGDPRConsent(JSONObject consentObject) {
        partnerGdprConsent = consentObject == null ? new JSONObject() : consentObject;
    }

    public static synchronized void setPublisherProvidedUnifiedId(JSONObject ids) {
        publisherProvidedUnifiedId = ids == null ? new JSONObject() : ids;
    }

    public static final class PublisherSignals {
        private static final Map<String, Object> signals = new HashMap<>();

        private PublisherSignals() {
        }

        public static void putPublisherSignals(Map<String, Object> values) {
            if (values == null) return;
            synchronized (signals) {
                signals.putAll(values);
            }
        }
    }
}
