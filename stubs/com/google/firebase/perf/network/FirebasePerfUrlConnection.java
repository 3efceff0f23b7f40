/* Stand-in for Firebase Performance's FirebasePerfUrlConnection (com.google.firebase.perf.network): a plain local replacement written from this app's calls; hands the connection back unchanged, no network of its own. */
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        // Nothing is wrapped, so no network traces are recorded.
        return connection;
    }
}
