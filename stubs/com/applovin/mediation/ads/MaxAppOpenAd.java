/* Stand-in for the AppLovin MAX SDK's MaxAppOpenAd (com.applovin.mediation.ads): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.impl.mediation.MediatedFullscreenAd;
import com.applovin.mediation.MaxAdFormat;

/** App-open ads are shown in the Activity the ad was created with. */
public class MaxAppOpenAd extends MediatedFullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN, context);
    }

    public void showAd(String placement) {
        loader.show(placement, null);
    }
}
