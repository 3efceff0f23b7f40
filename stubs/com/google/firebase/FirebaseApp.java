/* Stand-in for FirebaseApp (com.google.firebase): a plain local replacement written from this app's calls; no network. */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Returns the one app instance, made on the first call. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            // No options are read from resources, so this never returns null, unlike Firebase when
            // the google-services values are missing.
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /** The app made by initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
