/* Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms.ads): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.UUID;

/** A banner view; a load answers on the main looper and the impression is reported once the loaded view is attached. */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean impressionReported;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        // Any request with a unit id and size loads at once with a random response id, so no-fill
        // and network errors never occur, unlike the real SDK, which fetches an ad over the
        // network.
        handler.post(() -> {
            AdListener listener = adListener;
            if (adUnitId == null || adUnitId.trim().isEmpty() || adSize == null || request == null) {
                responseInfo = null;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: ad unit id and ad size must be set"));
                }
                return;
            }
            responseInfo = new ResponseInfo(UUID.randomUUID().toString());
            impressionReported = false;
            if (listener != null) {
                listener.onAdLoaded();
            }
            if (isAttachedToWindow()) {
                reportImpression();
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        responseInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (responseInfo != null) {
            handler.post(this::reportImpression);
        }
    }

    private void reportImpression() {
        if (impressionReported || responseInfo == null || adListener == null) {
            return;
        }
        impressionReported = true;
        adListener.onAdImpression();
    }
}
