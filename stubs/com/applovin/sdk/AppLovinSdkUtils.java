/* Stand-in for the AppLovin MAX SDK's AppLovinSdkUtils (com.applovin.sdk): a plain local replacement written from this app's calls; no network. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** A banner size in dp; the app reads only its height. */
    public static final class Size {
        private final int height;

        /**
         * Takes only a height, unlike the library's Size(width, height).
         */
        public Size(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
