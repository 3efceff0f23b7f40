/*
 * Only forwards a context to PSRuntime.setContext and keeps no state of its own.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.PSRuntime;

/**
 * The game's runtime config. PSRuntime holds it; this hands on to it.
 */
public class WTRuntime {

    public static void setContext(Context context) {
        PSRuntime.setContext(context);
    }
}
