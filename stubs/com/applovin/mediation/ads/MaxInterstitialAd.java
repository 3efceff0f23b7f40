/* Stand-in for the AppLovin MAX SDK's MaxInterstitialAd (com.applovin.mediation.ads): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.impl.mediation.MediatedFullscreenAd;
import com.applovin.mediation.MaxAdFormat;

public class MaxInterstitialAd extends MediatedFullscreenAd {

    public MaxInterstitialAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, context);
    }
}
