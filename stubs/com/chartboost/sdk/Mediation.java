/* Stand-in for the Chartboost SDK's Mediation (com.chartboost.sdk): a plain local replacement written from this app's calls; no network. */
package com.chartboost.sdk;

public class Mediation {
    private final String mediationType;
    private final String libraryVersion;
    private final String adapterVersion;

    public Mediation(String mediationType, String libraryVersion, String adapterVersion) {
        this.mediationType = mediationType;
        this.libraryVersion = libraryVersion;
        this.adapterVersion = adapterVersion;
    }

    @Override
    public String toString() {
        return mediationType + " " + libraryVersion + " (adapter " + adapterVersion + ")";
    }
}
