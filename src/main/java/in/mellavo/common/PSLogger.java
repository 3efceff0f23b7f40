/*
 * Writes error lines to logcat under the same tag as Logger's debug lines.
 */
package in.mellavo.common;

import android.util.Log;

public class PSLogger {
    private static final String TAG = "crosswordjam2";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
