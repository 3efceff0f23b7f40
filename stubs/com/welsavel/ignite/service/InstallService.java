/*
 * Stand-in for the Ignite install service, the separate app (package com.welsavel.ignite.service)
 * that the app-install client (ignite.bridge.IgniteServiceConnection) binds with the action
 * com.welsavel.ignite.service.BIND: a plain local replacement written from the client's calls over
 * aidl.RemoteService and aidl.RemoteCallback, answering on the main looper with the client's Data
 * envelopes. Tests and the start command register it with Robolectric as the installed service
 * app when the system property "ignite.apps" is set (see in.mellavo.start.InstallServiceApp).
 *
 * - Authentication with a client secret gives a session; no secret is refused with code 14.
 * - The inventory is the apps it is given (system property "ignite.apps", comma-separated package
 *   names) that it has not installed yet.
 * - An install of an app of the inventory is scheduled, starts, downloads and installs in steps
 *   (progress computed per step, one step every STEP_MS) and then succeeds; the app is installed
 *   (onInstalled: the device that runs this service puts the package on it).
 * - A cancel ends a running install: the install reports code 26 (cancelled), the cancel succeeds.
 * - The perform-action command "launch" succeeds for an app it installed.
 * - Anything else (an app or task it doesn't know, another action or query) is refused with code 24.
 */
package com.welsavel.ignite.service;

