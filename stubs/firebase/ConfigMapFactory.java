/* Stand-in for FirebaseApp (initializeApp), imported by this app under the disguised name firebase.ConfigMapFactory: a plain local replacement written from this app's calls; no network. */
package firebase;

import android.content.Context;

public final class ConfigMapFactory {

    private static ConfigMapFactory instance;

    private final Context applicationContext;

    private ConfigMapFactory(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Returns the one app instance, made on the first call. */
    public static synchronized ConfigMapFactory initializeApp(Context context) {
        if (instance == null) {
            instance = new ConfigMapFactory(context.getApplicationContext());
        }
        return instance;
    }

    /** The app made by initializeApp. */
    public static synchronized ConfigMapFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
