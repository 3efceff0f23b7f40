/* Stand-in for the BidMachine SDK's full-screen ad base (io.bidmachine): a plain local replacement written from this app's calls; no network. A load answers on the main looper with the request's floor as the price. */
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class FullScreenAd<SelfT extends FullScreenAd<SelfT, RequestT, ListenerT>, RequestT extends AdRequest, ListenerT> {
    private static int creativeCounter;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String format;
    protected ListenerT listener;
    private AuctionResult auctionResult;
    private boolean shown;
    private boolean destroyed;

    protected FullScreenAd(Context context, String format) {
        this.format = format;
    }

    @SuppressWarnings("unchecked")
    public SelfT setListener(ListenerT listener) {
        this.listener = listener;
        return (SelfT) this;
    }

    public void load(RequestT request) {
        handler.post(() -> {
            if (destroyed) return;
            if (!BidMachine.isInitialized()) {
                auctionResult = null;
                if (listener != null) fireLoadFailed(new BMError("BidMachine is not initialized"));
                return;
            }
            if (request == null) {
                auctionResult = null;
                if (listener != null) fireLoadFailed(new BMError("Request is missing"));
                return;
            }
            // The price is just the request's highest floor, or 0 when it has none, while in the
            // real SDK the price comes from the auction.
            final double price = request.priceFloor();
            final String creativeId = "bidmachine_" + format + "_" + (++creativeCounter);
            shown = false;
            auctionResult = new AuctionResult() {
                @Override
                public double getPrice() {
                    return price;
                }

                @Override
                public String getCreativeId() {
                    return creativeId;
                }
            };
            if (listener != null) fireLoaded();
        });
    }

    public boolean canShow() {
        return auctionResult != null && !shown && !destroyed;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    /** Ads held here do not age, so they never expire. */
    public boolean isExpired() {
        // The real SDK's ads do expire, and then the listener's onAdExpired is called.
        return false;
    }

    public void show() {
        final boolean showable = canShow();
        if (showable) shown = true;
        // Nothing is displayed, and the listener hears the whole show at once, unlike the real
        // SDK, which shows a full-screen ad.
        handler.post(() -> {
            if (listener == null) return;
            if (showable) {
                fireShown();
            } else {
                fireShowFailed(new BMError("No loaded " + format + " ad to show"));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    protected abstract void fireLoaded();

    protected abstract void fireLoadFailed(BMError error);

    protected abstract void fireShowFailed(BMError error);

    /** Reports a completed show: impression, any reward, then close. */
    protected abstract void fireShown();
}
