/* Stand-in for the AppLovin MAX SDK's MaxInterstitialAd (com.applovin.mediation.ads): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.mediation.MediatedAdLoader;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

public class MaxInterstitialAd {
    private final MediatedAdLoader loader;

    public MaxInterstitialAd(String adUnitId, Context context) {
        loader = new MediatedAdLoader(adUnitId, MaxAdFormat.INTERSTITIAL, context);
    }

    public String getAdUnitId() {
        return loader.getAdUnitId();
    }

    public void setListener(MaxAdListener listener) {
        loader.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        loader.revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        loader.reviewListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        loader.setExtraParameter(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        loader.setLocalExtraParameter(key, value);
    }

    public void loadAd() {
        loader.load();
    }

    public boolean isReady() {
        return loader.isReady();
    }

    public void showAd(String placement, Activity activity) {
        loader.show(placement, activity);
    }

    public void destroy() {
        loader.destroy();
    }
}
