/* Stand-in for the AppLovin MAX SDK's MaxAdView (com.applovin.mediation.ads): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.MediatedAdLoader;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Banner view. It holds the creative view a custom network adapter hands over. While attached to a
 * window with auto-refresh on, it loads again every "ad_refresh_seconds" (extra parameter) seconds;
 * without that parameter it does not refresh by itself.
 */
public class MaxAdView extends FrameLayout {
    private final MediatedAdLoader loader;
    private final Runnable refresh = this::loadAd;
    private boolean autoRefresh = true;
    private boolean loadedOnce;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        loader = new MediatedAdLoader(adUnitId, MaxAdFormat.BANNER, context);
        loader.adViewSink = this::showCreative;
        loader.afterLoad = () -> {
            loadedOnce = true;
            scheduleRefresh();
        };
    }

    public String getAdUnitId() {
        return loader.getAdUnitId();
    }

    public void setListener(MaxAdViewAdListener listener) {
        loader.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        loader.revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        loader.reviewListener = listener;
    }

    public void setPlacement(String placement) {
        loader.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
        loader.setExtraParameter(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        loader.setLocalExtraParameter(key, value);
    }

    public void loadAd() {
        removeCallbacks(refresh);
        loader.load();
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        if (loadedOnce) scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        removeCallbacks(refresh);
    }

    public void destroy() {
        removeCallbacks(refresh);
        loader.destroy();
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedOnce) scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }

    private void showCreative(View creative) {
        removeAllViews();
        if (creative == null) return;
        if (creative.getParent() instanceof ViewGroup parent) parent.removeView(creative);
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void scheduleRefresh() {
        removeCallbacks(refresh);
        int seconds;
        try {
            String value = loader.getExtraParameter("ad_refresh_seconds");
            seconds = value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        if (autoRefresh && seconds > 0 && isAttachedToWindow()) postDelayed(refresh, seconds * 1000L);
    }
}
