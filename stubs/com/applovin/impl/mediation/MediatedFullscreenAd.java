/* Stand-in for the AppLovin MAX SDK's shared part of its full-screen ads (com.applovin.impl.mediation): what
   MaxInterstitialAd, MaxRewardedAd and MaxAppOpenAd do alike, handed to one MediatedAdLoader; no network. */
package com.applovin.impl.mediation;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

public abstract class MediatedFullscreenAd {
    protected final MediatedAdLoader loader;

    protected MediatedFullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        loader = new MediatedAdLoader(adUnitId, format, context);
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
