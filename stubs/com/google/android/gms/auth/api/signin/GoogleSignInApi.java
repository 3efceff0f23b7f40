/* Stand-in for Google Sign-In's GoogleSignInApi (com.google.android.gms.auth.api.signin): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    /**
     * The only method here, unlike the library's interface.
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
