/* Stand-in for the Vungle SDK's BannerAd (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

import android.content.Context;

public class BannerAd extends BaseAd {
    private final BannerAdSize size;
    private BannerAdListener listener;
    private BannerView bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize size) {
        super(context, placementId);
        this.size = size;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    BaseAdListener listener() {
        return listener;
    }

    @Override
    void onLoaded() {
        bannerView = new BannerView(context, size, this::onShown);
    }

    /** The loaded banner's view; null until a load succeeds and after finishAd. */
    public BannerView getBannerView() {
        return bannerView;
    }

    public void finishAd() {
        loaded = false;
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
    }

    private void onShown() {
        BaseAdListener l = listener;
        if (l != null && loaded) {
            l.onAdStart(this);
            l.onAdImpression(this);
        }
    }
}
