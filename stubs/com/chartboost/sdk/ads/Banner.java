/* Stand-in for the Chartboost SDK's Banner (com.chartboost.sdk.ads): a plain local replacement written from this app's calls; no network. */
package com.chartboost.sdk.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;

public class Banner extends FrameLayout implements Ad {
    public enum BannerSize {
        STANDARD(320, 50), LEADERBOARD(728, 90);

        final int width;
        final int height;

        BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final String location;
    private final AdState state;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
        this.location = location;
        this.state = new AdState(this, callback);
        if (size != null) {
            float density = context.getResources().getDisplayMetrics().density;
            setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
        }
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void cache() {
        state.cache();
    }

    /** Shows the cached banner in this view: requested-to-show, shown, impression. It stays shown until detach(). */
    public void show() {
        // Nothing is drawn in this view, while Chartboost renders the banner creative.
        AdState.post(state::show);
    }

    public void detach() {
        state.showing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void clearCache() {
        state.cachedAdId = null;
        state.showing = false;
    }
}
