/* Stand-in for Firebase Messaging's ImageDownload (com.google.firebase.messaging): a plain local replacement written from this app's calls; fetches the image URL the message itself names, nothing else. */
package com.google.firebase.messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ImageDownload {

    private final URL url;
    private final TaskCompletionSource<Bitmap> result = new TaskCompletionSource<>();
    private volatile Future<?> future;

    private ImageDownload(URL url) {
        this.url = url;
    }

    /** Null when there is no URL or it is malformed. */
    public static ImageDownload create(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        try {
            return new ImageDownload(new URL(imageUrl));
        } catch (MalformedURLException e) {
            Log.w("FirebaseMessaging", "Not downloading image, bad URL: " + imageUrl);
            return null;
        }
    }

    public void start(ExecutorService executor) {
        future = executor.submit(() -> {
            // No size cap or timeout is set, unlike the library, which refuses images over 1 MiB.
            try (InputStream in = url.openConnection().getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Failed to decode image: " + url);
                }
                result.trySetResult(bitmap);
            } catch (Exception e) {
                result.trySetException(e);
            }
        });
    }

    public Task<Bitmap> getTask() {
        return result.getTask();
    }

    public void close() {
        Future<?> running = future;
        if (running != null) {
            running.cancel(true);
        }
    }
}
