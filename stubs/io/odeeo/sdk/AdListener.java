/* Stand-in for the Odeeo SDK's AdListener (io.odeeo.sdk): a plain local replacement written from this app's calls; no network. */
package io.odeeo.sdk;

import io.odeeo.sdk.callbackData.AdData;
import io.odeeo.sdk.callbackData.ImpressionData;

public interface AdListener {
    void onAvailabilityChanged(boolean isAvailable, AdData adData);

    void onClick();

    void onClose(AdUnit.CloseReason closeReason);

    void onImpression(ImpressionData impressionData);

    void onMute(boolean isMuted);

    void onPause(AdUnit.StateChangeReason reason);

    void onResume(AdUnit.StateChangeReason reason);

    void onReward(float amount);

    void onRewardedPopupAppear();

    void onRewardedPopupClosed(AdUnit.CloseReason closeReason);

    void onShow();

    void onShowFailed(String placementID, AdUnit.ErrorShowReason reason, String description);
}
