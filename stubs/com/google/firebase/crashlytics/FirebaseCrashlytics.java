/* Stand-in for Firebase Crashlytics' FirebaseCrashlytics (com.google.firebase.crashlytics): a plain local replacement written from this app's calls; reports go to the log, no network. */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal, user=" + userId + " keys=" + customKeys, throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void log(String message) {
        // This goes to logcat at once, while Crashlytics keeps log lines to attach to the next
        // report.
        Log.i(TAG, message);
    }

    public synchronized void setUserId(String id) {
        userId = id == null ? "" : id;
    }
}
