/*
 * Passes contacts data between the native side and the Flutter and JS layers. handleDartCall
 * forwards the arguments of a Dart method call as a string to the JS function
 * psContactsObj.updateFriendsMap. setUserConfig and syncPsFriends each build a JSON message with
 * route "contacts" and an action, then send it to the Flutter module.
 */
package in.mellavo.common;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSContacts {
    public static final String CONTACTS = "contacts";
    public static final String CONTACTS_SYNC_ACTION = "s";
    public static final String CONTACT_SET_USER_CONFIG_ACTION = "setUserConfig";


    /**
     * Always returns true; the arguments reach JS as their toString form.
     */
    public static boolean handleDartCall(MethodCall argumentSource){
        final JSONObject data = new JSONObject();
        Util.sendJSCallBack("psContactsObj.updateFriendsMap", argumentSource.arguments.toString());
        return true;
    }

    public static void setUserConfig(String enteredName){
        JSONObject param = new JSONObject();
        // Any error while filling the object is swallowed, and whatever fields were set are still
        // sent.
        try {
            param.put("route", CONTACTS);
            param.put("action", CONTACT_SET_USER_CONFIG_ACTION);
            param.put("userInfo", enteredName);
        } catch (Exception ex){
        }
        FlutterBridge.sendDataToFlutterModule(param.toString(), false, true);
    }
    public static void syncPsFriends() {
        JSONObject param = new JSONObject();
        try {
            param.put("route", CONTACTS);
            param.put("action", CONTACTS_SYNC_ACTION);
        } catch (Exception ex){
        }
        FlutterBridge.sendDataToFlutterModule(param.toString(), false, true);
    }
}
