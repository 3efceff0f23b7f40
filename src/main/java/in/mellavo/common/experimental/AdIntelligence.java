/*
 * Keeps the activity passed to init in a static field, replacing any earlier one on each call.
 */
package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Experimental ad intelligence. It only needs the main activity so far.
 */
public class AdIntelligence {

    private static Activity activity;

    public static void init(Activity activity) {
        AdIntelligence.activity = activity;
    }
}
