/* Stand-in for Flutter's FlutterActivity (io.flutter.embedding.android): there is no Flutter view; it takes the engine from
   provideFlutterEngine (or starts a new one on the default entrypoint), hands it to configureFlutterEngine (getFlutterEngine gives it) and shows a plain
   View, transparent when the "background_mode" extra says so. */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flutter first looks up the intent's cached_engine_id in FlutterEngineCache; this ignores
        // it.
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
        configureFlutterEngine(flutterEngine);

        String mode = getIntent() == null ? null : getIntent().getStringExtra("background_mode");
        View flutterView = new View(this);
        if (FlutterActivityLaunchConfigs.BackgroundMode.valueOf(mode == null ? FlutterActivityLaunchConfigs.BackgroundMode.opaque.name() : mode) == FlutterActivityLaunchConfigs.BackgroundMode.transparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            flutterView.setBackgroundColor(Color.TRANSPARENT);
        }
        setContentView(flutterView);
    }

    /** The engine this activity shows. */
    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /**
     * Empty here; Flutter's version registers the app's generated plugins on the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
