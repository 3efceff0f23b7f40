/* Stand-in for the AppLovin MAX SDK's MaxRewardedAd (com.applovin.mediation.ads): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.impl.mediation.MediatedFullscreenAd;
import com.applovin.mediation.MaxAdFormat;

import java.util.HashMap;
import java.util.Map;

/** One instance per ad unit id, until destroyed. */
public class MaxRewardedAd extends MediatedFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.REWARDED, context);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, context);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            instances.remove(loader.getAdUnitId(), this);
        }
    }
}
