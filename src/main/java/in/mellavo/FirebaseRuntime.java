/*
 * Sets up Firebase and keeps pushed analytics user properties that expire after a number of days.
 * init stores the activity, initializes FirebaseApp, resets properties whose time has passed, and
 * then fetches and activates remote config three seconds later. handleFirebasePropertyNotif reads
 * "ps_user_properties" from a push message, sets each property that carries a "value", and records
 * it with a timestamp in the wotr_firebase_properties.json local storage item.
 * resetExpiredProperties later restores each expired property to its stored default and drops it
 * from that item.
 */
package in.mellavo;

import android.app.Activity;
import android.os.CountDownTimer;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import in.mellavo.common.Analytics;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class FirebaseRuntime {

    /**
     * Set only by init, and passed to Analytics.init when a property message arrives, so it is
     * still null if a message is handled before init.
     */
    private static Activity activity = null;

    public static void init(Activity activity_) {
        activity = activity_;

        FirebaseApp.initializeApp(activity);

        // first reset any property which has expired
        resetExpiredProperties();

        // then wait some time and fetch any property update from firebase
        CountDownTimer m = new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                // fetch config and activate
                Analytics.fetchAndActivateRemoteConfig();
            }
        };
        // Duration and interval are both 3000 ms, so the timer acts as a single delay; onTick does
        // nothing and onFinish starts the remote config fetch.
        m.start();
    }

    public static void handleFirebasePropertyNotif(RemoteMessage remoteMessage) {
        // Messages without the "ps_user_properties" key are ignored entirely.
        if (remoteMessage.getData().containsKey("ps_user_properties") == true) {
            try {
                Analytics.init(activity);

                // process user property update
                String propsStr = (String) remoteMessage.getData().get(
                        "ps_user_properties");
                // The payload is a JSON object whose every value is itself parsed as a JSON object
                // carrying "value" and, for storage, "default" and "expiry".
                JSONObject propsObj = new JSONObject(propsStr);
                Iterator<String> propsIterator = propsObj.keys();

                while (propsIterator.hasNext() == true) {

                    // Each property has its own try, so one malformed entry is logged and the rest
                    // are still applied.
                    try {
                        String propKey = propsIterator.next();
                        Object propValueObj = propsObj.get(propKey);
                        JSONObject valueObj = new JSONObject(
                                propValueObj.toString());

                        // Entries without "value" are neither set nor stored.
                        if (valueObj.has("value")) {
                            // set user property
                            Analytics.setUserProperty(propKey, valueObj.get("value")
                                    .toString());

                            // store the update in local storage
                            handleFirebasePropertyHistory(propKey, valueObj);
                        }

                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    // store user property update in local file for future use
    public static void handleFirebasePropertyHistory(String propKey,
                                                     JSONObject valueObj) {
        // Needs "value", "default" and "expiry" in valueObj; if any is missing, the exception is
        // logged and nothing is saved, although the caller has already set the property. A
        // repeated key overwrites the earlier record and restarts its "ts".
        try {
            String localStore = Cocos2dxLocalStorage
                    .getItem("wotr_firebase_properties.json");
            JSONObject propsObj;

            if (localStore != null) {
                propsObj = new JSONObject(localStore);
            } else {
                propsObj = new JSONObject();
            }

            JSONObject finalObj = new JSONObject();
            String value = valueObj.get("value").toString();
            String defaultValue = valueObj.get("default").toString();
            // Parsed from the value's text, so "7" gives 7 while a fractional text such as "7.5"
            // throws and the record is not saved.
            int expiry = Integer.valueOf(valueObj.get("expiry").toString());

            finalObj.put("value", value);
            finalObj.put("default", defaultValue);
            finalObj.put("expiry", expiry);
            finalObj.put("ts", Util.getCurrentTimestamp());

            propsObj.put(propKey, finalObj);

            // save
            Cocos2dxLocalStorage.setItem("wotr_firebase_properties.json",
                    propsObj.toString());

        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    // reset all properties which expired
    public static void resetExpiredProperties() {
        try {
            String localStore = Cocos2dxLocalStorage
                    .getItem("wotr_firebase_properties.json");
            JSONObject resultObj = null;

            if (localStore != null) {
                resultObj = new JSONObject(localStore);
            } else {
                return;
            }

            // Keys come from a second parse of the same string, so removing entries from resultObj
            // inside the loop does not change the set being iterated.
            Iterator<String> propsIterator = new JSONObject(localStore).keys();
            while (propsIterator.hasNext() == true) {
                String propKey = propsIterator.next();
                Object propValueObj = resultObj.get(propKey);
                JSONObject valueObj = new JSONObject(propValueObj.toString());

                // Records without "expiry" are kept and never reset here.
                if (valueObj.has("expiry")) {
                    int expiry = valueObj.getInt("expiry");
                    long ts = valueObj.getLong("ts");

                    // A negative expiry, such as -1, means the property never expires.
                    if (expiry > -1) {
                        // Expiry counts days and is added to ts as seconds; with ts 1000000 and
                        // expiry 2 the limit is 1000000 + 172800 = 1172800, and the reset happens
                        // once the current timestamp passes it.
                        long expiryTs = ts + (expiry * 24 * 60 * 60);
                        long currentTs = Util.getCurrentTimestamp();
                        if (expiryTs < currentTs) {
                            // reset the property
                            Analytics.setUserProperty(propKey, valueObj.get(
                                    "default").toString());
                            // remove from file
                            resultObj.remove(propKey);
                        }
                    }
                }
            }

            // save result back in file
            Cocos2dxLocalStorage.setItem("wotr_firebase_properties.json",
                    resultObj.toString());
        } catch (Exception e) {
            // An exception anywhere stops the pass before the save, so properties already reset in
            // Analytics stay in the file and are reset again on a later pass.
            Analytics.logException(e);
        }
    }
}
