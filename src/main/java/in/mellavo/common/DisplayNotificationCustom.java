/*
 * Displays a Firebase Cloud Messaging notification built from NotificationParams with Firebase's
 * CommonNotificationBuilder, unless the app is in the foreground. handleNotification is the entry
 * point. It returns early for "no UI" messages and for a foreground app, which is tracked as
 * not_sent. Otherwise it starts the image download on the network executor, builds the
 * notification on a channel resolved with the manifest meta-data, and waits up to five seconds for
 * the image. It then posts the notification, stores a bundle describing it in
 * PSFirebaseMessagingService.lastNotifBundle and tracks it as sent. The image wait blocks the
 * calling thread.
 */
package in.mellavo.common;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.ImageDownload;
import com.google.firebase.messaging.NotificationParams;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Nullable;

class DisplayNotificationCustom
{

    /**
     * Upper bound on how long handleNotification blocks waiting for the image before posting
     * without it.
     */
    private static final int IMAGE_DOWNLOAD_TIMEOUT_SECONDS = 5;
    private final NotificationParams params;
    /**
     * Runs the image download so it overlaps with building the notification.
     */
    private final ExecutorService networkIoExecutor;
    private final Context context;

    public DisplayNotificationCustom(Context context, NotificationParams params, ExecutorService networkIoExecutor)
    {
        this.networkIoExecutor = networkIoExecutor;
        this.context = context;
        this.params = params;
    }

    private static Bundle getManifestMetadata(PackageManager packageManager, String packageName)
    {
        try
        {
            ApplicationInfo self = packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (self != null && self.metaData != null)
            {
                return self.metaData;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.w("FirebaseMessaging", "Couldn't get own application info: " + e);
        }
        // Callers never get null: a failed lookup or absent meta-data both yield Bundle.EMPTY.
        return Bundle.EMPTY;
    }

    private boolean isAppForeground()
    {
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked screen counts as background, so the notification is shown even if the process
        // is otherwise foreground.
        if (keyguardManager.inKeyguardRestrictedInputMode())
        {
            return false;
        }
        if (!PlatformVersion.isAtLeastLollipop())
        {
            SystemClock.sleep(10);
        }
        final int pid = android.os.Process.myPid();

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses != null)
        {
            // Looks for this process by pid; it is foreground only when its importance is exactly
            // IMPORTANCE_FOREGROUND, and a missing list or entry counts as background.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
            {
                if (appProcess.pid == pid)
                {
                    return appProcess.importance
                            == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    private void showNotification(CommonNotificationBuilder.DisplayNotificationInfo notificationInfo)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same tag and id replaces the earlier notification instead of
        // adding another one.
        notificationManager.notify(notificationInfo.tag, notificationInfo.id, notificationInfo.notificationBuilder.build());
    }

    @Nullable
    private ImageDownload startImageDownloadInBackground()
    {
        @Nullable
        ImageDownload imageDownload = ImageDownload.create(params.getString("gcm.n.image"));

        // A null result means there is no image; waitForAndApplyImageDownload then returns at
        // once.
        if (imageDownload != null)
        {
            imageDownload.start(networkIoExecutor);
        }
        return imageDownload;
    }

    private void waitForAndApplyImageDownload(NotificationCompat.Builder builder, @Nullable ImageDownload imageDownload)
    {
        if (imageDownload == null)
        {
            return;
        }

        try
        {
            // Blocks at most IMAGE_DOWNLOAD_TIMEOUT_SECONDS; the bitmap is used both as the large
            // icon and as the expanded big picture.
            Bitmap bitmap = Tasks.await(imageDownload.getTask(),
                    IMAGE_DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            builder.setLargeIcon(bitmap);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } catch (ExecutionException e)
        {
            // The notification is still posted, just without the image.
            Log.w("FirebaseMessaging", "Failed to download image: " + e.getCause());
        } catch (InterruptedException e)
        {
            Log.w("FirebaseMessaging", "Interrupted while downloading image, showing "
                    + "notification without it");
            imageDownload.close();
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up can still see the interrupt.
            Thread.currentThread().interrupt();
        } catch (TimeoutException e)
        {
            Log.w("FirebaseMessaging", "Failed to download image in time, showing "
                    + "notification without it");
            // Closing stops the download that is still running, since its result will no longer be
            // used.
            imageDownload.close();
        }
    }

    boolean handleNotification()
    {
        // True here means the message is handled without showing anything.
        if (params.getBoolean("gcm.n.noui"))
        {
            return true;
        }
        String notifName = params.getString("communication_id");
        if (isAppForeground())
        {
            // Records the suppression with reason app_in_foreground under the communication_id;
            // false signals that nothing was displayed.
            Track.trackCounterImmediate("push_notif", "not_sent", "app_in_foreground", notifName, "", "", "", "", "");
            return false;
        }

        final ImageDownload imageDownload = startImageDownloadInBackground();

        Bundle pkgMetadata = getManifestMetadata(context.getPackageManager(), context.getPackageName());

        CommonNotificationBuilder.DisplayNotificationInfo notificationInfo;

        // The channel id from the message is resolved or created, with the manifest meta-data
        // supplying defaults.
        notificationInfo = CommonNotificationBuilder.createNotificationInfo(context, context, params,
                CommonNotificationBuilder.getOrCreateChannel(context, params.getNotificationChannelId(), pkgMetadata), pkgMetadata);

        // The image must be applied before showNotification, because the builder is only built
        // when posting.
        waitForAndApplyImageDownload(notificationInfo.notificationBuilder, imageDownload);
        showNotification(notificationInfo);

        Bundle notifBundle = new Bundle();
        notifBundle.putString("communication_id", notifName);
        notifBundle.putString("from", "push_notif");
        notifBundle.putString("notifName", notifName);
        // Static and overwritten on each notification, so it always describes the most recently
        // displayed one.
        PSFirebaseMessagingService.lastNotifBundle = notifBundle;
        Track.trackCounterImmediate("push_notif", "sent", "", notifName, "", "", "", "", "");

        return true;
    }

}
