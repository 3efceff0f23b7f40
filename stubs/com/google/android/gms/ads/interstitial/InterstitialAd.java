/* Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads.interstitial): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;

public final class InterstitialAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(UUID.randomUUID().toString());
    }

    /** Answers on the main looper: a loaded ad for a non-empty unit id, otherwise an invalid-request failure. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // Loads never fail for no-fill or network reasons here, unlike the real SDK.
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty() || request == null) {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: empty ad unit id or missing request"));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Shows once: showed, impression, then dismissed; a second show fails. */
    public void show(Activity activity) {
        final boolean reused = shown;
        shown = true;
        // Nothing appears on screen and the activity is ignored; showed, impression and dismissed
        // fire together, unlike the real SDK, which dismisses when the user closes the ad.
        MAIN.post(() -> {
            FullScreenContentCallback cb = callback;
            if (cb == null) {
                return;
            }
            if (reused) {
                cb.onAdFailedToShowFullScreenContent(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR,
                        "The interstitial for " + adUnitId + " has already been shown"));
                return;
            }
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            cb.onAdDismissedFullScreenContent();
        });
    }
}
