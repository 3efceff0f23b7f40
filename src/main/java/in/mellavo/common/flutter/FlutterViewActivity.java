/*
 * Hosts a Flutter screen whose engine comes from an engine operator handed in from outside.
 * startActivity stores the operator and a parameter string in static fields and then launches the
 * activity. The base class's engine hooks read those fields: provideFlutterEngine hands over the
 * operator's engine, and configureFlutterEngine forwards the stored parameters to it. Each
 * lifecycle callback then sends a JSON snapshot of app state through the same operator. Because
 * the fields are static and shared, startActivity must run before the activity is created, and a
 * later call replaces the operator used by any running instance.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONObject;

public class FlutterViewActivity extends FlutterBaseActivity {

    private static FlutterEngineOperator engineOperator = null;
    private static String params;

    /**
     * The operator field is overwritten even when the argument is null. That clears it and
     * launches nothing, while params keeps its earlier value.
     */
    public static void startActivity(Context ctx, FlutterEngineOperator engineOp, String paramsString) {
        engineOperator = engineOp;

        if (engineOperator == null) {

        } else {
            params = paramsString;
            safedkStartActivity(ctx, new Intent(ctx, FlutterViewActivity.class));
        }
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // With no stored operator, no engine is supplied from here.
        if (engineOperator == null) {
            return null;
        } else {
            return engineOperator.getEngine();
        }
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // A null or empty parameter string is not sent, so the engine only receives a payload that
        // was actually given.
        if (engineOperator != null && params != null && !params.isEmpty()) {
            engineOperator.sendData(params, false);
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Banner registration depends on the FlutterBridge flag, but the activity is registered
        // with Mediation on every create.
        if (FlutterBridge.getShouldShowBanner()) {
            addBannerToFlutterView(this);
        }

        Mediation.getInstance().setMFlutterActivity(this);
    }

    private static void addBannerToFlutterView(Activity anActivity) {
        Mediation.getInstance().setFlutterActivity(anActivity);
    }

    public static void showOrHideBanner(boolean shouldShow) {

    }

    protected void onResume() {
        super.onResume();
        updateFlutterState("psUtil", "onResume");
    }

    /**
     * Here the state is sent before calling super, whereas the other lifecycle callbacks send it
     * after super returns.
     */
    protected void onRestart() {
        updateFlutterState("psUtil", "onRestart");
        super.onRestart();
    }

    protected void onStart() {
        super.onStart();

        updateFlutterState("psUtil", "onStart");

    }

    protected void onStop() {
        super.onStop();
        updateFlutterState("psUtil", "onStop");
    }

    protected void onPause() {
        super.onPause();
        updateFlutterState("psUtil", "onPause");
    }

    /**
     * The JSON holds the route, the action and four PSUtil flags. For example, onPause sends
     * {"route":"psUtil","action":"onPause","appActive":…,"appResumedFromBG":…,"onFlutter":…,"onGame":…}.
     * Any exception, including JSON errors, is logged to Analytics and swallowed, so the lifecycle
     * callback still completes. With no operator, the snapshot is built and dropped.
     */
    protected void updateFlutterState(String route, String action) {
        JSONObject novelInfo = new JSONObject();
        try {
            novelInfo.put("route", route);
            novelInfo.put("action", action);
            novelInfo.put("appActive", PSUtil.isOnAnyAppActivity());
            novelInfo.put("appResumedFromBG", PSUtil.isAppResumedFromBackground());
            novelInfo.put("onFlutter", PSUtil.isOnFlutter());
            novelInfo.put("onGame", PSUtil.isOnGame());


            if (engineOperator != null) {
                engineOperator.sendData(novelInfo.toString(), false);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    // Logs the call for SafeDK and starts the activity unless the intent is null
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
