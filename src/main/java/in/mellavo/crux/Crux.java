/*
 * Holds one activity and one context in static fields for the crux plugins; each getter returns
 * null until its setter has run, and a later set replaces the value for every caller.
 */
package in.mellavo.crux;

import android.app.Activity;
import android.content.Context;

/**
 * The activity and context the crux plugins (profiler, compliance) work with.
 */
public class Crux {

    private static Activity activity;
    private static Context context;

    public static void setActivity(Activity activity) {
        Crux.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setContext(Context context) {
        Crux.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
