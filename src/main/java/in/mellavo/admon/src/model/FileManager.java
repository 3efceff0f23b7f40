/*
 * Reads and writes long values in the mediation activity's private shared preferences, using -1 as
 * the not-found result.
 */
package in.mellavo.admon.src.model;

import android.content.Context;
import android.content.SharedPreferences;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

public class FileManager {
    public static long getLongDataFromSharedPref(String prefsName, String key) {
        try{
            Context context = Mediation.getInstance().getMActivity();
            // No activity yet means no storage, and -1 reports that the same way as an absent key.
            if(context == null) return -1;
            SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            long val  = sharedPref.getLong(key, -1);
            // A stored -1 can't be told apart from a missing key, since -1 is also the default
            // passed to getLong.
            if(val == -1L) {
                Logger.d("mediation log: file: No data found in local storage for " + key);
                return -1L;
            }
            Logger.d("mediation log: file: data loaded from local storage for " + key + " " + val);
            return val;
        } catch (Exception e) {
            Logger.d("mediation log: file: exception while reading " + e.getMessage());
            Analytics.logException(e);
        }
        return -1;
    }

    public static void saveLongDataInSharedPref(String prefsName, String key, long data) {
        try{
            Context context = Mediation.getInstance().getMActivity();
            // Without an activity the value is dropped without any log.
            if(context == null) return;
            SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(key, data);
            // apply writes in the background, so the value is visible in memory at once but may
            // not be on disk yet.
            editor.apply();
            Logger.d("mediation log: file: data saved successfully " + prefsName + " " + key + " " + data);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
