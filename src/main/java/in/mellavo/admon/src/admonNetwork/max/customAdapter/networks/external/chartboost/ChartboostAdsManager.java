/*
 * Adapts the Chartboost SDK so the custom mediation layer can load, show and tear down Chartboost
 * banner, interstitial and rewarded ads. A caller first runs the static initialize, which starts
 * the SDK from an "appId:signature" config string. Each load method then checks that the SDK is
 * started and that the placement and activity exist, pushes privacy consent, builds the ad object
 * with an inner callback class and calls cache(). The inner callbacks turn Chartboost cache,
 * impression, show, click and dismiss events into calls on the shared format listeners, converting
 * Chartboost errors into MaxAdapterError values. Timing, the creative-id bundle and the reward
 * flag are instance state written by these callbacks and read through the getters, and the destroy
 * methods clear the ad objects and null the listener fields so later loads return false.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.chartboost;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.GDPR;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;


/**
 * Concrete wrapper for Chartboost interstitial, rewarded and banner ad APIs.
 */
public class ChartboostAdsManager implements NetworkInterface {
    // MEDIATION_PROVIDER_MAX
    private static final Mediation MEDIATION_PROVIDER = new Mediation("MAX", AppLovinSdk.VERSION, "9.8.1.0");

    /**
     * Current ad objects, one per format. Each load replaces the reference, and the destroy
     * methods clear the cache and set it to null. The show paths and getBannerView read them, so
     * they are null until a load has been issued.
     */
    private Interstitial interstitialAd;
    private Rewarded rewardedAd;
    private Banner bannerAd;

    /**
     * Passed unchanged, with the ad's location, to every load success and load failure listener
     * call made by the inner callback classes.
     */
    final int requestId;

    /**
     * Holds the creative ID from the most recent impression, of any format, that reported a
     * non-empty ad ID. It stays null until then, and an impression with an empty ID leaves the
     * earlier bundle in place. Interstitial and rewarded impressions pass it to their listeners;
     * for banners it is reachable only through getExtraInfo.
     */
    private Bundle extraInfo = null;

    /**
     * Millisecond timestamps from MediationUtil. The request time is stamped just before cache()
     * in each load and the success time in the load-success callbacks. All three formats share
     * both fields, so they reflect whichever load ran last on this instance.
     */
    private long loadRequestTime = 0;

    private long loadSuccessTime = 0;

