package in.mellavo.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;

import in.mellavo.GameSpecific;
import in.mellavo.start.AppHost;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A Play Games sign-in reaches the game as a login, and the Facebook friends who play reach it as an API answer. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndSocialTest {

    @Test
    public void playGamesSignInAndPlayingFriendsReachTheGame() throws Exception {
        AppHost host = new AppHost();
        AppActivity game = host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver("js in.mellavo.common.PSLogin signInWithPlayGames");
        // The sign-in screen runs and hands its result back to the game's activity.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        SignInStandInActivity screen = Robolectric.buildActivity(SignInStandInActivity.class, request.intent).create().get();
        shadowOf(game).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        host.deliver("js in.mellavo.common.FacebookWrapper login [\"public_profile\"]");
        host.deliver("js in.mellavo.common.FacebookWrapper getPlayingFriends");

        String out = host.output();
        assertTrue(out, out.contains("js   userObj.loginSuccessActions(\"{\\\"googleId\\\":\\\"local-standin-user\\\","
                + "\\\"name\\\":\\\"Local Player\\\",\\\"photoUrl\\\":\\\"null\\\",\\\"type\\\":\\\"google\\\"}\");"));
        assertTrue(out, out.endsWith("getPlayingFriends -> null\n"
                + "  js   fbWrapperObj.jsbCallBack(\"{\\\"type\\\":\\\"api\\\",\\\"data\\\":\\\"friendsData1.json\\\",\\\"apiId\\\":1}\");\n"));
        assertTrue(GameSpecific.loadFromLocalStorage("friends.json").startsWith("{\"playingFriends\":["));
    }
}
