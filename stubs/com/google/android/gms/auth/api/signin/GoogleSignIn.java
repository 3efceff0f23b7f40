/* Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin): a plain local replacement written from this app's calls; not signed in until the sign-in intent runs, which signs in one fixed local account, no network. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {

    static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /**
     * The account is held only in memory, so every new process starts signed out, unlike Google
     * Sign-In, which keeps the last account in storage.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /**
     * The options are ignored, so requested scopes or a server auth code change nothing, unlike
     * the library.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = GoogleSignInResult.fromIntent(data);
        if (result.isSuccess()) {
            return Tasks.forResult(result.getSignInAccount());
        }
        return Tasks.forException(new ApiException(result.getStatus()));
    }

    /** Called by the sign-in activity: the one local account, valid for an hour. */
    static void signInLocalAccount() {
        signedInAccount = GoogleSignInAccount.zaa("local-player", null, "player@local.invalid", "Local Player",
                "Local", "Player", null, System.currentTimeMillis() / 1000 + 3600, "local-player", new HashSet<>());
    }
}
