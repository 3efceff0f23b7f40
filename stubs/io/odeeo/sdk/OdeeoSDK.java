/* Stand-in for the Odeeo SDK's OdeeoSDK (io.odeeo.sdk): a plain local replacement written from this app's calls; no network. */
package io.odeeo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.odeeo.sdk.common.SdkInitializationListener;

public final class OdeeoSDK {
    private static final String TAG = "OdeeoSDK";
    private static final Map<String, String> customAttributes = new HashMap<>();
    private static SdkInitializationListener initializationListener;
    private static volatile boolean initialized;
    private static boolean doNotSell;
    private static String publisherUserId;
    static String sessionId;

    private OdeeoSDK() {}

    static boolean isInitialized() {
        return initialized;
    }

    public static void setOnInitializationListener(SdkInitializationListener listener) {
        initializationListener = listener;
    }

    /** Succeeds on the main looper for a non-empty app key; an empty key fails. */
    public static void initialize(Activity activity, String appKey) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SdkInitializationListener listener = initializationListener;
            if (appKey == null || appKey.trim().isEmpty()) {
                if (listener != null) listener.onInitializationFailed(1, "App key is empty");
                return;
            }
            if (sessionId == null) sessionId = UUID.randomUUID().toString();
            initialized = true;
            if (listener != null) listener.onInitializationFinished();
        });
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static synchronized void addCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }

    public static void setPublisherUserID(String userId) {
        publisherUserId = userId;
    }

    // Audio units here finish their show at once, so nothing is left playing to pause or resume.
    public static void onResume() {
        Log.d(TAG, "onResume (doNotSell=" + doNotSell + ", user=" + publisherUserId + ")");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }
}
