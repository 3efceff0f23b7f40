/*
 * Records whether the app was opened from a tapped push notification and which type it was, for
 * the game to read later. onNewIntent sets both values. checkIfTriggerFromPushNotif reports true
 * only once per tap, while the type remains until another push intent replaces it.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;

import in.mellavo.Util;


public class PSNotifs {

    private static boolean hasTriggerFromPushNotif = false;
    private static String notifType = "";

    private static Activity activity;

    public static void init(Activity appContextFromGame) {
        setActivity(appContextFromGame);
        getFirebaseInstanceId();
    }


    /**
     * A launching or new intent from a push notification's tap (from=push_notif, as
     * PSFirebaseMessagingService tags it) sets the trigger and the push's type, its notifName.
     */
    public static void onNewIntent(Intent payload) {
        if (payload != null && "push_notif".equals(payload.getStringExtra("from"))) {
            hasTriggerFromPushNotif = true;
            notifType = payload.getStringExtra("notifName");
        }
    }

    private static void getFirebaseInstanceId() {
        Util.getParseId();
    }



    public static boolean checkIfTriggerFromPushNotif() {
        boolean retStatus = false;
        // Reading clears the flag, so a second call returns false until another push intent
        // arrives.
        if(hasTriggerFromPushNotif == true) {
            retStatus = hasTriggerFromPushNotif;
            hasTriggerFromPushNotif = false;
        }
        return  retStatus;
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static String getPushNotifType() {
        return notifType;
    }
}
