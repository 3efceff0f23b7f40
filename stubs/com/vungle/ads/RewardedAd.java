/* Stand-in for the Vungle SDK's RewardedAd (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends FullscreenAd {
    private RewardedAdListener listener;

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public void setAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    BaseAdListener listener() {
        return listener;
    }

    @Override
    void onCompleted(BaseAdListener l) {
        if (l != null) ((RewardedAdListener) l).onAdRewarded(this);
    }
}
