/* Stand-in for the AppLovin MAX SDK's AppLovinSdkConfiguration (com.applovin.sdk): a plain local replacement written from this app's calls; no network. */
package com.applovin.sdk;

/** Handed to SdkInitializationListener once initialisation is done; the app does not read it. */
public final class AppLovinSdkConfiguration {
    /**
     * Carries no values, unlike MAX's, which reports the country code.
     */
    AppLovinSdkConfiguration() {
    }
}
