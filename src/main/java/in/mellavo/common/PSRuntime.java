/*
 * Holds a runtime configuration object read from local storage and answers typed lookups on it
 * with defaults. init stores the context and then calls load. load parses the stored file and,
 * when it has a "rawRuntime" object, replaces the shared static object that both getters read.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import org.json.JSONObject;

public class PSRuntime {

    private static  Context context;
    private static JSONObject rawRuntime = new JSONObject();

    public static void init(Context appContext) {
        setContext(appContext);
        load();
    }

    /**
     * Returns false when reading or parsing the stored file throws, and rawRuntime then keeps its
     * previous value, which is an empty object until a load succeeds.
     */
    public static boolean load() {

        try {
            String runtimeConfig = GameSpecific.loadFromLocalStorage(Constants.RUNTIME_CONFIG_FILE);

            JSONObject fileData = new JSONObject(runtimeConfig);

            if(fileData.has("rawRuntime")) {
                rawRuntime = fileData.getJSONObject("rawRuntime");
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static int getRawRuntimeInt(String key) {
        // The default is 1 for the key "psciMaxRv2" and 0 for any other key. It is returned when
        // the key is absent or its value can't be read as an int.
        int value = "psciMaxRv2".equals(key) ? 1 : 0;

        if (rawRuntime == null) {
            return value;
        }

        try {
            if (rawRuntime.has(key))
                value = rawRuntime.getInt(key);
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return value;
    }

    public static String getRawRuntimeString(String key) {

        if (rawRuntime == null) {
            return null;
        }

        String value = null;
        try {
            if (rawRuntime.has(key))
                value = rawRuntime.getString(key);

        } catch (Exception e) {
            Analytics.logException(e);
        }

        return value;
    }
}
