/* Stand-in for Firebase Messaging's MessagingAnalytics (com.google.firebase.messaging): a plain local replacement written from this app's calls; events go to the log, no network. */
package com.google.firebase.messaging;

import android.content.Intent;
import android.util.Log;

public final class MessagingAnalytics {

    private static final String TAG = "FirebaseMessaging";

    private MessagingAnalytics() {
    }

    public static void logNotificationReceived(Intent intent) {
        Log.d(TAG, "notification received " + intent.getStringExtra("google.message_id"));
    }

    /** True when the message asks for analytics ("google.c.a.e" = "1"). */
    public static boolean shouldUploadScionMetrics(Intent intent) {
        return intent != null && "1".equals(intent.getStringExtra("google.c.a.e"));
    }

    public static void logNotificationForeground(Intent intent) {
        Log.d(TAG, "notification in foreground " + intent.getStringExtra("google.message_id"));
    }
}
