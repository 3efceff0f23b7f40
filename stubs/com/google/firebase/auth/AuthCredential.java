/* Stand-in for Firebase Auth's AuthCredential (com.google.firebase.auth): a plain local replacement written from this app's calls; no network. */
package com.google.firebase.auth;

public class AuthCredential {

    /**
     * This is read directly; there is no getProvider, unlike the library.
     */
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
