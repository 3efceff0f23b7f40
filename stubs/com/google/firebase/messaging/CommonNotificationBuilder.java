/* Stand-in for Firebase Messaging's CommonNotificationBuilder (com.google.firebase.messaging): a plain local replacement written from this app's calls; builds the notification from the message's "gcm.n." fields, no network. */
package com.google.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

public final class CommonNotificationBuilder {

    private static final String FALLBACK_CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final AtomicInteger requestCodes = new AtomicInteger((int) SystemClock.elapsedRealtime());

    public static final class DisplayNotificationInfo {
        public final NotificationCompat.Builder notificationBuilder;
        public final String tag;
        public final int id;

        DisplayNotificationInfo(NotificationCompat.Builder notificationBuilder, String tag, int id) {
            this.notificationBuilder = notificationBuilder;
            this.tag = tag;
            this.id = id;
        }
    }

    private CommonNotificationBuilder() {
    }

    /** The message's channel if it exists, else the manifest's default channel, else a fallback channel made here. */
    public static String getOrCreateChannel(Context context, String channelId, Bundle manifestMetadata) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (!TextUtils.isEmpty(channelId) && manager.getNotificationChannel(channelId) != null) {
            return channelId;
        }
        String defaultId = manifestMetadata.getString("com.google.firebase.messaging.default_notification_channel_id");
        if (!TextUtils.isEmpty(defaultId) && manager.getNotificationChannel(defaultId) != null) {
            return defaultId;
        }
        if (manager.getNotificationChannel(FALLBACK_CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(FALLBACK_CHANNEL_ID, "Misc",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return FALLBACK_CHANNEL_ID;
    }

    public static DisplayNotificationInfo createNotificationInfo(Context context, Context resourceContext,
                                                                 NotificationParams params, String channelId,
                                                                 Bundle manifestMetadata) {
        // Only the title, body, icon, click target and tag are read; color, sound, image,
        // priority, localized text and the other gcm.n. fields are ignored, unlike the library.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        String title = params.getString("gcm.n.title");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        builder.setContentTitle(title);
        String body = params.getString("gcm.n.body");
        if (!TextUtils.isEmpty(body)) {
            builder.setContentText(body);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }
        builder.setSmallIcon(smallIcon(resourceContext, params.getString("gcm.n.icon"), manifestMetadata));
        builder.setAutoCancel(true);

        PendingIntent contentIntent = contentIntent(context, params);
        if (contentIntent != null) {
            // No delete intent or open-tracking wrapper is set, even when the message asks for
            // analytics, unlike the library.
            builder.setContentIntent(contentIntent);
        }

        String tag = params.getString("gcm.n.tag");
        if (TextUtils.isEmpty(tag)) {
            tag = "FCM-Notification:" + SystemClock.uptimeMillis();
        }
        return new DisplayNotificationInfo(builder, tag, 0);
    }

    private static int smallIcon(Context context, String iconName, Bundle manifestMetadata) {
        if (!TextUtils.isEmpty(iconName)) {
            int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (id == 0) {
                id = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
            }
            if (id != 0) {
                return id;
            }
        }
        int id = manifestMetadata.getInt("com.google.firebase.messaging.default_notification_icon", 0);
        if (id != 0) {
            return id;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info.icon != 0 ? info.icon : android.R.drawable.sym_def_app_icon;
    }

    /** Opens the click action, the link, or the launcher activity, carrying the message's extras. */
    private static PendingIntent contentIntent(Context context, NotificationParams params) {
        Intent intent;
        String action = params.getString("gcm.n.click_action");
        String link = params.getString("gcm.n.link");
        if (!TextUtils.isEmpty(action)) {
            intent = new Intent(action).setPackage(context.getPackageName());
        } else if (!TextUtils.isEmpty(link)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null) {
            return null;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle(params.data);
        for (String key : params.data.keySet()) {
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                extras.remove(key);
            }
        }
        intent.putExtras(extras);
        return PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
