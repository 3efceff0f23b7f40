/*
 * Static helpers read the Android release, free memory, the low-memory flag, a tablet check and
 * media volume, with each call reading fresh values from system services. Both memory getters
 * share getMemoryInfo. It returns null when the context or service is missing or an exception
 * occurs, and each caller turns that null into its own fallback of -1 or false. Exceptions go to
 * Analytics.logException and are never thrown to the caller.
 */
package in.mellavo.admon.src.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;

import in.mellavo.common.Analytics;

/**
 * Device facts read for ad decisions and tracking. Each getter reads the current value; nothing is
 * cached.
 */
public class DeviceInfo {

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Available memory in MB, the unit the memory thresholds from the runtimes use. Returns -1
     * without a context or on failure.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        if (memoryInfo == null) {
            return -1;
        }
        // availMem is in bytes, so dividing by 1,048,576 gives whole MB rounded down; for example,
        // 3,221,225,472 bytes gives 3072.
        return memoryInfo.availMem / (1024L * 1024L);
    }

    /**
     * The system's own low-memory flag. False without a context or on failure.
     */
    public static boolean isLowMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        return memoryInfo != null && memoryInfo.lowMemory;
    }

    /**
     * Same rule as PSUtil.isTablet: a screen diagonal of at least 5.7 inches.
     */
    public static boolean isTablet(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Integer division turns each side into whole inches, dropping any fraction, before
            // the diagonal is taken. For example, 1080 px and 2400 px at 420 dpi give 2 and 5, so
            // the diagonal is sqrt(29), about 5.39, and the method returns false.
            int width = displayMetrics.widthPixels / displayMetrics.densityDpi;
            int height = displayMetrics.heightPixels / displayMetrics.densityDpi;
            double screenDiagonal = Math.sqrt(width * width + height * height);
            return screenDiagonal >= 5.7;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Media volume as a percentage of its maximum, e.g. 7 of 15 gives 46. Returns -1 without a
     * context or on failure.
     */
    public static int getDeviceVolumePercentage(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return -1;
            }
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A zero maximum would make the division below throw, so it returns -1 like other
            // failures.
            if (maxVolume <= 0) {
                return -1;
            }
            // Multiplying by 100 before dividing keeps the percentage, since 7 / 15 alone would be
            // 0 in integer math.
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
        } catch (Exception e) {
            Analytics.logException(e);
            return -1;
        }
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed object in place, so this new instance is what carries
            // the values back.
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo;
        } catch (Exception e) {
            Analytics.logException(e);
            return null;
        }
    }
}
