/* Stand-in for the Fyber Marketplace (DT Exchange) SDK's InneractiveAdSpot (com.fyber.inneractive.sdk.external): a plain local replacement written from this app's calls; no network. */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

public class InneractiveAdSpot {
    private static int creativeCounter;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private String requestedSpotId;
    private String creativeId;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        if (controller == null) return;
        controller.adSpot = this;
        unitController = controller;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    /** Answers on the main looper with a filled spot, or a failure for an empty spot id / uninitialised SDK. */
    public void requestAd(InneractiveAdRequest request) {
        requestedSpotId = request == null ? null : request.spotId;
        creativeId = null;
        // Every valid request fills at once with a made-up creative id such as fyber-123-1, so
        // no-fill and network errors never occur, unlike the real SDK, which fetches an ad over
        // the network and can report no fill.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            InneractiveErrorCode error = null;
            if (!InneractiveAdManager.wasInitialized()) {
                error = InneractiveErrorCode.SDK_NOT_INITIALIZED;
            } else if (requestedSpotId == null || requestedSpotId.isEmpty()) {
                error = InneractiveErrorCode.ERROR_CONFIGURATION_NO_SUCH_SPOT;
            } else if (unitController == null) {
                error = InneractiveErrorCode.ERROR_CONFIGURATION_MISMATCH;
            }
            RequestListener l = requestListener;
            if (error != null) {
                if (l != null) l.onInneractiveFailedAdRequest(this, error);
                return;
            }
            synchronized (InneractiveAdSpot.class) {
                creativeId = "fyber-" + requestedSpotId + "-" + (++creativeCounter);
            }
            if (l != null) l.onInneractiveSuccessfulAdRequest(this);
        });
    }

    public boolean isReady() {
        return !destroyed && creativeId != null;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return isReady() ? unitController : null;
    }

    public String getRequestedSpotId() {
        return requestedSpotId;
    }

    public void destroy() {
        destroyed = true;
        creativeId = null;
        requestListener = null;
        if (unitController != null) unitController.adSpot = null;
        unitController = null;
    }

    /** The loaded ad's impression data, consuming it when the ad is full-screen (one show per load). */
    ImpressionData takeImpression(boolean consume) {
        if (!isReady()) return null;
        ImpressionData data = new ImpressionData(creativeId);
        if (consume) creativeId = null;
        return data;
    }
}
