/*
 * Marks the JS side as initialised, asks for a Play Games sign-in and clicks the account name on
 * the screen it opens. It then logs in to Facebook and asks for the friends who play. The output
 * must contain the login JSON passed to userObj.loginSuccessActions. It must end with the friends
 * call answered null followed by an api-type jsbCallBack that names a friends data file. The
 * friends file in local storage must then start with a playingFriends array.
 */
package in.mellavo.common;

import static org.junit.Assert.assertTrue;

import in.mellavo.GameSpecific;
import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Play Games sign-in reaches the game as a login, and the Facebook friends who play reach it as an API answer. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndSocialTest {

    @Test
    public void playGamesSignInAndPlayingFriendsReachTheGame() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver("js in.mellavo.common.PSLogin signInWithPlayGames");
        // The user picks the account on the sign-in screen, whose result goes back to the game's activity.
        host.deliver("click Local Player");
        host.deliver("js in.mellavo.common.FacebookWrapper login [\"public_profile\"]");
        host.deliver("js in.mellavo.common.FacebookWrapper getPlayingFriends");

        String out = host.output();
        assertTrue(out, out.contains("js   userObj.loginSuccessActions(\"{\\\"googleId\\\":\\\"local-standin-user\\\","
                + "\\\"name\\\":\\\"Local Player\\\",\\\"photoUrl\\\":\\\"null\\\",\\\"type\\\":\\\"google\\\"}\");"));
        // endsWith also proves that nothing was printed after the friends callback.
        assertTrue(out, out.endsWith("getPlayingFriends -> null\n"
                + "  js   fbWrapperObj.jsbCallBack(\"{\\\"type\\\":\\\"api\\\",\\\"data\\\":\\\"friendsData1.json\\\",\\\"apiId\\\":1}\");\n"));
        assertTrue(GameSpecific.loadFromLocalStorage("friends.json").startsWith("{\"playingFriends\":["));
    }
}
