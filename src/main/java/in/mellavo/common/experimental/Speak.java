/*
 * Stores the activity given to setActivity in a static field, and each call replaces the previous
 * one.
 */
package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Experimental speech input. Results come back to the activity with request code 100, where
 * PSUtil.onActivityResult reads them.
 */
public class Speak {

    private static Activity activity;

    public static void setActivity(Activity activity) {
        Speak.activity = activity;
    }
}
