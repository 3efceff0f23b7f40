/* Stand-in for the Fyber Marketplace (DT Exchange) SDK's InneractiveFullscreenUnitController (com.fyber.inneractive.sdk.external): a plain local replacement written from this app's calls; no network. */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public InneractiveFullscreenUnitController() {
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        if (controller != null) contentControllers.add(controller);
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }

    /**
     * Shows the spot's loaded ad once: impression, reward (when a rewarded listener is set), dismissed.
     * Without a loaded ad the events listener gets onAdEnteredErrorState.
     */
    public void show(Activity activity) {
        // No full-screen screen opens and the added content controllers are never read:
        // impression, reward and dismissal fire together in one posted task, unlike the real SDK,
        // which dismisses when the user closes the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            InneractiveAdSpot spot = adSpot;
            InneractiveFullscreenAdEventsListener l = eventsListener;
            ImpressionData data = spot == null || activity == null ? null : spot.takeImpression(true);
            if (data == null) {
                if (l != null) l.onAdEnteredErrorState(spot, new AdDisplayError("no loaded ad to show"));
                return;
            }
            if (l != null) {
                l.onAdImpression(spot);
                if (l instanceof InneractiveFullscreenAdEventsListenerWithImpressionData) {
                    ((InneractiveFullscreenAdEventsListenerWithImpressionData) l).onAdImpression(spot, data);
                }
            }
            InneractiveFullScreenAdRewardedListener r = rewardedListener;
            if (r != null) r.onAdRewarded(spot);
            if (l != null) l.onAdDismissed(spot);
        });
    }
}
