/* Stand-in for Firebase Messaging's NotificationParams (com.google.firebase.messaging): a plain local replacement written from this app's calls; no network. */
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {

    private static final String PREFIX = "gcm.n.";
    private static final String LONG_PREFIX = "gcm.notification.";

    final Bundle data;

    public NotificationParams(Bundle data) {
        this.data = new Bundle(data);
    }

    public static boolean isNotification(Bundle data) {
        return "1".equals(lookup(data, PREFIX + "e"));
    }

    /** Reads a "gcm.n." key, also accepting its long "gcm.notification." spelling. */
    public String getString(String key) {
        return lookup(data, key);
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public String getNotificationChannelId() {
        return getString(PREFIX + "android_channel_id");
    }

    private static String lookup(Bundle data, String key) {
        String value = data.getString(key);
        if (value == null && key.startsWith(PREFIX)) {
            value = data.getString(LONG_PREFIX + key.substring(PREFIX.length()));
        }
        return value;
    }
}
