/*
 * Transparent activity that shows the engine of a given FlutterEngineOperator. startActivity
 * stores the operator and params in static fields before launching. configureFlutterEngine then
 * sends the params on the operator's message channel, and provideFlutterEngine hands back the
 * operator's engine.
 */
package in.mellavo.common.flutter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterPopupActivity extends FlutterBaseActivity {
    private static String params;
    private static FlutterEngineOperator engineOperator = null;

    /**
     * Reached by reflection from FlutterEngineOperator; a null operator is still stored but
     * launches nothing, and params keep their earlier value.
     */
    public static void startActivity(Context context, FlutterEngineOperator engineOperator, String params) {
        FlutterPopupActivity.engineOperator = engineOperator;
        if (engineOperator != null) {
            FlutterPopupActivity.params = params;
            Intent intent = new Intent(context, FlutterPopupActivity.class);
            // Asks the Flutter activity for a transparent background so the popup draws over the
            // screen beneath it.
            intent.putExtra("background_mode", BackgroundMode.transparent.toString());
            context.startActivity(intent);
        }
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Null or empty params, as sent by initializeCustomView, only show the view without
        // sending a message.
        if (engineOperator != null && params != null && !params.equals("")) {
            engineOperator.sendData(params, false);
        }
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Reusing the operator's engine keeps the same running Dart isolate and channel handlers.
        if (engineOperator != null) {
            return engineOperator.getEngine();
        }
        return null;
    }
}
