/*
 * Stores the activity that PSUtil reports as main in a static field; init reads it once, so a
 * later change of activity is only picked up when init runs again.
 */
package in.mellavo.common;

import android.app.Activity;

/**
 * The notification permission flow. Its result reaches the game through
 * GameSpecific.callBackOnRequestPermissionResult.
 */
public class PSNotifPermAndroid {

    private static Activity activity;

    /**
     * Keeps the main activity, which the permission request needs. PSUtil.init calls this after
     * setting its activity.
     */
    public static void init() {
        activity = PSUtil.getMainActivity();
    }
}
