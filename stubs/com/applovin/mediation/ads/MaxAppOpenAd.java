/* Stand-in for the AppLovin MAX SDK's MaxAppOpenAd (com.applovin.mediation.ads): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.impl.mediation.MediatedAdLoader;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

/** App-open ads are shown in the Activity the ad was created with. */
public class MaxAppOpenAd {
    private final MediatedAdLoader loader;

    public MaxAppOpenAd(String adUnitId, Context context) {
        loader = new MediatedAdLoader(adUnitId, MaxAdFormat.APP_OPEN, context);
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

    public void loadAd() {
        loader.load();
    }

    public boolean isReady() {
        return loader.isReady();
    }

    public void showAd(String placement) {
        loader.show(placement, null);
    }

    public void destroy() {
        loader.destroy();
    }
}
