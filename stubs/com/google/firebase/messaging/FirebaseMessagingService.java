/* Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase.messaging): a plain local replacement written from this app's calls; handles the intents it is started with on one worker thread, no network. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(() -> {
            try {
                handleIntent(intent);
            } finally {
                mainHandler.post(() -> stopSelf(startId));
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /** Runs on the worker thread: a new token goes to onNewToken, a message to onMessageReceived. */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
            onNewToken(intent.getStringExtra("token"));
            return;
        }
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(action)
                && !"com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(action)) {
            return;
        }
        String messageType = intent.getStringExtra("message_type");
        // Every message, notification messages included, goes to onMessageReceived; the library
        // instead shows notification messages itself while the app is in the background.
        if (messageType == null || "gcm".equals(messageType)) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        } else if ("deleted_messages".equals(messageType)) {
            onDeletedMessages();
        } else if ("send_event".equals(messageType)) {
            // A send_error message is dropped, where the library calls onSendError.
            onMessageSent(intent.getStringExtra("google.message_id"));
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String messageId) {
    }

    public void onNewToken(String token) {
    }
}
