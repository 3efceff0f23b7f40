/* Stand-in for the Fyber Marketplace (DT Exchange) SDK's InneractiveAdViewUnitController (com.fyber.inneractive.sdk.external): a plain local replacement written from this app's calls; no network. */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;

    public InneractiveAdViewUnitController() {
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.eventsListener = listener;
    }

    /** Puts the loaded ad's view into the container; the impression fires once that view is on screen. */
    public void bindView(ViewGroup container) {
        final InneractiveAdSpot spot = adSpot;
        final ImpressionData data = spot == null ? null : spot.takeImpression(false);
        if (data == null) {
            InneractiveAdViewEventsListener l = eventsListener;
            if (l != null) l.onAdEnteredErrorState(spot, new AdDisplayError("no loaded ad to bind"));
            return;
        }
        container.removeAllViews();
        // A blank view stands in for the ad creative, so nothing is drawn and clicks, expansion or
        // resizing are never reported, unlike the real SDK, which renders the served ad.
        container.addView(new View(container.getContext()) {
            private boolean impressed;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (impressed) return;
                impressed = true;
                new Handler(Looper.getMainLooper()).post(() -> {
                    InneractiveAdViewEventsListener l = eventsListener;
                    if (l == null || adSpot != spot) return;
                    l.onAdImpression(spot);
                    if (l instanceof InneractiveAdViewEventsListenerWithImpressionData) {
                        ((InneractiveAdViewEventsListenerWithImpressionData) l).onAdImpression(spot, data);
                    }
                });
            }
        }, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
