/* Stand-in for the AppLovin MAX SDK's MaxAdapterResponseParameters (com.applovin.mediation.adapter.parameters): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    String getThirdPartyAdPlacementId();
}
