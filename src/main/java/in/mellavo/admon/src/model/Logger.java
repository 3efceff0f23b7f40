/*
 * Writes debug lines to logcat; String.valueOf turns a null message into the text "null".
 */
package in.mellavo.admon.src.model;

import android.util.Log;

/**
 * Debug log for the mediation model classes, written under the game's "crosswordjam2" tag like the
 * other "mediation log:" lines.
 */
public class Logger {
    public static void d(String message) {
        Log.d("crosswordjam2", String.valueOf(message));
    }
}
