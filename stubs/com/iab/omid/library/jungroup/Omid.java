/* Stand-in for IAB Open Measurement's Omid entry point (com.iab.omid.library.jungroup, partner build): a plain local replacement written from this app's calls; no network. */
package com.iab.omid.library.jungroup;

import android.content.Context;

public final class Omid {

    private static boolean active;

    private Omid() {
    }

    public static synchronized void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }
}
