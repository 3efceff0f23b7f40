/* Stand-in for the Amazon APS SDK's AdRegistration (com.amazon.device.ads): a plain local replacement written from this app's calls; no network. */
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;
    final String appId;
    static DTBAdNetworkInfo adNetworkInfo;
    static String[] mraidVersions = new String[0];
    static MRAIDPolicy mraidPolicy;
    static boolean testing;
    static boolean logging;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new AdRegistration(appId == null ? "" : appId);
        }
        return instance;
    }

    static synchronized AdRegistration current() {
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions == null ? new String[0] : versions.clone();
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