    @Override
    public View getBannerView() {
        // The Banner object is itself the view, so this is null before loadAdViewAd and after
        // destroyBanner.
        return this.bannerAd;
    }
    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
    }
    @Override
    public long getLoadRequestTime() {
        return loadRequestTime;
    }
    @Override
    public long getLoadSuccessTime() {
        return loadSuccessTime;
    }

    /**
     * Starts at zero; only incrementNotShownCount changes it.
     */
    private int notShowCount = 0;

    @Override
    public int getNotShowCount() {
        return notShowCount;
    }

    @Override
    public void incrementNotShownCount() {
        notShowCount = notShowCount + 1;
    }

    /**
     * Set by onRewardEarned and checked on dismiss to decide whether onUserRewarded is sent before
     * onRewardedAdHidden.
     */
    private boolean hasGrantedReward = false;

    /**
     * Listener singletons that receive the translated events. They are volatile so that a null
     * written by a destroy method is seen by any thread that reads the field later. A null
     * listener makes the matching load return false and the matching show return without any
     * callback.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    /**
     * Only the request ID is set here; ad objects, timestamps and the bundle stay empty until a
     * load or its callbacks run.
     */
    public ChartboostAdsManager(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Returns true only when a banner cache request was issued; the outcome arrives later through
     * BannerAdListener.onAdLoaded. Returns false, with no listener call, if the banner listener
     * was cleared, the SDK is not started, the placement ID is null or empty, or the controller
     * has no activity.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo) {
        if (bannerAdListener == null) return false;

        if (!Chartboost.isSdkStarted()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null
                || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        "mediation log: max: customAdapter: external banner: Chartboost: loading banner ad for placement: ".concat(String.valueOf(placementInfo.getPlacementId()));
        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }
        // Consent is re-sent on every load, so a change in the controller's consent status since
        // initialize reaches the SDK before this request.
        ChartboostAdsManager.updateUserPrivacySettings(activity);
        // Tablets get the leaderboard size. Any device the controller does not flag as a tablet
        // gets the standard size.
        Banner.BannerSize size = Banner.BannerSize.STANDARD;
        if (CustomAdapterController.getInstance().getIsTablet()) {
            size = Banner.BannerSize.LEADERBOARD;
        }
        // The new BannerAdListener is how load, impression, show and click events for this banner
        // reach this instance. Any earlier Banner reference is simply replaced.
        bannerAd =
                new Banner(
                        activity,
                        placementInfo.getPlacementId(),
                        size,
                        new BannerAdListener(),
                        MEDIATION_PROVIDER);
        // The request time is stamped before cache() so it is set before any load callback reads
        // it to report to the listener.
        setLoadRequestTime();
        bannerAd.cache();

        return true;
    }

    /**
     * Same contract as the banner load: true means the interstitial cache request was issued, and
     * the result arrives through InterstitialAdListener. The Interstitial object takes no
     * activity; the activity is used only for the privacy update.
     */
    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo) {
        if (interstitialAdListener == null) return false;

        if (!Chartboost.isSdkStarted()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null
                || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        "mediation log: max: customAdapter: external: interstitial: Chartboost: loading interstitial ad for placement: ".concat(String.valueOf(placementInfo.getPlacementId()));
        ChartboostAdsManager.updateUserPrivacySettings(activity);
        interstitialAd =
                new Interstitial(
                        placementInfo.getPlacementId(),
                        new InterstitialAdListener(),
                        MEDIATION_PROVIDER);
        setLoadRequestTime();
        interstitialAd.cache();

        return true;
    }

    /**
     * Same contract as the other loads: true means the rewarded cache request was issued, and the
     * result arrives through RewardedAdListener. False means the listener was cleared, the SDK is
     * not started, the placement is missing or no activity exists.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo) {
        if (rewardedAdListener == null) return false;

        if (!Chartboost.isSdkStarted()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null
                || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        "mediation log: max: customAdapter: external rewarded: Chartboost: loading rewarded ad for placement: ".concat(String.valueOf(placementInfo.getPlacementId()));
        ChartboostAdsManager.updateUserPrivacySettings(activity);
        rewardedAd =
                new Rewarded(
                        placementInfo.getPlacementId(),
                        new RewardedAdListener(),
                        MEDIATION_PROVIDER);

        setLoadRequestTime();
        rewardedAd.cache();

        return true;
    }

    /**
     * Schedules show() on the UI thread after a 50 ms delay. The field is read again inside the
     * runnable because destroyBanner may null it during that delay, in which case nothing is
     * shown. Does nothing when no banner has been loaded.
     */
    @Override
    public void sendBannerShowCall() {
        if (bannerAd != null) {
            AppLovinSdkUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    Banner banner = bannerAd;
                    if (banner != null) {
                        banner.show();
                    }
                }
            }, 50);


        }
    }

    @Override
    public void setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * Receives Chartboost events for the banner built in loadAdViewAd and forwards them to
     * bannerAdListener, using the ad's location as the placement key. Each handler wraps its work
     * in try, so an exception, including one from a listener a destroy call has set to null, is
     * logged instead of propagating into the SDK.
     */
    private class BannerAdListener implements BannerCallback {
        @Override
        public void onAdLoaded(@NonNull final CacheEvent cacheEvent, @Nullable final CacheError cacheError) {
            try {
                // A non-null CacheError means the cache failed. The banner listener gets the full
                // converted MaxAdapterError, while interstitial and rewarded failures pass only
                // its message.
                if (cacheError != null) {
                    "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdFailedToLoad: ".concat(String.valueOf(cacheError));
                    bannerAdListener.onAdViewAdLoadFailed(cacheEvent.getAd().getLocation(), requestId,
                            getLoadRequestTime(), cacheErrorToMaxError(cacheError));
                } else {
                    "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdLoaded: ".concat(String.valueOf(cacheEvent.getAd().getLocation()));
                    // Success time is recorded before the listener is told, so a listener that
                    // reads getLoadSuccessTime during this call sees the new value.
                    setLoadSuccessTime();
                    bannerAdListener.onAdViewAdLoaded(cacheEvent.getAd().getLocation(), requestId, getLoadRequestTime());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onImpressionRecorded(@NonNull final ImpressionEvent impressionEvent) {
            try {
                "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdImpression: ".concat(String.valueOf(impressionEvent.getAd().getLocation()));
                // Only a non-empty ad ID replaces the bundle; TextUtils.isEmpty treats null as
                // empty, so a null or empty ID keeps what an earlier impression stored.
                if (!TextUtils.isEmpty(impressionEvent.getAdID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", impressionEvent.getAdID());
                }
                // The banner display signal comes from the impression; onAdShown only reports show
                // failures to the listener.
                bannerAdListener.onAdViewAdDisplayed();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdRequestedToShow(@NonNull final ShowEvent showEvent) {
            "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdRequestedToShow: ".concat(String.valueOf(showEvent.getAd().getLocation()));
        }

        @Override
        public void onAdShown(@NonNull final ShowEvent showEvent, @Nullable final ShowError showError) {
            try {
                if (showError != null) {
                    "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdFailedToShow: ".concat(String.valueOf(showError));
                    bannerAdListener.onAdViewAdDisplayFailed(showErrorToMaxError(showError));
                } else {
                    "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdShown: ".concat(String.valueOf(showEvent.getAd().getLocation()));
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClicked(@NonNull final ClickEvent clickEvent, @Nullable final ClickError clickError) {
            try {
                // Click failures are only logged. Only successful clicks reach the listener.
                if (clickError != null) {
                    "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdClickFailed: ".concat(String.valueOf(clickError));
                } else {
                    "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdClicked: ".concat(String.valueOf(clickEvent.getAd().getLocation()));
                    bannerAdListener.onAdViewAdClicked();
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Mirrors the banner callbacks for interstitials and adds onAdDismiss, which tells the
     * listener the ad is hidden.
     */
    private class InterstitialAdListener implements InterstitialCallback {
        @Override
        public void onAdLoaded(@NonNull final CacheEvent cacheEvent, @Nullable final CacheError cacheError) {
            try {
                if (cacheError != null) {
                    "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdFailedToLoad: ".concat(String.valueOf(cacheError));
                    // Only getMessage() of the converted error is passed on here, not the
                    // MaxAdapterError itself.
                    interstitialAdListener.onInterstitialAdLoadFailed(cacheEvent.getAd().getLocation(),
                            requestId, getLoadRequestTime(), cacheErrorToMaxError(cacheError).getMessage());
                } else {
                    "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdLoaded: ".concat(String.valueOf(cacheEvent.getAd().getLocation()));
                    setLoadSuccessTime();
                    interstitialAdListener.onInterstitialAdLoaded(cacheEvent.getAd().getLocation(), requestId, getLoadRequestTime());
                }

            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onImpressionRecorded(@NonNull final ImpressionEvent impressionEvent) {
            try {
                "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdImpression: ".concat(String.valueOf(impressionEvent.getAd().getLocation()));
                if (!TextUtils.isEmpty(impressionEvent.getAdID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", impressionEvent.getAdID());
                }
                // The bundle is passed even when this impression had no ad ID, so it may be null
                // or carry an ID from an earlier impression of any format.
                interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdRequestedToShow(@NonNull final ShowEvent showEvent) {
            "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdRequestedToShow: ".concat(String.valueOf(showEvent.getAd().getLocation()));
        }

        @Override
        public void onAdShown(@NonNull final ShowEvent showEvent, @Nullable final ShowError showError) {
            try {
                if (showError != null) {
                    "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdFailedToShow: ".concat(String.valueOf(showError));
                    interstitialAdListener.onInterstitialAdDisplayFailed(showErrorToMaxError(showError));
                } else {
                    "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdShown: ".concat(String.valueOf(showEvent.getAd().getLocation()));
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClicked(@NonNull final ClickEvent clickEvent, @Nullable final ClickError clickError) {
            try {
                if (clickError != null) {
                    "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdClickFailed: ".concat(String.valueOf(clickError));
                } else {
                    "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdClicked: ".concat(String.valueOf(clickEvent.getAd().getLocation()));
                    interstitialAdListener.onInterstitialAdClicked();
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdDismiss(@NonNull final DismissEvent dismissEvent) {
            try {
                "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdDismissed: ".concat(String.valueOf(dismissEvent.getAd().getLocation()));
                // Dismissal is the only path that reports the interstitial as hidden.
                interstitialAdListener.onInterstitialAdHidden();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Mirrors the interstitial callbacks for rewarded ads and adds onRewardEarned, whose effect is
     * deferred until dismissal.
     */
    private class RewardedAdListener implements RewardedCallback {
        @Override
        public void onAdLoaded(@NonNull final CacheEvent cacheEvent, @Nullable final CacheError cacheError) {
            try {
                if (cacheError != null) {
                    "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdFailedToLoad: ".concat(String.valueOf(cacheError));
                    rewardedAdListener.onRewardedAdLoadFailed(cacheEvent.getAd().getLocation(),
                            requestId, getLoadRequestTime(), cacheErrorToMaxError(cacheError).getMessage());
                } else {
                    "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdLoaded: ".concat(String.valueOf(cacheEvent.getAd().getLocation()));
                    setLoadSuccessTime();
                    rewardedAdListener.onRewardedAdLoaded(cacheEvent.getAd().getLocation(), requestId, getLoadRequestTime());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onImpressionRecorded(@NonNull final ImpressionEvent impressionEvent) {
            try {
                "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdImpression: ".concat(String.valueOf(impressionEvent.getAd().getLocation()));
                if (!TextUtils.isEmpty(impressionEvent.getAdID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", impressionEvent.getAdID());
                }
                // As with interstitials, the bundle may be null or hold an ID from an earlier
                // impression.
                rewardedAdListener.onRewardedAdDisplayed(extraInfo);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdRequestedToShow(@NonNull final ShowEvent showEvent) {
            "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdRequestedToShow: ".concat(String.valueOf(showEvent.getAd().getLocation()));
        }

        @Override
        public void onAdShown(@NonNull final ShowEvent showEvent, @Nullable final ShowError showError) {
            try {
                if (showError != null) {
                    "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdFailedToShow: ".concat(String.valueOf(showError));
                    rewardedAdListener.onRewardedAdDisplayFailed(showErrorToMaxError(showError));
                } else {
                    "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdShown: ".concat(String.valueOf(showEvent.getAd().getLocation()));
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClicked(@NonNull final ClickEvent clickEvent, @Nullable final ClickError clickError) {
            try {
                if (clickError != null) {
                    "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdClickFailed: ".concat(String.valueOf(clickError));
                } else {
                    "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdClicked: ".concat(String.valueOf(clickEvent.getAd().getLocation()));
                    rewardedAdListener.onRewardedAdClicked();
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onRewardEarned(@NonNull final RewardEvent rewardEvent) {
            "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onRewardEarned: ".concat(String.valueOf(rewardEvent.getAd().getLocation()));
            // Only records the reward here; the listener learns of it when the ad is dismissed.
            hasGrantedReward = true;
        }

        @Override
        public void onAdDismiss(@NonNull final DismissEvent dismissEvent) {
            try {
                "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdDismissed: ".concat(String.valueOf(dismissEvent.getAd().getLocation()));
                // The reward callback goes out before onRewardedAdHidden, and only if
                // onRewardEarned has fired on this instance before this dismiss.
                if (hasGrantedReward) {
                    rewardedAdListener.onUserRewarded();
                }
                rewardedAdListener.onRewardedAdHidden();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * The id argument is used only in log text; the ad shown is whatever interstitialAd holds from
     * the last load. Each failure reports its own MaxAdapterError: NOT_INITIALIZED when the SDK is
     * not started, MISSING_ACTIVITY without an activity, AD_DISPLAY_FAILED when no ad is cached. A
     * cleared listener makes it return silently.
     */
    @Override
    public void showInterstitialAd(String id) {
        if (interstitialAdListener == null) {
            return;
        }

        if (!Chartboost.isSdkStarted()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        "mediation log: max: customAdapter: external: interstitial: Chartboost: showing interstitial ad for placement: ".concat(String.valueOf(id));

        // isCached keeps show() from running before a successful onAdLoaded or after a failed
        // cache. A successful show is reported later through the impression callback, not here.
        if (interstitialAd != null && interstitialAd.isCached()) {
            interstitialAd.show();
        } else {
            "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial ad not ready to show for placement: ".concat(String.valueOf(id));
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Same checks and failure codes as showInterstitialAd, applied to the rewarded ad and its
     * listener; the id again serves only the log text.
     */
    @Override
    public void showRewardedAd(String id) {
        if (rewardedAdListener == null) {
            return;
        }

        if (!Chartboost.isSdkStarted()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        "mediation log: max: customAdapter: external rewarded: Chartboost: showing rewarded ad for placement: ".concat(String.valueOf(id));

        if (rewardedAd != null && rewardedAd.isCached()) {
            rewardedAd.show();
        } else {
            "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded ad not ready to show for placement: ".concat(String.valueOf(id));
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * The banner is detached and its cache cleared before the field is nulled, so getBannerView
     * and sendBannerShowCall then see no banner. The listener is nulled even when no banner
     * existed, which makes later loadAdViewAd calls on this instance return false.
     */
    @Override
    public void destroyBanner() {
        try {
            if (bannerAd != null) {
                bannerAd.detach();
                bannerAd.clearCache();
                bannerAd = null;
            }
            bannerAdListener = null;
        }catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Clears the cached interstitial and drops the reference; nulling the listener makes later
     * loads return false and later shows return silently.
     */
    @Override
    public void destroyInterstitial() {
        try {
            if (interstitialAd != null) {
                interstitialAd.clearCache();
                interstitialAd = null;
            }
            interstitialAdListener = null;
        }catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Same teardown for the rewarded ad: cache cleared, reference dropped and listener nulled so
     * this instance accepts no further rewarded loads or shows.
     */
    @Override
    public void destroyRewarded() {
        try {
            if (rewardedAd != null) {
                rewardedAd.clearCache();
                rewardedAd = null;
            }
            rewardedAdListener = null;
        }catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Maps a Chartboost cache error code onto a MaxAdapterError category while keeping
     * Chartboost's numeric code and the error's toString as detail. For example NO_AD_FOUND
     * becomes NO_FILL, INTERNET_UNAVAILABLE and NETWORK_FAILURE both become NO_CONNECTION, and any
     * code not listed stays UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final CacheError error) {
        int chartboostErrorCode = error.getCode().getErrorCode();

        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        switch (error.getCode()) {
            case INTERNET_UNAVAILABLE:
            case NETWORK_FAILURE:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case NO_AD_FOUND:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case BANNER_DISABLED:
            case BANNER_VIEW_IS_DETACHED:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case INTERNAL:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case SERVER_ERROR :
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            case SESSION_NOT_STARTED:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
            case ASSET_DOWNLOAD_FAILURE:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            default:
                break;
        }
        // Wrapping the category in a new MaxAdapterError carries the Chartboost code and text
        // along with it.
        return new MaxAdapterError(adapterError, chartboostErrorCode, error.toString());
    }


    /**
     * Named wrappers used by the load and show callbacks; each delegates to the toMaxError
     * overload for its error type.
     */
    private MaxAdapterError cacheErrorToMaxError(final CacheError error) {
        return toMaxError(error);
    }

    private MaxAdapterError showErrorToMaxError(final ShowError error) {
        return toMaxError(error);
    }

    /**
     * Show errors use their own table: AD_ALREADY_VISIBLE becomes INVALID_LOAD_STATE, NO_CACHED_AD
     * becomes AD_NOT_READY, and PRESENTATION_FAILURE joins INTERNAL as INTERNAL_ERROR. Unlisted
     * codes stay UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final ShowError error) {
        int chartboostErrorCode = error.getCode().getErrorCode();

        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        switch (error.getCode()) {
            case AD_ALREADY_VISIBLE:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case NO_CACHED_AD:
                adapterError = MaxAdapterError.AD_NOT_READY;
                break;
            case INTERNET_UNAVAILABLE:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case BANNER_DISABLED:
            case BANNER_VIEW_IS_DETACHED:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case PRESENTATION_FAILURE:
            case INTERNAL:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case SESSION_NOT_STARTED:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
            default:
                break;
        }
        return new MaxAdapterError(adapterError, chartboostErrorCode, error.toString());
    }

    /**
     * Both URI codes become BAD_REQUEST and INTERNAL becomes INTERNAL_ERROR; other click codes
     * stay UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final ClickError error) {
        int chartboostErrorCode = error.getCode().getErrorCode();

        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        switch (error.getCode()) {
            case URI_INVALID:
            case URI_UNRECOGNIZED:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case INTERNAL:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            default:
                break;
        }
        return new MaxAdapterError(adapterError, chartboostErrorCode, error.toString());
    }


    /**
     * Turns the controller's tri-state consent values into Chartboost data-use consent. A null
     * value means no answer is known and nothing is sent for that regulation. True user consent
     * sends BEHAVIORAL and false sends NON_BEHAVIORAL; a true do-not-sell flag sends OPT_OUT_SALE
     * and false sends OPT_IN_SALE.
     */
    private static void updateUserPrivacySettings(Activity activity) {

        Boolean hasUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();

        if (hasUserConsent != null) {
            Chartboost.addDataUseConsent(activity, new GDPR(hasUserConsent
                    ? GDPR.GDPR_CONSENT.BEHAVIORAL
                    : GDPR.GDPR_CONSENT.NON_BEHAVIORAL));
        }

        Boolean isDoNotSell = CustomAdapterController.getInstance().getDoNotSellStatus();

        if (isDoNotSell != null) {
            Chartboost.addDataUseConsent(activity, new CCPA(isDoNotSell
                    ? CCPA.CCPA_CONSENT.OPT_OUT_SALE
                    : CCPA.CCPA_CONSENT.OPT_IN_SALE));
        }
    }

    /**
     * Starts the Chartboost SDK once; later calls return at once while the SDK reports started.
     * Missing config, a malformed credential string or an empty half stops it before any SDK call.
     * The start outcome is reported only as success or fail tracking, and loads learn of it
     * through Chartboost.isSdkStarted.
     */
    public static void initialize(Activity activity) {
        try {
            if (Chartboost.isSdkStarted()) return;

            // Skip when no app id config is available for Chartboost
            AppIdConfig config = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if(config == null){
                return;
            }

            // A null app-id string makes split throw, which the catch below logs.
            String app_id_key = config.getChartboostAppId();

            // Expected format: "<appId>:<appSignature>"
            String[] app_creds = app_id_key.split(":");

            // String.split drops trailing empty pieces, so "abc:" yields one piece and returns
            // here without tracking, and "a:b:c" yields three and also returns. ":def" yields two
            // pieces with an empty first one and goes on to the no_app_id counter below.
            if(app_creds.length != 2){
                return;
            }

            String chartBoost_appId = app_creds[0];
            String chartBoost_appSignature = app_creds[1];

            if (chartBoost_appId == null || chartBoost_appId.isEmpty()
                    || chartBoost_appSignature == null || chartBoost_appSignature.isEmpty()) {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "chartboost", "no_app_id", "", "", "", "", "");
                return;
            }

            // Consent is recorded before startWithAppId is called; the load methods push it again
            // on each request.
            updateUserPrivacySettings(activity);

            Chartboost.startWithAppId(activity,
                    chartBoost_appId,
                    chartBoost_appSignature,
                    (StartError initError) -> {
                        // A null StartError means the start succeeded; in both branches only a
                        // tracking event is sent.
                        if(initError != null){
                            "mediation log: max: customAdapter: external: Chartboost: init fail: ".concat(String.valueOf(initError));
                            ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "chartboost", "fail", "", "");
                        }else{
                            ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "chartboost", "success", "", "");
                        }
                    });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
