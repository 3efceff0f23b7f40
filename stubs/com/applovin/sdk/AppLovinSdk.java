/* Stand-in for the AppLovin MAX SDK's AppLovinSdk (com.applovin.sdk): a plain local replacement written from this app's calls; no network. */
package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    public static final String VERSION = "13.0.0";

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration initConfig;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context);
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        initConfig = config;
        AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }

    /** Shows what the local stand-in is configured with: initialisation state, ad units and waterfall setting. */
    public void showMediationDebugger() {
        // Does nothing unless the SDK was created with an Activity, and then shows only a dialog,
        // while MAX's debugger opens its own screen from any context.
        if (!(context instanceof Activity activity)) return;
        String text = "Initialized: " + (initConfig != null)
                + "\nAd units: " + (initConfig == null ? "[]" : initConfig.getAdUnitIds())
                + "\nWaterfall (max.waterfall): " + System.getProperty("max.waterfall", "AppLovin");
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(activity)
                .setTitle("Mediation Debugger").setMessage(text).setPositiveButton(android.R.string.ok, null).show());
    }
}
