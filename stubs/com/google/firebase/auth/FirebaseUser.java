/* Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth), the type FirebaseAuth.getCurrentUser returns: a plain local replacement written from this app's calls; no network. */
package com.google.firebase.auth;

import android.net.Uri;

/**
 * This class is final and has no email, token or provider data, unlike the library's abstract
 * FirebaseUser.
 */
public final class FirebaseUser {

    final String uid;
    final String providerId;
    private final String displayName;
    private final Uri photoUrl;

    FirebaseUser(String uid, String providerId, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
