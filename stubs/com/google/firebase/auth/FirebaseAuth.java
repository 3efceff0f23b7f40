/* Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth): a plain local replacement written from this app's calls; signs in locally with one stand-in user, no network;
   the user's name and photo are those of the signed-in Google account (the Play Games player), as Firebase takes them from the player's profile. */
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String LOCAL_UID = "local-standin-user";

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            return Tasks.forException(new IllegalArgumentException("credential is null"));
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        // Every sign-in yields the same uid, whatever the credential, while Firebase gives each
        // account its own uid.
        currentUser = new FirebaseUser(LOCAL_UID, credential.provider,
                account == null ? null : account.getDisplayName(), account == null ? null : account.getPhotoUrl());
        return Tasks.forResult(new AuthResult() {
        });
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
