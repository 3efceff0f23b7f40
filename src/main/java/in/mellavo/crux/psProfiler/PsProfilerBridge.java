/*
 * Wraps one shared PsProfilerPlugin in static methods that record the app start time and return
 * the stored load timestamp and current memory details as JSON strings.
 */
package in.mellavo.crux.psProfiler;

import co.mellavo.crux_sdk_android.psProfiler.PsProfilerPlugin;

import in.mellavo.crux.Crux;

import org.json.JSONException;

public class PsProfilerBridge {

    private static PsProfilerPlugin psProfilerPlugin = new PsProfilerPlugin();

    public static void registerAppStartTimestamp() {
        psProfilerPlugin.registerLoadTimestamp();
    }

    public static String getLoadStartTimestamp() throws JSONException {
        return psProfilerPlugin.getLoadStartTimestamp().toJSONObject().toString();
    }

    public static String getMemoryInfo() {
        // Memory details are read using the context returned by Crux.getContext().
        return psProfilerPlugin.getMemoryInfo(Crux.getContext()).toJSONObject().toString();
    }
}
