/* Stand-in for Google Sign-In's sign-in screen (com.google.android.gms.auth.api.signin): a plain local activity written for this app's startActivityForResult(getSignInIntent()); shows the one local account, whose button signs it in and returns, no network. Back leaves it cancelled, as the user's back does.
   Needs a manifest entry: <activity android:name="com.google.android.gms.auth.api.signin.SignInStandInActivity" android:exported="false"/> */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

public class SignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button account = new Button(this);
        account.setText("Local Player");
        // There is no account picker or consent screen: one tap signs in the fixed local account.
        account.setOnClickListener(v -> {
            GoogleSignIn.signInLocalAccount();
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignInResult.EXTRA_SIGNED_IN, true));
            finish();
        });
        setContentView(account);
    }
}
