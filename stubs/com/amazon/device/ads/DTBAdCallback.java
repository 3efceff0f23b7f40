/* Stand-in for the Amazon APS SDK's DTBAdCallback (com.amazon.device.ads): a plain local replacement written from this app's calls; no network. */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
