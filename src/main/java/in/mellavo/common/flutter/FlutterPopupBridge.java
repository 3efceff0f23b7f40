/*
 * Static entry point for sending strings to the popup Flutter engine. init records the activity
 * and engine provider once. initializePopupEngine builds the popup operator on the UI thread, and
 * sendDataToPopupModule either forwards a message or, when asked to wait, parks it in a shared
 * queue. If initializePopupEngine runs before init, it only sets popupInitPending, and init
 * retries it. The queue is passed to the operator, whose constructor drains it, so waiting
 * messages go out once the engine exists.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.util.Log;

public class FlutterPopupBridge {

    private static Activity activity;
    private static FlutterEngineProvider engineProvider;
    private static FlutterEngineOperator popupEngineOperator;
    private static boolean isInitialized = false;
    private static boolean popupInitPending = false;
    /**
     * Created eagerly so messages can be queued before any operator exists; the operator receives
     * this same instance.
     */
    private static FlutterChannelCriticalQueue popupChannelQueue = new FlutterChannelCriticalQueue();

    /**
     * This specified activity and custom flutter engine provider argument will be used for all the subsequent Flutter Communication throughout the project life
     */

    public static void init(Activity activity, FlutterEngineProvider engineProvider) {
        // A second call only logs, so the first activity and provider stay in use.
        if (!isInitialized) {
            FlutterPopupBridge.activity = activity;
            FlutterPopupBridge.engineProvider = engineProvider;
            // Retries an initializePopupEngine call that arrived before init; with the activity
            // now set, it posts the creation to the UI thread.
            if(popupInitPending) {
                initializePopupEngine();
            }
            isInitialized = true;
        } else {
            Log.e("FlutterBridge", "Flutter Popup Bridge already initialized. Cannot call init multiple times");
        }
    }

    public static void initializePopupEngine() {
        if (activity != null) {
            // Engine creation is posted to the UI thread, as Flutter requires; until it runs,
            // popupEngineOperator stays null and immediate sends are dropped.
            activity.runOnUiThread(() -> {
                // Repeated calls create the operator only once.
                if (popupEngineOperator == null) {
                    if (engineProvider != null) {
                        FlutterEngineInfo popupEngineInfo = engineProvider.getEngineInfo(FlutterEngineProvider.POPUP_ENGINE);
                        popupEngineOperator = new FlutterEngineOperator(activity, popupEngineInfo, popupChannelQueue, FlutterPopupActivity.class);
                    }
                    else {
                        popupInitPending = true;
                    }
                }
            });
        }
        else {
            popupInitPending = true;
        }
    }

    /**
     * Sends data to the popup engine; the message is dropped if the engine is not initialized yet.
     */

    public static void sendDataToPopupModule(String params, boolean invokeActivity) {
        if (popupEngineOperator == null) {
            new StringBuilder().append("Popup Engine not yet initialized. Message not sent. Message=").append(params);
            return;
        }
        // With invokeActivity true, this launches FlutterPopupActivity carrying the params.
        popupEngineOperator.sendData(params, invokeActivity);
    }

    public static void sendDataToPopupModule(String params, boolean invokeActivity, boolean waitForInit) {
        // Without waitForInit this behaves like the two-argument overload; with it, messages are
        // queued only while no operator exists.
        if (!waitForInit || popupEngineOperator != null) {
            sendDataToPopupModule(params, invokeActivity);
        } else {
            // Queued entries keep their invokeActivity flag, so a queued launch still opens the
            // popup activity when the operator drains the queue.
            popupChannelQueue.addToQueue(params, invokeActivity, false);
        }

    }
}
