/* Stand-in helper for the Chartboost SDK's ad classes (com.chartboost.sdk.ads): a plain local replacement written from this app's calls; no network. */
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/** Cache/show bookkeeping shared by Banner, Interstitial and Rewarded. */
final class AdState {
    private static int adCounter;

    private final Ad ad;
    private final AdCallback callback;
    String cachedAdId;
    boolean showing;

    AdState(Ad ad, AdCallback callback) {
        this.ad = ad;
        this.callback = callback;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Once started, any non-empty location always caches with no fill failure, while Chartboost
     * can report that no ad was found.
     */
    void cache() {
        post(() -> {
            CacheError error = null;
            if (!Chartboost.isSdkStarted()) {
                error = new CacheError(CacheError.Code.SESSION_NOT_STARTED);
            } else if (ad.getLocation() == null || ad.getLocation().isEmpty()) {
                error = new CacheError(CacheError.Code.NO_AD_FOUND);
            }
            if (error != null) {
                cachedAdId = null;
                if (callback != null) callback.onAdLoaded(new CacheEvent(ad), error);
                return;
            }
            synchronized (AdState.class) {
                cachedAdId = "cb-" + ad.getLocation() + "-" + (++adCounter);
            }
            showing = false;
            if (callback != null) callback.onAdLoaded(new CacheEvent(ad), null);
        });
    }

    /** Runs the show callbacks; returns the shown ad id, or null when the show failed. */
    String show() {
        ShowEvent event = new ShowEvent(ad);
        ShowError error = null;
        if (!Chartboost.isSdkStarted()) {
            error = new ShowError(ShowError.Code.SESSION_NOT_STARTED);
        } else if (cachedAdId == null) {
            error = new ShowError(ShowError.Code.NO_CACHED_AD);
        } else if (showing) {
            error = new ShowError(ShowError.Code.AD_ALREADY_VISIBLE);
        }
        if (error != null) {
            if (callback != null) callback.onAdShown(event, error);
            return null;
        }
        showing = true;
        String adId = cachedAdId;
        if (callback != null) {
            callback.onAdRequestedToShow(event);
            callback.onAdShown(event, null);
            callback.onImpressionRecorded(new ImpressionEvent(ad, adId));
        }
        return adId;
    }
}
