/* Stand-in for the InMobi SDK's InMobiBanner (com.inmobi.ads): a plain local replacement written from this app's calls; no network. */
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends RelativeLayout {
    public enum AnimationType {
        ANIMATION_OFF
    }

    private final long placementId;
    private Map<String, String> extras = new HashMap<>();
    private AnimationType animationType;
    private boolean autoRefresh = true;
    private BannerAdEventListener listener;
    private AdMetaInfo loadedInfo;
    private boolean impressionSent;
    private boolean destroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public long getPlacementId() {
        return placementId;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras == null ? new HashMap<>() : new HashMap<>(extras);
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * The flag is only stored and this stub never reloads, unlike InMobi banners, which refresh on
     * their own by default.
     */
    public void setEnableAutoRefresh(boolean enable) {
        this.autoRefresh = enable;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdRequestSupport.post(() -> {
            if (destroyed) return;
            InMobiAdRequestStatus error = AdRequestSupport.check(placementId);
            BannerAdEventListener l = listener;
            if (error != null) {
                loadedInfo = null;
                if (l != null) l.onAdLoadFailed(this, error);
                return;
            }
            loadedInfo = AdRequestSupport.metaInfo(placementId, extras);
            impressionSent = false;
            if (l != null) l.onAdLoadSucceeded(this, loadedInfo);
            if (isAttachedToWindow()) sendImpression();
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        loadedInfo = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedInfo != null) AdRequestSupport.post(this::sendImpression);
    }

    private void sendImpression() {
        if (impressionSent || destroyed || loadedInfo == null) return;
        impressionSent = true;
        BannerAdEventListener l = listener;
        if (l != null) l.onAdImpression(this);
    }
}
