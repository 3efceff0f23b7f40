/* Stand-in for the Google Mobile Ads SDK's RewardedAd (com.google.android.gms.ads.rewarded): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;

public final class RewardedAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(UUID.randomUUID().toString());
    }

    /** Answers on the main looper: a loaded ad for a non-empty unit id, otherwise an invalid-request failure. */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        // Loads never fail for no-fill or network reasons here, unlike the real SDK.
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty() || request == null) {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: empty ad unit id or missing request"));
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Shows once: showed, impression, reward, then dismissed; a second show fails. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        final boolean reused = shown;
        shown = true;
        MAIN.post(() -> {
            FullScreenContentCallback cb = callback;
            if (reused) {
                if (cb != null) {
                    cb.onAdFailedToShowFullScreenContent(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            "The rewarded ad for " + adUnitId + " has already been shown"));
                }
                return;
            }
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            if (rewardListener != null) {
                // The reward is granted at once without anything being watched, and the item
                // carries no amount or type, unlike the real SDK, which rewards after the ad plays
                // and gives both.
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String toString() {
                        return "RewardItem{" + adUnitId + "}";
                    }
                });
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
