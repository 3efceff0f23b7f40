/* Stand-in for Firebase Messaging's FirebaseMessaging (com.google.firebase.messaging): a plain local replacement written from this app's calls; the token is a locally generated id kept for the process, no network; a new token is delivered to the app's messaging service (onNewToken), as Firebase does. */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * There is no subscribeToTopic, deleteToken or auto-init control, which the library's class has.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The same id for every call in this process; a new one in the next process. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            deliverNewToken(token);
        }
        // The task is already complete when it is returned, while the library's completes later,
        // once the token is fetched.
        return Tasks.forResult(token);
    }

    /** Starts the service the app registers for MESSAGING_EVENT with the new token. */
    private static void deliverNewToken(String token) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        ResolveInfo service = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        if (service != null) {
            context.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                    .setClassName(context, service.serviceInfo.name).putExtra("token", token));
        }
    }
}
