/* Stand-in for the InMobi SDK's InMobiPrivacyCompliance (com.inmobi.compliance): a plain local replacement written from this app's calls; no network. */
package com.inmobi.compliance;

public final class InMobiPrivacyCompliance {
    private static boolean doNotSell;

    private InMobiPrivacyCompliance() {
    }

    public static synchronized void setDoNotSell(boolean value) {
        doNotSell = value;
    }
}
