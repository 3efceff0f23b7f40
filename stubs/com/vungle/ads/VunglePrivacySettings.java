/* Stand-in for the Vungle SDK's VunglePrivacySettings (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

public final class VunglePrivacySettings {
    static Boolean gdprConsent;
    static String gdprMessageVersion;
    static Boolean ccpaStatus;
    static Boolean coppaStatus;

    private VunglePrivacySettings() {
    }

    public static synchronized void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprConsent = optIn;
        gdprMessageVersion = consentMessageVersion;
    }

    public static synchronized void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
    }

    public static synchronized void setCOPPAStatus(boolean isUserCoppa) {
        coppaStatus = isUserCoppa;
    }
}
