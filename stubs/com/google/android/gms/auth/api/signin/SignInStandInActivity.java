/* Stand-in for Google Sign-In's sign-in screen (com.google.android.gms.auth.api.signin): a plain local activity written for this app's startActivityForResult(getSignInIntent()); signs in the fixed local account and returns at once, no UI, no network.
   Needs a manifest entry: <activity android:name="com.google.android.gms.auth.api.signin.SignInStandInActivity" android:exported="false" android:theme="@android:style/Theme.NoDisplay"/> */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignIn.signInLocalAccount();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignInResult.EXTRA_SIGNED_IN, true));
        finish();
    }
}
