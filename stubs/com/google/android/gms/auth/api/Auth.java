/* Stand-in for Google Sign-In's Auth entry point (com.google.android.gms.auth.api): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = GoogleSignInResult::fromIntent;

    private Auth() {
    }
}
