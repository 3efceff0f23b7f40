/* Stand-in for Google Sign-In's GoogleSignInResult (com.google.android.gms.auth.api.signin): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {

    static final String EXTRA_SIGNED_IN = "com.google.android.gms.auth.api.signin.standin.SIGNED_IN";

    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** Reads the result the sign-in activity returned: success carries the signed-in account. */
    public static GoogleSignInResult fromIntent(Intent data) {
        // The account comes from the static field, not from the intent, unlike the library, which
        // reads the result out of the returned intent.
        GoogleSignInAccount signedIn = GoogleSignIn.signedInAccount;
        if (data != null && data.getBooleanExtra(EXTRA_SIGNED_IN, false) && signedIn != null) {
            return new GoogleSignInResult(signedIn, Status.RESULT_SUCCESS);
        }
        // A back press gives CommonStatusCodes.CANCELED here, where Google Sign-In reports
        // GoogleSignInStatusCodes.SIGN_IN_CANCELLED.
        return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED, "Sign-in was not completed"));
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
