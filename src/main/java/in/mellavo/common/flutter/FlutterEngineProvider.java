/*
 * Creates, runs and caches at most two Flutter engines from one FlutterEngineGroup, both created
 * lazily. The main engine starts at the default Dart entrypoint and the popup engine at
 * "popupMain". Each is built on first request, stored in FlutterEngineCache under its id, wrapped
 * in FlutterEngineInfo and reused on later requests.
 */
package in.mellavo.common.flutter;

import android.app.Activity;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineProvider {
    private final Activity activity;
    /**
     * Engines spawned from a group share resources, which makes the second engine cheaper to
     * create than a standalone one.
     */
    private final FlutterEngineGroup engineGroup;
    private FlutterEngineInfo main;
    private FlutterEngineInfo popup;

    public static final String MAIN_ENGINE = "main";
    public static final String POPUP_ENGINE = "popup";


    public FlutterEngineProvider(Activity activity) {
        this.activity = activity;
        this.engineGroup = new FlutterEngineGroup(activity);
    }

    private FlutterEngineInfo getMainEngineInfo() {
        if (main == null) {
            FlutterEngine engine = engineGroup.createAndRunEngine(activity,
                    DartExecutor.DartEntrypoint.createDefault());
            FlutterEngineCache.getInstance().put(MAIN_ENGINE, engine);
            main = new FlutterEngineInfo(engine, MAIN_ENGINE, MAIN_ENGINE);
        }
        return main;
    }

    private FlutterEngineInfo getPopupEngineInfo() {
        if (popup == null) {
            // A named entrypoint needs the app bundle path from the Flutter loader, unlike the
            // default entrypoint used for the main engine.
            FlutterEngine engine = engineGroup.createAndRunEngine(activity,
                    new DartExecutor.DartEntrypoint(
                            FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                            "popupMain"
                    ));
            FlutterEngineCache.getInstance().put(POPUP_ENGINE, engine);
            popup = new FlutterEngineInfo(engine, POPUP_ENGINE, "popupMain");
        }
        return popup;
    }

    /**
     * Any id other than "main" or "popup", null included, returns null; equals is called on the
     * constant, so a null id does not throw.
     */
    public FlutterEngineInfo getEngineInfo(String id) {
        if (MAIN_ENGINE.equals(id)) {
            return getMainEngineInfo();
        } else if (POPUP_ENGINE.equals(id)) {
            return getPopupEngineInfo();
        }
        return null;
    }
}
