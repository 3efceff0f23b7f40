/* Stand-in for the ironSource SDK's IronSource demand-only API (com.ironsource.mediationsdk): a plain local replacement written from this app's calls; no network. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class IronSource {
    // ironSource error codes as the callers map them: 2 invalid configuration, 509 no fill / not ready.
    private static final int ERROR_INVALID_INSTANCE = 2;
    private static final int ERROR_NO_AD_TO_SHOW = 509;

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();
    private static final Map<String, String> metaData = new HashMap<>();
    private static Boolean consent;

    private IronSource() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static boolean invalid(String instanceId) {
        return instanceId == null || instanceId.isEmpty();
    }

    public static synchronized void setConsent(boolean value) {
        consent = value;
    }

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        if (layout == null) return;
        synchronized (IronSource.class) {
            if (!invalid(instanceId)) banners.put(instanceId, layout);
        }
        layout.loadInstance(instanceId);
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout;
        synchronized (IronSource.class) {
            layout = banners.remove(instanceId);
        }
        if (layout != null) layout.destroyInstance();
    }

    public static synchronized void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Any non-empty id becomes ready at once, with no init or fill check, unlike ironSource, where
     * demand-only loads need initISDemandOnly first and can fail with no fill.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        post(() -> {
            ISDemandOnlyInterstitialListener l;
            synchronized (IronSource.class) {
                l = interstitialListener;
                if (!invalid(instanceId)) readyInterstitials.add(instanceId);
            }
            if (l == null) return;
            if (invalid(instanceId)) {
                l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(ERROR_INVALID_INSTANCE, "invalid instance id"));
            } else {
                l.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        post(() -> {
            ISDemandOnlyInterstitialListener l;
            boolean ready;
            synchronized (IronSource.class) {
                l = interstitialListener;
                ready = readyInterstitials.remove(instanceId);
            }
            if (l == null) return;
            if (!ready) {
                l.onInterstitialAdShowFailed(instanceId, new IronSourceError(ERROR_NO_AD_TO_SHOW, "no interstitial ready for " + instanceId));
                return;
            }
            l.onInterstitialAdOpened(instanceId);
            l.onInterstitialAdClosed(instanceId);
        });
    }

    public static synchronized void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        post(() -> {
            ISDemandOnlyRewardedVideoListener l;
            synchronized (IronSource.class) {
                l = rewardedListener;
                if (!invalid(instanceId)) readyRewarded.add(instanceId);
            }
            if (l == null) return;
            if (invalid(instanceId)) {
                l.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(ERROR_INVALID_INSTANCE, "invalid instance id"));
            } else {
                l.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    /**
     * Opened, rewarded and closed fire in one task, unlike ironSource, where the reward and the
     * close wait for the user to watch the video.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        post(() -> {
            ISDemandOnlyRewardedVideoListener l;
            boolean ready;
            synchronized (IronSource.class) {
                l = rewardedListener;
                ready = readyRewarded.remove(instanceId);
            }
            if (l == null) return;
            if (!ready) {
                l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(ERROR_NO_AD_TO_SHOW, "no rewarded video ready for " + instanceId));
                return;
            }
            l.onRewardedVideoAdOpened(instanceId);
            l.onRewardedVideoAdRewarded(instanceId);
            l.onRewardedVideoAdClosed(instanceId);
        });
    }
}
