/* Stand-in for the ironSource SDK's ISDemandOnlyBannerLayout (com.ironsource.mediationsdk.demandOnly): a plain local replacement written from this app's calls; no network. */
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private ISDemandOnlyBannerListener listener;
    private String placementName;
    private boolean loaded;
    private boolean shown;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    /** The instance id this layout was last loaded with. */
    public String getPlacementName() {
        return placementName;
    }

    /** Loads instanceId into this layout (called by IronSource.loadISDemandOnlyBanner); answers on the main looper. */
    public void loadInstance(String instanceId) {
        placementName = instanceId;
        new Handler(Looper.getMainLooper()).post(() -> {
            ISDemandOnlyBannerListener l = listener;
            if (instanceId == null || instanceId.isEmpty() || size == null) {
                loaded = false;
                if (l != null) l.onBannerAdLoadFailed(instanceId, new com.ironsource.mediationsdk.logger.IronSourceError(2, "invalid instance id"));
                return;
            }
            loaded = true;
            shown = false;
            if (l != null) l.onBannerAdLoaded(instanceId);
            if (isAttachedToWindow()) notifyShown();
        });
    }

    /** Called by IronSource.destroyISDemandOnlyBanner. */
    public void destroyInstance() {
        loaded = false;
        listener = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) new Handler(Looper.getMainLooper()).post(this::notifyShown);
    }

    private void notifyShown() {
        if (shown || !loaded) return;
        shown = true;
        ISDemandOnlyBannerListener l = listener;
        if (l != null) l.onBannerAdShown(placementName);
    }
}
