/* Stand-in for the Odeeo SDK's AdUnit (io.odeeo.sdk): a plain local replacement written from this app's calls; no network.
   The unit loads on creation, reports itself available on the main looper, and a show plays nothing. */
package io.odeeo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.odeeo.sdk.callbackData.AdData;
import io.odeeo.sdk.callbackData.ImpressionData;

public class AdUnit {
    public enum PlacementType { AudioIconAd, RewardedAudioIconAd }

    public enum CloseReason { AdCompleted, AdRemoved }

    public enum StateChangeReason {}

    public enum ErrorShowReason { NoAdAvailable }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlacementType placementType;
    private final AdListener listener;
    private final String placementId;
    private final double eCPM = 0.0; // no floor is part of an Odeeo request
    private boolean available;
    private boolean playing;
    private AdPosition.IconPosition iconPosition;
    private int iconXOffset;
    private int iconYOffset;
    private int iconSize;

    public AdUnit(Activity activity, PlacementType placementType, AdListener listener, String placementId) {
        this.placementType = placementType;
        this.listener = listener;
        this.placementId = placementId;
        handler.post(() -> {
            available = OdeeoSDK.isInitialized() && placementId != null && !placementId.trim().isEmpty();
            if (listener != null) listener.onAvailabilityChanged(available, new AdData(available ? eCPM : 0.0));
        });
    }

    public boolean isAdAvailable() {
        return available;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setIconPosition(AdPosition.IconPosition position, int xOffset, int yOffset) {
        iconPosition = position;
        iconXOffset = xOffset;
        iconYOffset = yOffset;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int size) {
        iconSize = size;
    }

    /** Shown, impression, reward (rewarded units), then closed; fails when no ad is available. */
    public void showAd() {
        if (!available) {
            handler.post(() -> {
                if (listener != null) listener.onShowFailed(placementId, ErrorShowReason.NoAdAvailable, "No ad available");
            });
            return;
        }
        available = false;
        playing = true;
        handler.post(() -> {
            if (listener == null) {
                playing = false;
                return;
            }
            listener.onShow();
            listener.onImpression(new ImpressionData(placementId, placementType, OdeeoSDK.sessionId, eCPM));
            if (placementType == PlacementType.RewardedAudioIconAd) listener.onReward(1f);
            playing = false;
            listener.onClose(CloseReason.AdCompleted);
        });
    }

    /** Drops the ad and any pending callbacks; an ad being played is closed. */
    public void removeAd() {
        handler.removeCallbacksAndMessages(null);
        available = false;
        if (playing) {
            playing = false;
            if (listener != null) handler.post(() -> listener.onClose(CloseReason.AdRemoved));
        }
    }
}
