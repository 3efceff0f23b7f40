/* Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * There is no signOut, silentSignIn or revokeAccess, which the library's client offers.
 */
public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Opens the local sign-in activity, which returns at once with the signed-in stand-in account. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInStandInActivity.class);
    }
}
