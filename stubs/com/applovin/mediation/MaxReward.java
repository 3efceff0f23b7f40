/* Stand-in for the AppLovin MAX SDK's MaxReward (com.applovin.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation;

/** The app passes rewards through without reading them. */
public interface MaxReward {
}
