/*
 * Estimates server time in seconds by pairing one server timestamp with the device's since-boot
 * clock at the moment the timestamp arrived. fetchServerTime sends a ping, and its handler records
 * both values in memory and in shared preferences. getCurrentTime loads them from preferences
 * while memory still holds -1, then adds the seconds elapsed since the sync to the server
 * timestamp. init must run before any other call, since every path reads the stored context.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.VolleyError;

import in.mellavo.Constants;

import java.util.HashMap;

import org.json.JSONObject;

public class PSServerTime {

    /**
     * -1 means the values have not yet been loaded from preferences. 0 means there is no usable
     * sync, either written by resetTime or read as the preference default.
     */
    private static long lastSyncedElapseTime = -1;
    private static long lastServerSyncTime = -1;
    private static Context context;
    private static boolean fetched = false;

    public static class PSServerTimeResponseHandler extends Controller.ServerResponseHandler {

        @Override
        void onSuccess(String response) {
            try {
                JSONObject obj  = new JSONObject(response);
                // The response must be JSON with a "ts" string holding a whole number. A parse
                // error is only logged and leaves the earlier values and the fetched flag
                // unchanged.
                lastServerSyncTime = Long.parseLong(obj.getString("ts"));
                lastSyncedElapseTime = SystemClock.elapsedRealtime();
                SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PACKAGE_NAME+".serverTimePrefs", 0);
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                // Clearing wipes the whole preference file before the two keys are written back.
                sharedPreferencesEditor.clear();
                sharedPreferencesEditor.putLong("last_synced_server_time",lastServerSyncTime);
                sharedPreferencesEditor.putLong("last_synced_elapsed_time",lastSyncedElapseTime);
                sharedPreferencesEditor.apply();
                fetched = true;
            }  catch (Exception e) {
                e.printStackTrace();
                Log.e("crosswordjam2","Server Time Error Logs: "+e.toString());
            }
        }

        @Override
        void onFailure(VolleyError error) {
        }
    }

    public static void fetchServerTime() {
        // fetched becomes true only after a successful response, so after a failed request the
        // next call tries again.
        if (!fetched) {
            try {
                HashMap<String, String> reqParams = new HashMap<>();
                JSONObject dataObjj = new JSONObject();
                dataObjj.put("c", "user");
                dataObjj.put("a", "ping");
                reqParams.put("data", dataObjj.toString());

                Controller nc = new Controller("https://prod.game-server.example/login/rest");
                Controller.setContext(context);
                nc.setServerRespHandlerObject(new PSServerTimeResponseHandler());
                nc.sendHttpRequest("user", "ping", reqParams);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("crosswordjam2","Server Time Error Logs: "+e.toString());
            }
        }
    }

    public static long getCurrentTime() {
        if (lastServerSyncTime == -1 || lastSyncedElapseTime == -1) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PACKAGE_NAME+".serverTimePrefs", 0);
            lastServerSyncTime = sharedPreferences.getLong("last_synced_server_time", 0);
            lastSyncedElapseTime = sharedPreferences.getLong("last_synced_elapsed_time", 0);
            sanitizeServerTime();
        }

        // With no usable sync, the local timestamp from PSUtil is returned instead.
        if (lastServerSyncTime == 0) {
            return PSUtil.getCurrentTimestamp();
        }

        // Both clocks are truncated to whole seconds before subtracting. For example, with "ts"
        // 1000 synced at 5,400 ms and 9,100 ms now, the result is 1000 + (9 - 5) = 1004, one more
        // than the exact 3.7 s would give.
        long serverTime = lastServerSyncTime + (((SystemClock.elapsedRealtime()/DateUtils.SECOND_IN_MILLIS) - (lastSyncedElapseTime/DateUtils.SECOND_IN_MILLIS)));
        return serverTime;
    }

    public static void init(Context context) {
        PSServerTime.context = context;
    }

    /**
     * Zeroing rather than setting -1 stops getCurrentTime from reloading, and it keeps the
     * local-timestamp fallback in use until a new fetch succeeds.
     */
    public static void resetTime(){
        lastServerSyncTime = 0;
        lastSyncedElapseTime = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PACKAGE_NAME+".serverTimePrefs", 0);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.putLong("last_synced_server_time", lastServerSyncTime);
        sharedPreferencesEditor.putLong("last_synced_elapsed_time", lastSyncedElapseTime);
        sharedPreferencesEditor.apply();
    }

    // An elapsed time later than the current one means the device rebooted since the last sync
    private static void sanitizeServerTime() {
        // After a load from preferences neither value is -1, so only the elapsed-time comparison
        // decides.
        if (lastServerSyncTime != -1 && lastSyncedElapseTime != -1 && lastSyncedElapseTime > SystemClock.elapsedRealtime()) {
            resetTime();
        }
    }
}
