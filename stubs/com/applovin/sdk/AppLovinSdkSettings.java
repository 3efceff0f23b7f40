/* Stand-in for the AppLovin MAX SDK's AppLovinSdkSettings (com.applovin.sdk): a plain local replacement written from this app's calls; no network. */
package com.applovin.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLovinSdkSettings {
    private volatile String userIdentifier;
    private volatile boolean creativeDebuggerEnabled;
    private volatile boolean verboseLogging;
    private volatile boolean muted;
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();

    AppLovinSdkSettings() {
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        this.creativeDebuggerEnabled = enabled;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        // Only stored here; turning it on prints no verbose logs, unlike MAX.
        this.verboseLogging = verboseLogging;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setExtraParameter(String key, String value) {
        if (key == null) return;
        if (value == null) extraParameters.remove(key);
        else extraParameters.put(key, value);
    }
}
