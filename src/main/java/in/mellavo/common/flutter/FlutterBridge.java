/*
 * Keeps the main Flutter engine's operator in static state and routes string messages to it. init
 * stores the activity and builds one engine provider that it shares with the popup bridge. It then
 * posts creation of the operator to the UI thread, so the operator exists only some time after
 * init returns. Each send goes straight to the operator once it exists. Before that, a send that
 * asks to wait goes into mainChannelQueue, which is handed to the operator when it is built, and
 * any other send is discarded. The banner flags are plain static settings that callers write
 * before sending.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import org.json.JSONObject;

/**
 * Process-wide holder of the main engine operator, the twin of FlutterPopupBridge for the main
 * engine, whose screens open in FlutterViewActivity. The operator is created lazily on the UI
 * thread.
 */
public class FlutterBridge {

    private static Activity activity;
    private static FlutterEngineProvider engineProvider;
    private static FlutterEngineOperator mainEngineOperator;
    /**
     * This turns true on the calling thread as soon as the task is posted, before
     * mainEngineOperator exists. It therefore cannot tell a caller whether a send will reach an
     * engine.
     */
    private static boolean isInitialized = false;
    private static boolean shouldShowBanner = false;
    private static boolean flutterBannerPositionTop = false;
    /**
     * Created eagerly so that sends with waitForInit can queue entries before init has even run;
     * the same instance is later passed to the operator.
     */
    private static FlutterChannelCriticalQueue mainChannelQueue = new FlutterChannelCriticalQueue();

    /**
     * The activity is used for all later Flutter communication. One engine provider serves both
     * bridges, so the main and popup engines come from the same engine group; the popup bridge is
     * initialised with it here.
     */
    public static void init(Activity activity) {
        // Only the first init takes effect. Later calls are logged and ignored.
        if (!isInitialized) {
            FlutterBridge.activity = activity;
            engineProvider = new FlutterEngineProvider(activity);
            FlutterPopupBridge.init(activity, engineProvider);
            // Until this posted task runs, mainEngineOperator is null: messages sent without
            // waiting are dropped, the others are queued and drained by the operator.
            activity.runOnUiThread(() -> {
                // The null check runs inside the posted task, so at most one operator is ever
                // assigned even if the task runs late.
                if (mainEngineOperator == null) {
                    FlutterEngineInfo mainEngineInfo = engineProvider.getEngineInfo(FlutterEngineProvider.MAIN_ENGINE);
                    mainEngineOperator = new FlutterEngineOperator(activity, mainEngineInfo, mainChannelQueue, FlutterViewActivity.class);
                }
            });
            // Set outside the task, so a second init made while the operator is still pending is
            // already rejected by the branch above.
            isInitialized = true;
        } else {
            Log.e("FlutterBridge", "Flutter Bridge already initialized. Cannot call init multiple times");
        }
    }

    /**
     * Sends data to the main engine, or with invokeActivity opens FlutterViewActivity with it; the
     * message is dropped if the engine is not initialized yet.
     */
    public static void sendDataToFlutterModule(String params, boolean invokeActivity) {
        if (mainEngineOperator == null) {
            new StringBuilder().append("Main Engine not yet initialized. Message not sent. Message=").append(params);
            return;
        }
        mainEngineOperator.sendData(params, invokeActivity);
    }

    /**
     * Example: with waitForInit true and no operator yet, the message is queued with isCritical
     * false, so it is delivered after any critical entries. With waitForInit false it goes through
     * the dropping overload instead.
     */
    public static void sendDataToFlutterModule(String params, boolean invokeActivity, boolean waitForInit) {
        // With waitForInit, messages sent before the operator exists are queued instead of
        // dropped. The operator's constructor drains that queue.
        if (!waitForInit || mainEngineOperator != null) {
            sendDataToFlutterModule(params, invokeActivity);
        } else {
            mainChannelQueue.addToQueue(params, invokeActivity, false);
        }
    }

    /**
     * showBanner is stored before sending, because FlutterViewActivity reads it when it is created.
     */
    public static void sendDataToFlutterModule(String params, boolean invokeActivity, boolean waitForInit, boolean showBanner) {
        setShouldShowBanner(showBanner);
        sendDataToFlutterModule(params, invokeActivity, waitForInit);
    }

    /**
     * Sends Dart a lifecycle event of the game activity with the app state, in the same form as
     * FlutterViewActivity reports its own.
     */
    public static void sendStateToFlutterModule(String route, String action) {
        JSONObject stateInfo = new JSONObject();
        try {
            stateInfo.put("route", route);
            stateInfo.put("action", action);
            // The four PSUtil flags are read once, at call time, and sent as a snapshot.
            stateInfo.put("appActive", PSUtil.isOnAnyAppActivity());
            stateInfo.put("appResumedFromBG", PSUtil.isAppResumedFromBackground());
            stateInfo.put("onFlutter", PSUtil.isOnFlutter());
            stateInfo.put("onGame", PSUtil.isOnGame());
        } catch (Exception e) {
            Analytics.logException(e);
            return;
        }
        // This always sends without waiting, so a state event raised before the operator exists is
        // lost rather than queued.
        sendDataToFlutterModule(stateInfo.toString(), false);
    }

    public static void setFlutterBannerPositionTop(boolean isTop) {
        flutterBannerPositionTop = isTop;
    }

    public static void setShouldShowBanner(boolean shouldShow) {
        shouldShowBanner = shouldShow;
    }

    public static boolean getShouldShowBanner() {
        return shouldShowBanner;
    }
}
