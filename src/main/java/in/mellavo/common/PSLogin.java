/*
 * Runs two Google sign-in flows from a stored Activity and reports the signed-in user to the
 * JavaScript side. signInWithGoogle and signInWithPlayGames each launch a sign-in screen under its
 * own request code. The host activity must then pass the result to handleSignInResult, which
 * routes it by that code. The plain Google path reports email, name and photo straight away. The
 * Play Games path first trades the server auth code for a Firebase sign-in and reports the
 * Firebase user. Both paths end in sendGoogleLoginSuccessCallback, which packs a colon-joined
 * triple into JSON for userObj.loginSuccessActions.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.safedk.android.utils.Logger;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

import org.json.JSONObject;

public class PSLogin {

    /**
     * Every method that needs a context or a listener owner reads this field, and only init sets
     * it, so init must run before any sign-in, login check or Firebase exchange.
     */
    private static Activity activity;
    /**
     * These codes tag the two sign-in launches so that handleSignInResult can tell their results
     * apart.
     */
    private static final int GOOGLE_SIGN_IN  = 10001;
    private static final int GOOGLE_PLAY_GAMES_SIGN_IN  = 10002;

    public PSLogin() {
    }

    public static void init(Activity act) {
        activity = act;
    }

    /**
     * Reports a status and an error code as JSON to psLoginObj.fireStatusChangeTracking; a JSON or
     * callback failure is swallowed and nothing is reported.
     */
    private static void fireStatusTracking(String status, String errorCode) {
        JSONObject tjObj = new JSONObject();
        try {
            tjObj.put("status",status);
            tjObj.put("errorCode",errorCode);
            Util.sendJSCallBack("psLoginObj.fireStatusChangeTracking", tjObj.toString());
        } catch (Exception e) {
        }
    }



    public static boolean isGoogleLoggedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) !=null;
    }
    private static boolean handleGmailSignInResult(int requestCode, int resultCode, Intent data) {
        // getResult throws ApiException when the sign-in failed or was cancelled, and that case is
        // logged and returns false. Status tracking fires only on the success path.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The email fills the googleId slot here, while the Play Games path puts the Firebase
            // UID there.
            sendGoogleLoginSuccessCallback(account.getEmail()+":"+account.getDisplayName()+":"+account.getPhotoUrl());
            fireStatusTracking("success","");
            return true;
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("crosswordjam2", "Google sign in failed" + e.getStatusCode()+" - "+e.getMessage(), e);
            return false;
        }
    }

    public static void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        FirebaseAuth auth = FirebaseAuth.getInstance();

        // The server auth code exists only because signInWithPlayGames asked for it.
        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());

        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = auth.getCurrentUser();
                            sendGoogleLoginSuccessCallback(user.getUid()+":"+user.getDisplayName()+":"+user.getPhotoUrl());
                        } else {
                            Log.w("crosswordjam2", "signInWithCredential:failure", task.getException());
                        }
                    }
                });

    }
    private static boolean handlePlayGamesSignInResult(int requestCode, int resultCode, Intent data){
        GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        if (signInResult.isSuccess()) {
            // The signed in account is stored in the result.
            GoogleSignInAccount signedInAccount = signInResult.getSignInAccount();
            // True means only that the Firebase exchange has started; its outcome reaches
            // JavaScript only on success.
            firebaseAuthWithPlayGames(signedInAccount);
            return true;
        } else {
            signInResult.getStatus().getStatusMessage();
        }
        return false;
    }
    /**
     * Returns false for any request code other than the two sign-in codes, so the caller can tell
     * a sign-in result from other activity results.
     */
    public static boolean handleSignInResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GOOGLE_SIGN_IN:
                return handleGmailSignInResult(requestCode, resultCode, data);
            case GOOGLE_PLAY_GAMES_SIGN_IN:
                return handlePlayGamesSignInResult(requestCode, resultCode, data);
            default:
                return false;

        }
    }

    public static void sendGoogleLoginSuccessCallback(String data) {
        JSONObject dataObject = new JSONObject();
        // the photo URL itself contains ':' so it must stay in one piece
        String[] dataReceived = data.split(":", 3);
        // With fewer than three parts, the index error is swallowed and nothing is sent.
        try {
            dataObject.put("googleId",dataReceived[0]);
            dataObject.put("name",dataReceived[1]);
            dataObject.put("photoUrl",dataReceived[2]);
            dataObject.put("type","google");
            Util.sendJSCallBack("userObj.loginSuccessActions", dataObject.toString());
        } catch (Exception e) {
        }
    }

    public static void signInWithGoogle() {
        // Asks for an ID token and the email, passing the value from
        // GameSpecific.getGoogleSignInClient as the token audience.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameSpecific.getGoogleSignInClient())
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, signInIntent, GOOGLE_SIGN_IN);
    }

    public static void signInWithPlayGames() {
        // The games sign-in asks for a server auth code rather than an ID token, and
        // firebaseAuthWithPlayGames needs that code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(GameSpecific.getGoogleSignInClient())
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, signInIntent, GOOGLE_PLAY_GAMES_SIGN_IN);
    }
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // The Logger line is written first; a null intent then returns without launching anything.
        if(intent == null) return;
        activity.startActivityForResult(intent, requestCode);
    }
}
