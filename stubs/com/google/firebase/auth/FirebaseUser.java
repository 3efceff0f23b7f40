/* Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth), the type FirebaseAuth.getCurrentUser returns: a plain local replacement written from this app's calls; no network. */
package com.google.firebase.auth;

public final class FirebaseUser {

    final String uid;
    final String providerId;

    FirebaseUser(String uid, String providerId) {
        this.uid = uid;
        this.providerId = providerId;
    }
}
