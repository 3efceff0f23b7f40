/* Stand-in for the Vungle SDK's full-screen ad base (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

import android.content.Context;

public abstract class FullscreenAd extends BaseAd {
    final AdConfig adConfig;

    FullscreenAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
        this.adConfig = adConfig;
    }

    public boolean canPlayAd() {
        return loaded && !playing;
    }

    /** Plays a loaded ad once: start, impression, (reward), end. */
    public void play(Context context) {
        // No ad is displayed; callbacks fire at once, unlike the Vungle SDK, which shows a
        // full-screen ad.
        post(() -> {
            BaseAdListener l = listener();
            if (!canPlayAd()) {
                if (l != null) l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "ad is not loaded or already playing"));
                return;
            }
            playing = true;
            loaded = false;
            if (l != null) {
                l.onAdStart(this);
                l.onAdImpression(this);
            }
            onCompleted(l);
            playing = false;
            if (l != null) l.onAdEnd(this);
        });
    }

    void onCompleted(BaseAdListener l) {
    }
}
