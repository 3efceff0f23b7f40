/*
 * Tracks where the user is relative to the Flutter screens in three static flags. Each Flutter
 * activity's lifecycle updates the flags, and the rest of the app reads them. The pending flag is
 * set through setIsFlutterActivityStartPending before a Flutter start; onResume then clears it and
 * marks Flutter as shown and running.
 */
package in.mellavo.common.flutter;

import io.flutter.embedding.android.FlutterActivity;

/**
 * Base of the Flutter host activities. Its static flags tell the rest of the app whether a Flutter
 * screen is in front, the way PSUtil's flags do for the game activity.
 */
public class FlutterBaseActivity extends FlutterActivity {

    // True from a Flutter activity's onResume until its onStop.
    private static boolean isMovingToFlutter = false;
    // True while no Flutter activity is resumed; a Flutter screen that was never opened counts
    // as paused.
    private static boolean flutterAppPaused = true;
    // Set just before a Flutter activity is started and cleared once it is resumed, so the game
    // activity's pause in between is not taken for the user leaving the app.
    private static boolean isFlutterActivityStartPending = false;

    public static boolean getIsMovingToFlutter() {
        return isMovingToFlutter;
    }

    public static boolean getFlutterAppPaused() {
        return flutterAppPaused;
    }

    public static boolean getIsFlutterActivityStartPending() {
        return isFlutterActivityStartPending;
    }

    public static void setIsFlutterActivityStartPending(boolean pending) {
        isFlutterActivityStartPending = pending;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isMovingToFlutter = true;
        flutterAppPaused = false;
        isFlutterActivityStartPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the paused flag changes here, while isMovingToFlutter stays true until onStop, so
        // between pause and stop the screen reads as in front but paused.
        flutterAppPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isMovingToFlutter = false;
    }
}
