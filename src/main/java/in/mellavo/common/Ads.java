/*
 * Wraps the Tapjoy SDK for the game: setActivity must run before initializeTapjoy, because
 * connecting and loading content both use the stored activity. A successful connect loads the
 * "offerwall" placement and checks Tapjoy cash. showTapjoyOfferWall only shows the placement once
 * its content is ready. Cash amounts are passed back to the game through
 * GameSpecific.sendCallBack.
 */
package in.mellavo.common;

import android.app.Activity;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import java.util.Hashtable;

public class Ads
{

    public static String screen = "";
    private static Activity activity;


    private static TapjoyContent offerwall;

    // if the user's tag is not set yet, clear all tags and set it
    public static void checkAndAddUserTagsForTapjoyOfferwall(String user) {
        try {
            if (!Tapjoy.getUserTags().contains(user)){
                Tapjoy.clearUserTags();
                Tapjoy.addUserTag(user);
            }
        } catch (Exception e) {
            // Tapjoy errors here are logged and swallowed, so a tag failure never reaches the
            // caller.
            Analytics.logException(e);
        }
    }

    /**
     * False until a successful connect has loaded the placement and its content reports ready.
     */
    public static boolean hasTapjoyOfferWall() { return (Ads.offerwall!=null && Ads.offerwall.isContentReady()); }

    public static void initializeTapjoy() {
        try {
            Hashtable connectFlags = new Hashtable();
            connectFlags.put("TJC_OPTION_DISABLE_PERSISTENT_IDS", "true");
            Tapjoy.setDebugEnabled(false);
            Tapjoy.activateInstallReferrerClient(activity.getApplicationContext());
            Tapjoy.connect(activity.getApplicationContext(), Constants.TAPJOY_KEY, connectFlags, new TJConnectListener() {
                public void onConnectSuccess() {
                    // The offerwall is only fetched after the connect succeeds, so a failed
                    // connect leaves it null and showTapjoyOfferWall does nothing.
                    loadTapjoyContent();
                    TapjoyContent.checkTapjoyCash();
                }

                public void onConnectFailure() {
                }

            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Each call replaces the previous placement reference with a freshly requested one.
     */
    public static void loadTapjoyContent() { offerwall = TapjoyContent.get(activity, "offerwall"); }

    public static void setActivity(Activity activity) { Ads.activity = activity; }

    public static void showTapjoyOfferWall()
    {
        if (hasTapjoyOfferWall()) {
            offerwall.showContent();
            Analytics.offerwallEventFor("view", "Tapjoy");
        }
    }

    public static void updateTapjoyCash(int cash)
    {
        // The amount is sent as a decimal string, so 25 becomes "25".
        GameSpecific.sendCallBack("adsObj.updateTapjoyCash", "" + cash);
    }
}
