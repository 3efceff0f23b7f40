/* Stand-in for the Amazon APS SDK's DTBAdRequest (com.amazon.device.ads): a plain local replacement written from this app's calls; no network. */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes == null ? new DTBAdSize[0] : sizes.clone();
    }

    /** Answers on the main looper: the first requested size with a slot id wins. */
    public void loadAd(DTBAdCallback callback) {
        final AdRegistration registration = AdRegistration.current();
        DTBAdSize chosen = null;
        for (DTBAdSize size : sizes) {
            if (size != null && size.slotUUID != null && !size.slotUUID.isEmpty() && size.width > 0 && size.height > 0) {
                chosen = size;
                break;
            }
        }
        final DTBAdSize size = chosen;
        // The outcome rests on these local checks alone, whereas the APS SDK asks its bid server
        // and can fail for lack of fill.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration == null || registration.appId.isEmpty()) {
                callback.onFailure(new AdError("SDK not registered: call AdRegistration.getInstance with an app id first"));
            } else if (size == null) {
                callback.onFailure(new AdError("no valid ad size / slot id in request"));
            } else {
                callback.onSuccess(new DTBAdResponse(registration.appId, size));
            }
        });
    }
}
