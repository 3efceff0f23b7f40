/* Stand-in for the AppLovin MAX SDK's MaxAdapterParameters (com.applovin.mediation.adapter.parameters): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterParameters {
    String getAdUnitId();

    Boolean hasUserConsent();

    Boolean isAgeRestrictedUser();

    Boolean isDoNotSell();
}
