package in.mellavo.start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android would (the Application, then AppActivity through
 * create, start and resume) and plays the part of the two engines: a line of input is either a
 * JS-side static call delivered through the Cocos2d-x bridge or a Dart-side call delivered to the
 * handler the app registered on its method channel. Prints what the app sends back.
 */
public final class AppHost {

    static final String METHOD_CHANNEL = "in.mellavo.flutter.method";

    private final StringBuilder out = new StringBuilder();
    private ActivityController<AppActivity> controller;
    private int jsSeen;
    private int dartSeen;
    private int notificationsSeen;
    private int alarmsSeen;

    /** Starts the app and lets its delayed start-up (the Flutter bridge after 1.5 s) run. */
    public AppActivity start() {
        // The system WebView package, as a device has one (the offer SDK checks for it).
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle(Duration.ofSeconds(2));
        collect("start");
        return controller.get();
    }

    /** Delivers one input line; blank lines and lines starting with # are skipped. */
    public void deliver(String line) throws Exception {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        String[] parts = trimmed.split("\\s+", 4);
        if (parts[0].equals("js")) {
            Object[] args = parts.length > 3 ? toList(new JSONArray(parts[3])).toArray() : new Object[0];
            Object value = Cocos2dxJavascriptJavaBridge.callStaticMethod(parts[1], parts[2], args);
            idle(Duration.ofSeconds(1));
            collect(trimmed + " -> " + value);
        } else if (parts[0].equals("dart")) {
            String json = trimmed.substring(trimmed.indexOf(parts[1]) + parts[1].length()).trim();
            Object arguments = json.isEmpty() ? null : toMap(new JSONObject(json));
            final String[] reply = {"no reply"};
            MethodChannel channel = mainDartExecutor().getMethodChannel(METHOD_CHANNEL);
            channel.invokeHandler(new MethodCall(parts[1], arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    reply[0] = "success " + result;
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply[0] = "error " + errorCode + " " + errorMessage;
                }

                @Override
                public void notImplemented() {
                    reply[0] = "notImplemented";
                }
            });
            idle(Duration.ofSeconds(1));
            collect(trimmed + " -> " + reply[0]);
        } else {
            throw new IllegalArgumentException("A line starts with js or dart: " + line);
        }
    }

    /** The Dart side of the main engine, whose method channel the app registered. */
    public static DartExecutor mainDartExecutor() {
        FlutterEngine engine = FlutterEngineCache.getInstance().get("main");
        if (engine == null) {
            throw new IllegalStateException("The app has not started its main Flutter engine");
        }
        return engine.getDartExecutor();
    }

    /** Writes a PNG of the top activity's window. */
    public void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream file = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.append("screenshot ").append(path).append('\n');
    }

    public String output() {
        return out.toString();
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void collect(String heading) {
        out.append("== ").append(heading).append('\n');
        List<String> js = Cocos2dxJavascriptJavaBridge.getEvaluatedStrings();
        for (; jsSeen < js.size(); jsSeen++) {
            out.append("  js   ").append(js.get(jsSeen)).append('\n');
        }
        List<String> dart = DartExecutor.getSentMessages();
        for (; dartSeen < dart.size(); dartSeen++) {
            out.append("  dart ").append(dart.get(dartSeen)).append('\n');
        }
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> posted = notifications.getAllNotifications();
        for (; notificationsSeen < posted.size(); notificationsSeen++) {
            Notification n = posted.get(notificationsSeen);
            out.append("  notification ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        for (; alarmsSeen < scheduled.size(); alarmsSeen++) {
            ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(alarmsSeen);
            out.append("  alarm at ").append(Instant.ofEpochMilli(alarm.getTriggerAtMs()))
                    .append(" every ").append(Duration.ofMillis(alarm.getIntervalMs())).append('\n');
        }
    }

    private static List<Object> toList(JSONArray array) throws Exception {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(plain(array.get(i)));
        }
        return list;
    }

    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(object.get(key)));
        }
        return map;
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }
}
