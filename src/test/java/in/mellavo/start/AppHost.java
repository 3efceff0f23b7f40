/*
 * Drives the whole app inside one Robolectric JVM from text lines. start prepares the device,
 * builds AppActivity and settles. deliver parses a line and run dispatches on its first word.
 * After every line, settle plays Android's part until nothing changes: broadcasts, started
 * activities and services, finished activities. collect then prints a heading and everything new
 * since the last heading. launch, leave, finish and raise are the only methods that move activity
 * lifecycles, and they keep the stack, the stopped set, the background flag and the reported
 * process importance in step. The seen counters and the posted and alarmsListed sets make every
 * item print once.
 */
package in.mellavo.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.GameServer;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import com.sun.management.OperatingSystemMXBean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android would (the Application, then AppActivity through
 * create, start and resume) and plays the part of the two engines (a JS-side static call through
 * the Cocos2d-x bridge, a Dart-side call to the handler on the app's method channel), of the user
 * (clicks, typing, back) and of Android (alarms, pushes, notification taps, background and
 * foreground, time passing, the activities and services the app starts, what a device has).
 * Prints what the app sends back.
 */
public final class AppHost {

    /**
     * callDart invokes the handler the app registered on this channel name, whichever engine it
     * uses.
     */
    static final String METHOD_CHANNEL = "in.mellavo.flutter.method";

    /**
     * The transcript output() returns; collect and screenshot are the only writers.
     */
    private final StringBuilder out = new StringBuilder();
    /**
     * The first AppActivity; it is null until start builds it, and settle asks only it for
     * activities started for a result.
     */
    private ActivityController<AppActivity> controller;
    /**
     * Indices into the bridge's and the Dart executor's ever-growing lists of sent strings;
     * collect prints from here on and advances them.
     */
    private int jsSeen;
    private int dartSeen;
    /** How far the device's local time is ahead of the machine's clock, a day's wraps of its zone left in. */
    private long localOffset;
    /** Each alarm set, with the localOffset under which the app set it. */
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmOffsets = new IdentityHashMap<>();
    /**
     * Alarms collect has already printed, held by identity.
     */
    private final Set<ShadowAlarmManager.ScheduledAlarm> alarmsListed = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toastsSeen;
    /**
     * Index into the app's recorded broadcasts; settle lowers it when the list has shrunk.
     */
    private int broadcastsSeen;
    /**
     * Counts pushes so each message gets its own id.
     */
    private int pushes;
    /**
     * True while none of the app's activities is in front: after leave, after another app's
     * activity starts, or once the last activity finishes.
     */
    private boolean background;
    /**
     * Controllers from bottom to top; the last one is top().
     */
    private final List<ActivityController<?>> stack = new ArrayList<>();
    /**
     * Controllers that have been stopped and must be restarted before they resume; also keeps stop
     * from being called twice.
     */
    private final Set<ActivityController<?>> stopped = new HashSet<>();
    /**
     * For each activity started for a result: the caller activity (possibly null) and the intent
     * that started it.
     */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /**
     * A result delivery waiting for its caller, run by raise before the caller resumes.
     */
    private final Map<Activity, Runnable> results = new HashMap<>();
    /**
     * Notifications in the order collect first saw them; tap picks the newest by this order.
     */
    private final List<Notification> posted = new ArrayList<>();
    /**
     * Lines collect prints under the next heading, then clears.
     */
    private final List<String> events = new ArrayList<>();

    /** Starts the app and lets its delayed start-up (the Flutter bridge after 1.5 s) run. */
    public AppActivity start() throws Exception {
        // The alarm offset starts as the zone's real offset now, so alarm times equal wall time
        // until an alarm moves the zone.
        localOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        if (System.getProperty("ignite.apps") != null) InstallServiceApp.register(); // install service stand-in
        if (System.getProperty("install.referrer") != null) PlayStoreApp.answering(System.getProperty("install.referrer"));
        Context context = RuntimeEnvironment.getApplication();
        // The content providers the manifest declares, which Android creates as the process starts.
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // What a device has: its id, a media volume, a battery level, memory and a web browser.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The media stream is set to half its maximum volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        shadowOf((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // The memory is the machine's (the app's process reports its own: ShadowProcessMemoryActivityManager).
        OperatingSystemMXBean machine = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = machine.getFreeMemorySize();
        memory.totalMem = machine.getTotalMemorySize();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The browser is another app's activity for http and https links.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        addApp(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), web);
        if ("on".equals(System.getProperty("app.server"))) GameServer.start(); // the stand-in game server (README)
        // The system WebView package, as a device has one (the offer SDK checks for it).
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        stack.add(controller);
        // ActivityManager now reports this app's process as foreground.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        settle(Duration.ofSeconds(2));
        // Everything the start produced is printed under the heading "start".
        collect("start");
        return controller.get();
    }

    /**
     * Delivers one input line; blank lines and lines starting with # are skipped. A line whose
     * call throws prints the exception, and the run goes on.
     */
    public void deliver(String line) {
        String trimmed = line.trim();
        // Such lines print nothing, not even a heading.
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        // At most four parts: the command, two words and an unsplit rest. This lets "js
        // in.mellavo.Util setInitJSComplete [true]" keep a JSON argument array with spaces as
        // parts[3].
        String[] parts = trimmed.split("\\s+", 4);
        // The text after the command word, for commands that take free text such as click, type,
        // push and wait.
        String rest = trimmed.substring(parts[0].length()).trim();
        String answer;
        try {
            answer = run(parts, rest);
        } catch (Throwable e) {
            // Handlers invoked through reflection arrive wrapped, so the handler's own throwable
            // and its first stack frame are printed instead.
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            answer = "threw " + t + (t.getStackTrace().length > 0 ? " at " + t.getStackTrace()[0] : "");
        }
        // A null answer prints the line alone; "wait 1", for example, prints "== wait 1".
        collect(trimmed + (answer == null ? "" : " -> " + answer));
    }

    private String run(String[] parts, String rest) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String answer = null;
        // "dart@name" picks the engine cached under that name; for "dart@prod", the engine passed
        // on is "prod".
        switch (parts[0].startsWith("dart@") ? "dart" : parts[0]) {
            case "js": {
                // The JSON array becomes plain lists, maps and nulls; with no fourth word the
                // method gets no arguments.
                Object[] args = parts.length > 3 ? toList(new JSONArray(parts[3])).toArray() : new Object[0];
                answer = String.valueOf(Cocos2dxJavascriptJavaBridge.callStaticMethod(parts[1], parts[2], args));
                break;
            }
            case "dart": {
                // The JSON after the method name; with none, as in "dart contacts", the handler
                // gets null arguments.
                String json = rest.substring(parts[1].length()).trim();
                answer = callDart(parts[0].substring("dart".length()).replace("@", ""), parts[1],
                        json.isEmpty() ? null : plain(new JSONTokener(json).nextValue()));
                break;
            }
            case "alarm": {
                // The next alarm goes off. The JVM's clock can't be set, so when the alarm lies ahead
                // the device's local time is moved to it through the device's time zone: to the
                // local time the app meant when it set the alarm.
                ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
                if (alarm == null) {
                    throw new IllegalStateException("The app has set no alarm");
                }
                // How far the trigger, read in the local offset in force when the alarm was set,
                // lies past the device's current local time. Example: an alarm set under offset 0
                // for 10:00 UTC, at 09:00 UTC with localOffset 0, gives an hour ahead. localOffset
                // becomes one hour, the zone becomes GMT+01:00, and the local clock reads 10:00.
                long ahead = alarm.getTriggerAtMs() + alarmOffsets.get(alarm) - localOffset - System.currentTimeMillis();
                if (ahead > 0) {
                    // A zone shift can only express less than a day, so an alarm further ahead
                    // cannot be reached.
                    if (ahead >= Duration.ofDays(1).toMillis()) {
                        throw new IllegalStateException("The next alarm is more than a day ahead");
                    }
                    localOffset += ahead;
                    // Rounded up to whole minutes, because GMT zone ids carry only minutes;
                    // rounding up keeps local time from landing before the trigger.
                    int minutes = (int) Math.ceil(localOffset / 60000.0);
                    // A zone's offset stays within 18 h: past it the local date reads a day earlier.
                    while (minutes > 18 * 60) {
                        minutes -= 24 * 60;
                    }
                    TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%s%02d:%02d",
                            minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
                }
                // The alarm's saved intent is read before firing, for the printed answer.
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                answer = "fired " + fired.getComponent().getShortClassName() + " " + fired.getExtras()
                        + ", local time " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
                // Whatever firing sends is taken up by settle after the switch.
                alarms.fireAlarm(alarm);
                // A repeating alarm set again for its next time keeps the local time it was set by.
                for (ShadowAlarmManager.ScheduledAlarm next : alarms.getScheduledAlarms()) {
                    if (next.operation == alarm.operation) {
                        // The rescheduled alarm shares the fired alarm's PendingIntent and
                        // inherits its offset; putIfAbsent in collect will not overwrite it.
                        alarmOffsets.putIfAbsent(next, alarmOffsets.get(alarm));
                    }
                }
                break;
            }
            case "push": {
                // As the platform does: the message goes to the service registered for MESSAGING_EVENT.
                ResolveInfo service = context.getPackageManager().resolveService(
                        new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
                // Message ids count up per push: 0:host1, 0:host2, and so on.
                Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .setClassName(context, service.serviceInfo.name)
                        .putExtra("google.message_id", "0:host" + (++pushes))
                        .putExtra("google.sent_time", System.currentTimeMillis());
                JSONObject data = new JSONObject(rest);
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every JSON value is put as a string extra, so numbers and objects arrive as
                    // their text.
                    message.putExtra(key, data.get(key).toString());
                }
                // startService only records the intent; settle's loop then runs the service
                // through run(Intent).
                context.startService(message);
                answer = "delivered to " + service.serviceInfo.name;
                break;
            }
            case "tap": {
                StatusBarNotification shown = null;
                for (StatusBarNotification n : notifications().getActiveNotifications()) {
                    // A notification not yet in posted has index -1 and loses to any listed one,
                    // so the newest one collect has printed is tapped.
                    if (shown == null || posted.indexOf(n.getNotification()) > posted.indexOf(shown.getNotification())) {
                        shown = n;
                    }
                }
                if (shown == null) {
                    throw new IllegalStateException("No notification is shown");
                }
                Notification n = shown.getNotification();
                // Sending the content intent is the tap; an auto-cancel notification is then
                // removed, as the status bar does.
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(shown.getTag(), shown.getId());
                }
                answer = "tapped " + n.extras.getCharSequence(Notification.EXTRA_TITLE);
                break;
            }
            case "click": {
                // Only shown views of the top activity's window are searched, by id entry name or
                // exact text.
                View view = find(top().getWindow().getDecorView(), rest);
                if (view == null) {
                    throw new IllegalArgumentException("No view " + rest + " shown on " + top().getClass().getSimpleName());
                }
                // performClick returns true when a click listener ran, so the answer shows whether
                // the click did anything.
                answer = "clicked " + view.getClass().getSimpleName() + " " + view.performClick();
                break;
            }
            case "type": {
                // The longest leading words that name a text field; the rest is typed into it key
                // by key, so the field's own filters apply.
                EditText field = null;
                int cut = rest.length();
                // The candidate label shrinks one word from the right, so the longest label wins.
                // For "First name 42" it tries "First name", then "First". With no space left,
                // lastIndexOf returns -1 and the loop ends with no field.
                while (field == null && (cut = rest.lastIndexOf(' ', cut - 1)) > 0) {
                    field = textField(top().getWindow().getDecorView(), rest.substring(0, cut));
                }
                if (field == null) {
                    throw new IllegalArgumentException("No text field " + rest + " shown on " + top().getClass().getSimpleName());
                }
                field.requestFocus();
                for (char key : rest.substring(cut + 1).toCharArray()) {
                    // Each character is a separate edit, so the field's text watchers see every
                    // key as well.
                    field.getText().append(String.valueOf(key));
                }
                answer = "typed, the field reads " + field.getText();
                break;
            }
            case "back":
                // If back finishes the activity, settle's loop then finishes and destroys it.
                top().onBackPressed();
                break;
            case "background":
                leave();
                break;
            case "foreground":
                // Foreground only acts when the app is in the background; it restarts and resumes
                // the top of the stack.
                if (background) {
                    raise(stack.get(stack.size() - 1));
                }
                break;
            case "wait":
                // The main looper runs while the wall clock moves, a tenth of a second at a time
                // (the wait itself gives the stand-in server's answers their real time).
                for (long left = (long) (Double.parseDouble(rest) * 1000); left > 0; left -= 100) {
                    Thread.sleep(Math.min(left, 100));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 100)));
                }
                break;
            default:
                throw new IllegalArgumentException("A line starts with js, dart, alarm, push, tap, click, type, back, background, foreground or wait");
        }
        // Every command ends with a settle that adds no looper time, so the effects it set off are
        // played through before collect prints.
        settle(Duration.ZERO);
        return answer;
    }

    /**
     * Dart's call on the engine the app cached under the given name, or else on the engine of the
     * Flutter activity on top, or else on the main engine.
     */
    private String callDart(String engine, String method, Object arguments) {
        // A one-slot array lets the anonymous Result write the reply. "no reply" is printed when
        // the handler has not answered by the time invokeHandler returns.
        final String[] reply = {"no reply"};
        // An explicit engine name wins. Otherwise a FlutterActivity on top is asked for its engine
        // through reflection, and failing both the engine cached as "main" is used.
        DartExecutor dart = !engine.isEmpty() ? dartExecutor(engine)
                : top() instanceof FlutterActivity
                ? ReflectionHelpers.<FlutterEngine>callInstanceMethod(top(), "getFlutterEngine").getDartExecutor()
                : dartExecutor("main");
        MethodChannel channel = dart.getMethodChannel(METHOD_CHANNEL);
        channel.invokeHandler(new MethodCall(method, arguments), new MethodChannel.Result() {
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
        return reply[0];
    }

    /** Puts another app on the device, if it isn't there yet, with an activity that answers the filter. */
    static void addApp(ComponentName activity, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The package is installed only once; the activity and filter are added on every call.
        if (packages.getInternalMutablePackageInfo(activity.getPackageName()) == null) {
            PackageInfo app = new PackageInfo();
            app.packageName = activity.getPackageName();
            packages.installPackage(app);
        }
        packages.addActivityIfNotPresent(activity);
        // Implicit activity intents only match filters with the DEFAULT category, so without it
        // the browser could not be resolved.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** The activity on top, which the user sees. */
    public Activity top() {
        // Throws rather than returning null, so callers such as click never act on a missing
        // activity.
        if (stack.isEmpty()) {
            throw new IllegalStateException("No activity is shown");
        }
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Lets time pass on the main looper, then plays Android's part until nothing is left to do:
     * broadcasts reach the receivers the manifest registers, started activities are created and
     * resumed, finished ones are destroyed and their results go back to their callers.
     */
    private void settle(Duration duration) throws Exception {
        idle(duration);
        Context context = RuntimeEnvironment.getApplication();
        // The loop repeats, idling the main looper after each pass, until a whole pass finds
        // nothing to do, because each delivery may send more.
        for (boolean busy = true; busy; shadowOf(Looper.getMainLooper()).idle()) {
            busy = false;
            List<Intent> broadcasts = shadowOf((Application) context).getBroadcastIntents();
            // If the recorded broadcasts were cleared or cut short, the index drops to the list's
            // size so new ones are not skipped.
            broadcastsSeen = Math.min(broadcastsSeen, broadcasts.size());
            while (broadcastsSeen < broadcasts.size()) {
                Intent intent = broadcasts.get(broadcastsSeen++);
                // Only broadcasts with a component or package are handed to manifest receivers
                // here; implicit ones are not dispatched by this loop.
                if (intent.getComponent() != null || intent.getPackage() != null) {
                    for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                        ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
                                .onReceive(context, intent);
                        busy = true;
                    }
                }
            }
            ShadowActivity.IntentForResult started = controller == null ? null
                    : shadowOf(controller.get()).getNextStartedActivityForResult();
            if (started != null) {
                launch(started.intent, started.requestCode);
                busy = true;
            }
            // This list also holds other apps' services and bound ones; run(Intent) ignores those.
            Intent service = shadowOf((Application) context).getNextStartedService();
            if (service != null) {
                run(service);
                busy = true;
            }
            // Iterates over a copy because finish removes the controller from the stack.
            for (ActivityController<?> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    finish(c);
                    busy = true;
                }
            }
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
        // An intent no activity answers is printed as an event and starts nothing.
        if (resolved == null) {
            events.add("no activity for " + intent);
            return;
        }
        // Another app's activity, such as the browser addApp installs, is not built; this app just
        // moves to the background.
        if (!resolved.activityInfo.packageName.equals(context.getPackageName())) {
            // Another app comes to the front, and this one leaves.
            events.add("activity " + resolved.activityInfo.name + " of " + resolved.activityInfo.packageName + " started");
            leave();
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // With CLEAR_TOP and single top, every activity above an existing instance is finished.
        // With stack A, B, C and a launch of A, C and then B go, and the branch below gives A the
        // new intent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && singleTop
                && stack.stream().anyMatch(c -> c.get().getClass() == type)) {
            while (top().getClass() != type) {
                top().finish();
                finish(stack.get(stack.size() - 1));
            }
        }
        ActivityController<?> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The same class already in front gets onNewIntent instead of a new instance. It is paused
        // first unless already in the background, then raise restarts it if stopped and resumes
        // it.
        if (singleTop && top != null && top.get().getClass() == type) {
            events.add("activity " + type.getSimpleName() + " new intent " + intent.getExtras());
            if (!background) {
                top.pause();
            }
            top.newIntent(intent);
            raise(top);
            return;
        }
        events.add("activity " + type.getSimpleName() + " started" + (requestCode >= 0 ? " for result " + requestCode : ""));
        // The old top is paused before the new activity is created and only stopped afterwards, in
        // Android's order.
        if (!background && top != null) {
            top.pause();
        }
        ActivityController<? extends Activity> created = Robolectric.buildActivity(type, intent).setup();
        stack.add(created);
        if (requestCode >= 0) {
            // The caller is the activity that asked for a result since it was last resumed.
            Activity caller = stack.stream().map(c -> (Activity) c.get())
                    .filter(a -> ReflectionHelpers.<Boolean>getField(a, "mStartedActivity")).findFirst().orElse(null);
            callers.put(created.get(), new Object[] {caller, intent});
        }
        // A new activity that finished inside onCreate leaves the old top only paused, and finish
        // then raises it. stopped.add returning false means the old top was already stopped.
        if (top != null && !created.get().isFinishing() && stopped.add(top)) {
            top.stop();
        }
        background = false;
        // The process is reported as foreground even when another activity of the app was started
        // from the background.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /**
     * A started service of this app runs its command until it stops itself (2 s at most), then is
     * destroyed; other apps' services (bound ones are listed too) are theirs to run.
     */
    private void run(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
        // Other apps' services are not run.
        if (resolved == null || !resolved.serviceInfo.packageName.equals(context.getPackageName())) {
            return;
        }
        ServiceController<? extends Service> started = Robolectric.buildService(
                Class.forName(resolved.serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
        // Polls every 10 ms for at most 200 rounds (2 s), idling the main looper each time so work
        // the service posts there can complete.
        for (int i = 0; i < 200 && !shadowOf(started.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        started.destroy();
        events.add("service " + resolved.serviceInfo.name + " ran " + intent.getAction());
    }

    /** The app leaves the front: its top activity paused and stopped, the process cached. */
    private void leave() {
        // Leaving twice has no further effect.
        if (!background) {
            ActivityController<?> top = stack.get(stack.size() - 1);
            top.pause().stop();
            stopped.add(top);
            background = true;
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        }
    }

    private void finish(ActivityController<?> c) {
        Activity activity = c.get();
        // Read before removal, since top() changes once the controller leaves the stack.
        boolean wasTop = activity == top();
        stack.remove(c);
        Object[] caller = callers.remove(activity);
        events.add("activity " + activity.getClass().getSimpleName() + " finished"
                + (caller != null ? ", result " + shadowOf(activity).getResultCode() + " " + shadowOf(activity).getResultIntent() : ""));
        if (caller != null && caller[0] != null) {
            // The result code and intent are read from the finished activity when the delivery
            // runs, which is when raise brings the caller forward.
            results.put((Activity) caller[0], () -> shadowOf((Activity) caller[0]).receiveResult(
                    (Intent) caller[1], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
        }
        // A finishing front activity is paused, the one below is resumed, and only then is it
        // stopped, as Android orders it.
        if (wasTop && !background && !stack.isEmpty()) {
            c.pause();
            raise(stack.get(stack.size() - 1));
            c.stop();
        } else if (!stopped.remove(c)) {
            c.pause().stop();
        }
        c.destroy();
        // With no activity left the app is in the background and its process cached.
        if (stack.isEmpty()) {
            background = true;
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        }
    }

    /** Brings an activity to the front: restarted if it was stopped, a waiting result delivered, resumed. */
    private void raise(ActivityController<?> c) {
        if (stopped.remove(c)) {
            c.restart();
        }
        // The waiting result is delivered after restart and before resume, where Android calls
        // onActivityResult.
        Runnable result = results.remove(c.get());
        if (result != null) {
            result.run();
        }
        c.resume();
        background = false;
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    private void importance(int importance) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), Process.myPid(), new String[] {context.getPackageName()});
        info.importance = importance;
        // Replaces the whole process list with one entry for this app, at the given importance.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** A shown view with that id name or text. */
    private static View find(View view, String textOrIdName) {
        // isShown is also false when any ancestor is hidden, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                // getResourceEntryName gives the id's name without package or type, the form a
                // click line uses.
                if (view.getResources().getResourceEntryName(view.getId()).equals(textOrIdName)) {
                    return view;
                }
            } catch (Resources.NotFoundException e) {
                // an id given in code, with no name
            }
        }
        // The whole text must match; a partial text never does.
        if (view instanceof TextView && textOrIdName.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first, with the first match winning.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textOrIdName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A shown text field with that id name, or the one after the label with that text. */
    private static EditText textField(View root, String labelOrIdName) {
        View view = find(root, labelOrIdName);
        if (view instanceof EditText || view == null) {
            return (EditText) view;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // The field must be the label's next sibling in the same parent. If the label is the last
        // child, getChildAt gives null and no field is found.
        View next = parent.getChildAt(parent.indexOfChild(view) + 1);
        return next instanceof EditText && next.isShown() ? (EditText) next : null;
    }

    /** The Dart side of the engine the app cached under that name, whose method channel the app registered. */
    private static DartExecutor dartExecutor(String engineName) {
        FlutterEngine engine = FlutterEngineCache.getInstance().get(engineName);
        if (engine == null) {
            throw new IllegalStateException("The app has not started its " + engineName + " Flutter engine");
        }
        return engine.getDartExecutor();
    }

    /** Writes a PNG of the top activity's window. */
    public void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // A zero-sized window would make createBitmap throw, so the bitmap is at least 1 by 1.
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

    private void idle(Duration duration) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        GameServer.settle(() -> shadowOf(Looper.getMainLooper()).idle());
    }

    private void collect(String heading) {
        out.append("== ").append(heading).append('\n');
        List<String> js = Cocos2dxJavascriptJavaBridge.getEvaluatedStrings();
        // Only entries added since the last collect are printed.
        for (; jsSeen < js.size(); jsSeen++) {
            out.append("  js   ").append(js.get(jsSeen)).append('\n');
        }
        List<String> dart = DartExecutor.getSentMessages();
        for (; dartSeen < dart.size(); dartSeen++) {
            out.append("  dart ").append(dart.get(dartSeen)).append('\n');
        }
        for (String event : events) {
            out.append("  ").append(event).append('\n');
        }
        events.clear();
        for (StatusBarNotification shown : notifications().getActiveNotifications()) {
            Notification n = shown.getNotification();
            // A notification is printed once, the first time it is seen active, and from then on
            // is ranked in posted for tap.
            if (!posted.contains(n)) {
                posted.add(n);
                out.append("  notification ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf((Application) context).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("  toast ").append(toastText(toasts.get(toastsSeen))).append('\n');
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (!alarmsListed.add(alarm)) {
                continue;
            }
            // A new alarm is tagged with the current localOffset, taken as the one under which the
            // app set it, unless the alarm code already inherited one.
            alarmOffsets.putIfAbsent(alarm, localOffset);
            // The trigger prints as a UTC instant and the interval as an ISO duration, for example
            // PT24H for a daily repeat.
            out.append("  alarm at ").append(Instant.ofEpochMilli(alarm.getTriggerAtMs()))
                    .append(" every ").append(Duration.ofMillis(alarm.getIntervalMs())).append('\n');
        }
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Object toastText(Toast toast) {
        try {
            // ShadowToast keeps the text in a private field read by reflection; on failure the
            // exception is printed in its place.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return text.get(Shadow.extract(toast));
        } catch (ReflectiveOperationException e) {
            return e;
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

    /**
     * JSON values become plain Java values: objects a HashMap, arrays an ArrayList,
     * JSONObject.NULL a Java null. Strings, numbers and booleans pass through unchanged.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }
}