import aidl.RemoteCallback;
import aidl.RemoteService;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallService extends Service {

    public static final String APPS_PROPERTY = "ignite.apps";
    static final long STEP_MS = 250;
    static final int DOWNLOAD_STEPS = 4;
    static final int INSTALL_STEPS = 2;
    static final int CODE_NO_SESSION = 14;
    static final int CODE_INVALID_INPUT = 24;
    static final int CODE_CANCELLED = 26;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> apps = new LinkedHashSet<>();
    private final Set<String> installed = new LinkedHashSet<>();
    private final Map<String, Install> running = new HashMap<>();
    private int tasks;

    private final RemoteService.Stub binder = new RemoteService.Stub() {

        @Override
        public void execute(Bundle input, Bundle outBundle, RemoteCallback callback) {
            String secret = input == null ? null : input.getString("clientSecret");
            if (secret == null || secret.isEmpty()) {
                answerError(callback, CODE_NO_SESSION, "No client secret", null, null);
            } else {
                answer(callback, true, data(obj("sessionId", UUID.randomUUID().toString()), null, null));
            }
        }

        @Override
        public void query(String actionID, String actionType, Bundle input, RemoteCallback callback) {
            String partner = input == null ? null : input.getString("partnerMetadata");
            if (!"inventory".equals(actionType)) {
                answerError(callback, CODE_INVALID_INPUT, "Input Data is not valid: " + actionType, null, partner);
                return;
            }
            JSONArray packages = new JSONArray();
            for (String app : inventory()) packages.put(application(app));
            answer(callback, true, data(obj("packages", packages), null, partner));
        }

        @Override
        public void execute(String input, Bundle outBundle, Bundle inBundle, RemoteCallback callback) {
            String partner = outBundle == null ? null : outBundle.getString("partnerMetadata");
            JSONObject application = null;
            try {
                application = new JSONObject(input).getJSONObject("data");
            } catch (JSONException | NullPointerException e) {
                // Not an application: refused below.
            }
            String packageName = application == null ? null : application.optString("packageName", null);
            if (packageName == null || !inventory().contains(packageName)) {
                answerError(callback, CODE_INVALID_INPUT, "Input Data is not valid: " + packageName, null, partner,
                        application);
                return;
            }
            Install install = new Install(newTaskId(), application, partner, callback);
            running.put(install.taskId, install);
            main.post(() -> install.step(0));
        }

        @Override
        public void execute(String actionID, Bundle input, RemoteCallback callback) {
            String partner = input == null ? null : input.getString("partnerMetadata");
            Install install = running.remove(actionID);
            if (install == null) {
                answerError(callback, CODE_INVALID_INPUT, "Input Data is not valid: task " + actionID, actionID, partner);
                return;
            }
            main.removeCallbacksAndMessages(install);
            answerError(install.callback, CODE_CANCELLED, "Task cancelled", install.taskId, install.partner,
                    install.application);
            answer(callback, true, data(new JSONObject(), actionID, partner));
        }

        @Override
        public void execute(String input, String actionType, Bundle outBundle, RemoteCallback callback) {
            String partner = outBundle == null ? null : outBundle.getString("partnerMetadata");
            if (!"launch".equals(actionType) || !installed.contains(input)) {
                answerError(callback, CODE_INVALID_INPUT, "Input Data is not valid: " + actionType + " " + input,
                        null, partner, application(input));
                return;
            }
            answer(callback, true, data(application(input), newTaskId(), partner));
        }

        @Override
        public void query(Bundle input, Bundle outBundle, RemoteCallback callback) {
            answerError(callback, CODE_INVALID_INPUT, "Input Data is not valid: applications", null, null);
        }

        @Override
        public void query(String actionID, Bundle input, RemoteCallback callback) {
            answerError(callback, CODE_INVALID_INPUT, "Input Data is not valid: task " + actionID, actionID, null);
        }

        @Override
        public void query(String actionID, Bundle outBundle, Bundle inBundle, RemoteCallback callback) {
            answerError(callback, CODE_INVALID_INPUT, "Input Data is not valid: details " + actionID, null, null);
        }

        @Override
        public void reportEvent(int type, String eventID) {
        }

        @Override
        public String version() {
            return "stand-in";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        for (String app : System.getProperty(APPS_PROPERTY, "").split(",")) {
            if (!app.trim().isEmpty()) apps.add(app.trim());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The apps it is given that it has not installed. */
    private List<String> inventory() {
        List<String> inventory = new ArrayList<>(apps);
        inventory.removeAll(installed);
        return inventory;
    }

    private String newTaskId() {
        return "task-" + (++tasks);
    }

    /** The device's part of an install, done before success is reported; the host running this service overrides it. */
    protected void onInstalled(String packageName) {
    }

    /** One install: scheduled, started, downloading and installing steps, then installed. */
    private final class Install {
        final String taskId;
        final JSONObject application;
        final String partner;
        final RemoteCallback callback;

        Install(String taskId, JSONObject application, String partner, RemoteCallback callback) {
            this.taskId = taskId;
            this.application = application;
            this.partner = partner;
            this.callback = callback;
        }

        void step(int step) {
            String taskInfo = obj("taskId", taskId, "application", application, "partnerMetadata", partner).toString();
            if (step == 0) {
                callback.onScheduled(taskInfo);
            } else if (step == 1) {
                callback.onStart(taskInfo);
            } else if (step <= 1 + DOWNLOAD_STEPS + INSTALL_STEPS) {
                boolean downloading = step <= 1 + DOWNLOAD_STEPS;
                int done = downloading ? step - 1 : step - 1 - DOWNLOAD_STEPS;
                double value = 100.0 * done / (downloading ? DOWNLOAD_STEPS : INSTALL_STEPS);
                JSONObject progress = obj("value", value, "action", downloading ? "downloading" : "installing");
                callback.onProgress(data(obj("progress", progress, "application", application), taskId, partner));
            } else {
                running.remove(taskId);
                installed.add(application.optString("packageName"));
                onInstalled(application.optString("packageName"));
                callback.onSuccess(data(application, taskId, partner));
                return;
            }
            main.postAtTime(() -> step(step + 1), this, SystemClock.uptimeMillis() + STEP_MS);
        }
    }

    private static JSONObject application(String packageName) {
        return obj("packageName", packageName);
    }

    /** The client's envelope: {"data": {...}, "taskId": ..., "partnerMetadata": ...}. */
    private static String data(JSONObject data, String taskId, String partner) {
        return obj("data", data, "taskId", taskId, "partnerMetadata", partner).toString();
    }

    /** A JSON object of the given keys and values; a null value leaves its key out. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private void answerError(RemoteCallback callback, int code, String message, String taskId, String partner) {
        answerError(callback, code, message, taskId, partner, null);
    }

    private void answerError(RemoteCallback callback, int code, String message, String taskId, String partner,
                             JSONObject application) {
        JSONObject error = obj("code", code, "message", message, "partnerMetadata", partner,
                "applicationsList", application == null ? null : new JSONArray().put(application));
        answer(callback, false, data(error, taskId, partner));
    }

    private void answer(RemoteCallback callback, boolean success, String data) {
        if (callback == null) return;
        main.post(() -> {
            if (success) callback.onSuccess(data);
            else callback.onError(data);
        });
    }
}
