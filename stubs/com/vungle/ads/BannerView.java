/* Stand-in for the Vungle SDK's BannerView (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
    private Runnable onShown;

    BannerView(Context context, BannerAdSize size, Runnable onShown) {
        super(context);
        this.onShown = onShown;
        if (size != null) {
            float density = context.getResources().getDisplayMetrics().density;
            setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
        }
    }

    void release() {
        onShown = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Runnable r = onShown;
        onShown = null; // one impression per loaded banner
        if (r != null) BaseAd.post(r);
    }
}
