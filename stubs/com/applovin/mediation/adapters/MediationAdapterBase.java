/* Stand-in for the AppLovin MAX SDK's MediationAdapterBase (com.applovin.mediation.adapters): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.adapters;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

/** Base of the app's custom network adapters; the stand-in's MAX creates them by class name with this constructor. */
public abstract class MediationAdapterBase implements MaxAdapter {
    public MediationAdapterBase(AppLovinSdk sdk) {
    }

    /** The reward for the rewarded ad about to be shown: no amount is configured locally, so it is the default one. */
    protected MaxReward configureReward(MaxAdapterResponseParameters parameters) {
        // Always gives the default reward, while MAX reads the reward amount and label from the ad
        // unit's server settings.
        return MaxRewardImpl.createDefault();
    }
}
