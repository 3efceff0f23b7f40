/*
 * Takes over the Firebase messaging service's intent handling. handleIntent sends receive actions
 * through a duplicate filter and then routes by message type. Ordinary messages go to
 * dispatchMessage, which sets up the game singletons, adds a login-streak tag and tracking extras,
 * records a "received" counter, and lets DisplayNotificationCustom show notification messages.
 * Anything not shown becomes a RemoteMessage for onMessageReceived, which creates the channel,
 * queues the image URLs and passes the message to GameSpecific. New tokens are saved through
 * GameSpecific.
 */
package in.mellavo.common;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.MessagingAnalytics;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import in.mellavo.Constants;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;

public class PSFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The action and extra values here match the string literals compared in handleIntent.
     */
    public static final String ACTION_DIRECT_BOOT_REMOTE_INTENT =
            "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_REMOTE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_TOKEN = "token";

    private static final int RECENTLY_RECEIVED_MESSAGE_IDS_MAX_SIZE = 10;
    /**
     * Static, so duplicate detection is shared by all service instances in the process. It works
     * as a FIFO that holds at most the 10 most recent message ids.
     */
    private static final Queue<String> recentlyReceivedMessageIds =
            new ArrayDeque<>(RECENTLY_RECEIVED_MESSAGE_IDS_MAX_SIZE);
    private NotificationManager mManager;
    /**
     * Filled by onMessageReceived with the big image first and then the small one; loadNextImage
     * takes entries from the head.
     */
    public List<String> mURLs = new LinkedList<String>();
    public Bitmap firstImage = null;
    public Bitmap secImage = null;
    public String title = "";
    public String message = "";
    public String notifType = "";
    public String deepLink = "";
    public String packageId = "";
    public String questName = "";
    public String questId = "";
    public String schedule_name = "";
    public String redirect = "";
    public static Bundle lastNotifBundle;
    public Track track = null;
    public int showScreenVal = -1;
    public String showScreenQuestId = "";
    public String coinValue = "";
    public String timeStamp = "";

    /**
     * Downloads one URL into a Bitmap on a background thread. A malformed URL or an I/O error
     * gives null.
     */
    public class ProcessImagesForPushNotif extends AsyncTask<String, Void, Bitmap> {
        Context applicationContext;

        public ProcessImagesForPushNotif(Context context) {
            this.applicationContext = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // Wrapping the connection with FirebasePerfUrlConnection lets Firebase Performance
                // record the request.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // BitmapFactory returns null when the stream is not a decodable image.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerTextNotif(Context context) {
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerPushNotification(Context context) {
    }

    /**
     * Each call takes one entry from the head of the list. A null entry, from a missing data key,
     * is removed without starting a download: with no "image_big", the first call just drops the
     * null and leaves the small URL in the list.
     */
    public void loadNextImage() {
        if (mURLs.size() == 0) return;
        String nextUrl = mURLs.get(0);
        mURLs.remove(0);
        if (nextUrl != null) {
            ProcessImagesForPushNotif processImagesForPushNotif = new ProcessImagesForPushNotif(getBaseContext());
            processImagesForPushNotif.execute(nextUrl);
        }
    }

    /**
     * Builds RemoteViews for this package with the bitmap placed on the given image view.
     */
    public RemoteViews getTheRemoteView(Context applicationContext, int layout, int imageId, Bitmap b) {
        RemoteViews remoteView = new RemoteViews(applicationContext.getPackageName(), layout);
        remoteView.setImageViewBitmap(imageId, b);
        return remoteView;
    }

    private void handleMessageIntent(Intent intent) {
        String messageId = intent.getStringExtra("google.message_id");
        if (!alreadyReceivedMessage(messageId)) {
            passMessageIntentToSdk(intent);
        }
    }

    /**
     * A null or empty id is never treated as a duplicate and is not recorded. A new id is
     * appended, and once 10 ids are held the oldest is dropped first, so an 11th distinct id
     * evicts the first one.
     */
    private boolean alreadyReceivedMessage(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return false;
        } else if (recentlyReceivedMessageIds.contains(messageId)) {
            // Level 3 is Log.DEBUG.
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                String duplicateMessage = "Received duplicate message: " + messageId;
            }
            return true;
        } else {
            if (recentlyReceivedMessageIds.size() >= RECENTLY_RECEIVED_MESSAGE_IDS_MAX_SIZE) {
                recentlyReceivedMessageIds.remove();
            }
            recentlyReceivedMessageIds.add(messageId);
            return false;
        }
    }

    private void passMessageIntentToSdk(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        // A missing message_type means an ordinary downstream message.
        if (messageType == null) {
            messageType = "gcm";
        }

        switch(messageType) {
            case "send_event":
                this.onMessageSent(intent.getStringExtra("google.message_id"));
                break;
            // Send errors are ignored.
            case "send_error":
                break;
            case "deleted_messages":
                this.onDeletedMessages();
                break;
            case "gcm":
                // Receipt is logged before dispatching so that it is recorded even for messages
                // that are shown as notifications.
                MessagingAnalytics.logNotificationReceived(intent);
                dispatchMessage(intent);
                break;
            default:
                Log.w("FirebaseMessaging", "Received message with unknown type: " + messageType);
                break;
        }
    }

    private void dispatchMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // The wakelock id is removed so it is not carried into the RemoteMessage built from these
        // extras.
        extras.remove("androidx.content.wakelockid");
        Context context = getBaseContext();
        Game game = null;
        // The contexts must be set before Game.get(). If any step fails, the message is dropped
        // silently, with no tracking and no notification.
        try {
            GameSpecific.setContext(context);
            GameSpecific.initLocalStorage(context);
            User.setContext(context);
            Track.setContext(context);
            Controller.setContext(context);
            Analytics.init(context);
            PSUtil.setContext(context);
            game = Game.get();
        } catch (Exception ex){
            return;
        }

        // A last login of 0, today or yesterday gives "C" plus the streak, which is raised by one
        // when the last login was yesterday: last login on day 99 with streak 4 on day 100 gives
        // "C5". Otherwise the tag is "L" plus the number of missed days, so last login on day 97
        // gives "L2".
        int who_login_date = game.getLastLogin();
        int who_login_streak = game.getConsecutiveLogins();
        int login_date = Util.getDayOfYear();
        String loginType="";//C means consecutive, L means logged after n days
        String day = "";
        if( who_login_date == 0 || who_login_date == login_date || who_login_date == login_date-1){
            loginType = "C";
            who_login_streak = who_login_date == login_date-1 ? who_login_streak+1 : who_login_streak;
            day = loginType + who_login_streak;
        } else {
            loginType = "L";
            day = loginType + (login_date - who_login_date -1);
        }

        // Falls back to "na" and is used both as notifName and in the received counter.
        String communicationId = extras.getString("communication_id", "na");
        extras.putString("from", "push_notif");
        extras.putString("day", day);
        extras.putString("notifName", communicationId);
        extras.putString("alarmNo", "");
        extras.putString("textOrImage", "text");
        extras.putString("dayType", "");

        // Writes the extras back into the intent, so the analytics calls below see the same
        // extras.
        intent.putExtras(extras);

        // Sent for every message that reaches this point, before any display decision.
        Track.trackCounterImmediate("push_notif", "received", "", communicationId, "", "", "", "", "");

        // Notification messages get their own network executor, which is shut down in finally even
        // if handleNotification throws. A handled notification ends here and never reaches
        // onMessageReceived.
        if (NotificationParams.isNotification(extras)) {
            NotificationParams notification = new NotificationParams(extras);
            ExecutorService executor = FcmExecutorsCustom.newNetworkIOExecutor();
            DisplayNotificationCustom displayNotification = new DisplayNotificationCustom(context, notification, executor);

            boolean handled;
            try {
                handled = displayNotification.handleNotification();
            } finally {
                executor.shutdown();
            }

            if (handled) {
                return;
            } else {
                if (MessagingAnalytics.shouldUploadScionMetrics(intent)) {
                    MessagingAnalytics.logNotificationForeground(intent);
                }

            }
        }

        RemoteMessage remoteMessage;
        // Data-only messages, and notifications that were not handled, are passed on as a
        // RemoteMessage.
        remoteMessage = new RemoteMessage(extras);
        onMessageReceived(remoteMessage);
    }

    /**
     * Receive actions go through the duplicate filter, and token actions go straight to
     * onNewToken. Any other action is ignored.
     */
    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(action)) {
            this.handleMessageIntent(intent);
        } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
            this.onNewToken(intent.getStringExtra("token"));
        } else {
            String unknownAction = "Unknown intent action: " + intent.getAction();
        }
    }

    /**
     * Called when a message is received.
     *
     * @param remoteMessage Remote message that has been received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        final Context context = getBaseContext();

        GameSpecific.setContext(context);
        mManager = (NotificationManager) getBaseContext().getSystemService(getBaseContext().NOTIFICATION_SERVICE);
        // From API 26 on, a notification can be posted only to a channel that exists, so the
        // channel is created before any image work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name_s = GameSpecific.getPushNotifChannelName();
            NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, name_s, NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(mChannel);
        }

        boolean localStorageInitialised = GameSpecific.initLocalStorage(context);
        GameSpecific.setContext(context);
        Track.setContext(context);
        User.setContext(context);
        track = null;
        // Failures from Track.get are swallowed, and track stays null.
        try {
            track = Track.get();
        }catch (Exception ex){

        }

        setTheRequestParameters(remoteMessage);
        // Either key may be missing, which adds null entries. Only one download, for the head of
        // the list, is started here.
        String imageUri = (String) remoteMessage.getData().get("image_small");
        String imageBigPush = (String) remoteMessage.getData().get("image_big");
        mURLs.add(imageBigPush);
        mURLs.add(imageUri);

        loadNextImage();
        try {
            // Exceptions from the game-specific handling are swallowed, so they do not escape the
            // service callback.
            GameSpecific.handleFirebasePropertyNotif(remoteMessage);
        } catch (Exception ex){

        }
    }

    public void setTheRequestParameters(RemoteMessage remoteMessage) {

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Tokens arrive here both from Firebase directly and from the NEW_TOKEN branch of
     * handleIntent.
     */
    @Override
    public void onNewToken(String token) {
        GameSpecific.saveUpdatedFirebaseToken(token);
    }
}
