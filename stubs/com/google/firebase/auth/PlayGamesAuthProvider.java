/* Stand-in for Firebase Auth's PlayGamesAuthProvider (com.google.firebase.auth): a plain local replacement written from this app's calls; no network, so the server auth code is not exchanged. */
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {

    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential("playgames.google.com");
    }
}
