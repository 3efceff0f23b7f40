/* Stand-in for the AppLovin MAX SDK's MaxRewardedAd (com.applovin.mediation.ads): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.mediation.MediatedAdLoader;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/** One instance per ad unit id, until destroyed. */
public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final MediatedAdLoader loader;

    private MaxRewardedAd(String adUnitId, Context context) {
        loader = new MediatedAdLoader(adUnitId, MaxAdFormat.REWARDED, context);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, context);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public String getAdUnitId() {
        return loader.getAdUnitId();
    }

    public void setListener(MaxRewardedAdListener listener) {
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
        synchronized (MaxRewardedAd.class) {
            instances.remove(loader.getAdUnitId(), this);
        }
    }
}
