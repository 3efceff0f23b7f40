/* Stand-in for the Unity Ads SDK's BannerView (com.unity3d.services.banners): a plain local replacement written from this app's calls; no network. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends RelativeLayout {
    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerShown(BannerView bannerAdView);
    }

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Loads succeed with no request and no ad added to the view, unlike Unity Ads, which fetches
     * and renders a banner.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            BannerErrorInfo error = null;
            if (!UnityAds.isInitialized()) {
                error = new BannerErrorInfo("Unity Ads is not initialized", BannerErrorCode.NATIVE_ERROR);
            } else if (placementId == null || placementId.isEmpty()) {
                error = new BannerErrorInfo("empty placement id", BannerErrorCode.NO_FILL);
            } else if (size == null || size.width <= 0 || size.height <= 0) {
                error = new BannerErrorInfo("invalid banner size", BannerErrorCode.NATIVE_ERROR);
            }
            IListener l = listener;
            if (error != null) {
                if (l != null) l.onBannerFailedToLoad(this, error);
                return;
            }
            loaded = true;
            shown = false;
            if (l != null) l.onBannerLoaded(this);
            if (isAttachedToWindow()) notifyShown();
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            new Handler(Looper.getMainLooper()).post(this::notifyShown);
        }
    }

    private void notifyShown() {
        if (shown || destroyed || !loaded) {
            return;
        }
        shown = true;
        IListener l = listener;
        if (l != null) l.onBannerShown(this);
    }
}
