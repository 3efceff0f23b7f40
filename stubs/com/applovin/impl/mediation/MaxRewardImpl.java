/* Stand-in for the AppLovin MAX SDK's MaxRewardImpl (com.applovin.impl.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxReward;

public final class MaxRewardImpl implements MaxReward {
    private MaxRewardImpl() {
    }

    public static MaxReward createDefault() {
        return new MaxRewardImpl();
    }
}
