/*
 * Wraps the Unity Ads SDK behind NetworkInterface so the mediation layer can load and show
 * banners, interstitials and rewarded ads through one object per request id. The static initialize
 * sets privacy and mediation metadata and starts the SDK once. Each load method then checks for a
 * listener, an initialized SDK, a placement id and an activity, refreshes privacy metadata, and
 * starts a Unity request whose callbacks report back through the shared listener singletons. The
 * show methods and the inner banner listener turn Unity callbacks and error codes into the
 * matching MAX listener calls. Destroying a format nulls its listener, so later loads of that
 * format return false and late callbacks are ignored.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

/**
 * One instance serves a single request id; it holds at most one banner view, a single pair of load
 * timestamps used by all three formats, and a counter the caller bumps when a loaded ad goes
 * unshown.
 */
public class UnityAdsManager implements NetworkInterface {
    /**
     * Passed unchanged into every load callback so the listener can match results to the request
     * that issued them.
     */
    final int requestId;
    /**
     * Final and set to null, so getExtraInfo always returns null for this network.
     */
    private final Bundle extraInfo = null;
    private BannerView bannerView;
    /**
     * Set only when Unity reports a banner as loaded, so it stays null while a banner load is
     * still pending or has failed.
     */
    private View loadedBannerAdView;
    private int notShowCount;
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;
    /**
     * Volatile because Unity may invoke callbacks on another thread than the one that calls the
     * destroy methods; every callback rereads the field and returns early once it is null.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener;
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener;

    public UnityAdsManager(final int requestId) {
        // The listeners are fetched once here, so after a destroy method nulls one, this instance
        // cannot load that format again.
        this.bannerAdListener                = PSCustomAdapterBannerAdListener.getInstance();
        this.interstitialAdListener          = PSCustomAdapterInterstitialAdListener.getInstance();
        this.rewardedAdListener              = PSCustomAdapterRewardedAdListener.getInstance();
        this.requestId                       = requestId;
    }

    public static String getAdapterVersion() {
        return "4.9.2.0";
    }

    /**
     * Hands Unity the application context rather than the activity itself; returns null when no
     * activity is given.
     */
    private static Context getContext(final Activity activity) {
        if (activity != null) return activity.getApplicationContext();
        return null;
    }

    /**
     * Maps a Unity load error onto the closest MAX adapter error, falling back to UNSPECIFIED for
     * any code not listed.
     */
    private MaxAdapterError toMaxError(final UnityAds.UnityAdsLoadError unityAdsInitializationError, final String message) {
        MaxErrorImpl result = MaxAdapterError.UNSPECIFIED;

        switch (unityAdsInitializationError) {
            case INITIALIZE_FAILED:
                result = MaxAdapterError.NOT_INITIALIZED;
                break;
            case INTERNAL_ERROR:
                result = MaxAdapterError.INTERNAL_ERROR;
                break;
            case INVALID_ARGUMENT:
                result = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case NO_FILL:
                result = MaxAdapterError.NO_FILL;
                break;
            case TIMEOUT:
                result = MaxAdapterError.TIMEOUT;
                break;
            default:
                break;
        }

        // The new error keeps the MAX code and message but carries the Unity enum ordinal and
        // Unity message as the network-side details, e.g. TIMEOUT becomes a MAX TIMEOUT error
        // holding TIMEOUT's ordinal and Unity's text.
        return new MaxAdapterError(result.getErrorCode(), result.getErrorMessage(), unityAdsInitializationError.ordinal(), message);
    }

    /**
     * Banner errors arrive as an info object, so the code and message are read from its fields;
     * only NO_FILL, NATIVE_ERROR and WEBVIEW_ERROR get specific MAX errors and any other code
     * becomes UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final BannerErrorInfo unityAdsInitializationError) {
        MaxErrorImpl result;

        BannerErrorCode errorCode = unityAdsInitializationError.errorCode;

        if (errorCode == BannerErrorCode.NO_FILL) {
            result = MaxAdapterError.NO_FILL;
        } else if (errorCode == BannerErrorCode.NATIVE_ERROR) {
            result = MaxAdapterError.INTERNAL_ERROR;
        } else if (errorCode == BannerErrorCode.WEBVIEW_ERROR) {
            result = MaxAdapterError.WEBVIEW_ERROR;
        } else {
            result = MaxAdapterError.UNSPECIFIED;
        }

        return new MaxAdapterError(result.getErrorCode(), result.getErrorMessage(), unityAdsInitializationError.errorCode.ordinal(), unityAdsInitializationError.errorMessage);
    }

    /**
     * Used by both show paths to report display failures, e.g. ALREADY_SHOWING maps to
     * INVALID_LOAD_STATE and VIDEO_PLAYER_ERROR to WEBVIEW_ERROR.
     */
    private MaxAdapterError toMaxError(final UnityAds.UnityAdsShowError unityAdsLoadError, final String message) {
        MaxErrorImpl result = MaxAdapterError.UNSPECIFIED;

        switch (unityAdsLoadError) {
            case NOT_INITIALIZED:
                result = MaxAdapterError.NOT_INITIALIZED;
                break;
            case NOT_READY:
                result = MaxAdapterError.AD_NOT_READY;
                break;
            case VIDEO_PLAYER_ERROR:
                result = MaxAdapterError.WEBVIEW_ERROR;
                break;
            case INVALID_ARGUMENT:
                result = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case NO_CONNECTION:
                result = MaxAdapterError.NO_CONNECTION;
                break;
            case ALREADY_SHOWING:
                result = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case INTERNAL_ERROR:
                result = MaxAdapterError.INTERNAL_ERROR;
                break;
            default:
                break;
        }

        return new MaxAdapterError(result.getErrorCode(), result.getErrorMessage(), unityAdsLoadError.ordinal(), message);
    }

    /**
     * Pushes the controller's current consent flags into Unity metadata; it runs at SDK start and
     * again before every load so later consent changes reach each new request.
     */
    private static void updateUserPrivacySettings(final Context context) {
        final MetaData unityPrivacyMetadata = new MetaData(context);

        final Boolean isUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();
        // A null status means unknown, so the key is left unset rather than written as false.
        if (isUserConsent != null) {
            unityPrivacyMetadata.set("gdpr.consent", isUserConsent);
            unityPrivacyMetadata.commit();
        }

        final Boolean doNotSellBool = CustomAdapterController.getInstance().getDoNotSellStatus();
        if (doNotSellBool != null) {
            // Unity's key expresses consent, so the do-not-sell flag is inverted: do-not-sell true
            // is written as privacy.consent false.
            unityPrivacyMetadata.set("privacy.consent", !doNotSellBool);
            unityPrivacyMetadata.commit();
        }

        // Unlike the other keys this one is written on every call, whatever the consent state.
        unityPrivacyMetadata.set("privacy.mode", "mixed");
        unityPrivacyMetadata.commit();

        final Boolean isAgeRestrictedUser = CustomAdapterController.getInstance().getIsAgeRestrictedUserStatus();
        if (isAgeRestrictedUser != null) {
            unityPrivacyMetadata.set("user.nonbehavioral", isAgeRestrictedUser);
            unityPrivacyMetadata.commit();
        }
    }

    @Override
    public void destroyBanner() {
        // The listener is detached before destroy so the dying view cannot call back into this
        // manager, and both view references are cleared so getBannerView returns null afterwards.
        if (bannerView != null) {
            bannerView.setListener(null);
            bannerView.destroy();
            bannerView = null;
            loadedBannerAdView = null;
        }

        // Cleared even when no banner view exists, which makes any later loadAdViewAd on this
        // instance return false.
        bannerAdListener = null;
    }

    @Override
    public void destroyInterstitial() { interstitialAdListener = null; }

    @Override
    public void destroyRewarded() { rewardedAdListener = null; }

    @Override
    public View getBannerView() {
        return loadedBannerAdView;
    }

    @Override
    public Bundle getExtraInfo() { return extraInfo; }

    @Override
    public long getLoadRequestTime() { return loadRequestTime; }

    @Override
    public long getLoadSuccessTime() { return loadSuccessTime; }

    @Override public int getNotShowCount() { return notShowCount; }
    /**
     * Only this method changes the counter; the caller decides when an ad counts as not shown.
     */
    @Override public void incrementNotShownCount() { notShowCount++; }

    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo) {
        // The checks run before any state is touched, so a false return leaves the previous banner
        // view and timestamps as they were.
        if (bannerAdListener == null) return false;
        if (!UnityAds.isInitialized()) return false;
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) return false;

        final Context context = getContext(activity);
        updateUserPrivacySettings(context);

        // Phone-sized banner by default, swapped for the larger leaderboard size when the
        // controller reports a tablet.
        UnityBannerSize bannerSize = new UnityBannerSize(320, 50);

        if(CustomAdapterController.getInstance().getIsTablet()) {
            bannerSize = new UnityBannerSize(728, 90);
        }

        // A new view replaces any earlier one without destroying it here; callers are expected to
        // call destroyBanner for the old view.
        bannerView = new BannerView(activity, placementInfo.getPlacementId(), bannerSize);
        bannerView.setListener(new BannerAdListener());
        // The request time is stamped just before load so the time reported in the callbacks
        // covers only the SDK request.
        setLoadRequestTime();
        bannerView.load();

        return true;
    }

    @Override
    public boolean loadInterstitialAd(final PlacementInfo placementInfo) {
        if (interstitialAdListener == null) return false;
        if (!UnityAds.isInitialized()) return false;

        Activity mActivity = Mediation.getInstance().getMActivity();
        if (mActivity == null) return false;
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        final Context context = getContext(mActivity);
        updateUserPrivacySettings(context);

        // Load an ad
        setLoadRequestTime();
        UnityAds.load(placementInfo.getPlacementId(), new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(final String placementId) {
                try {
                    // The listener is reread inside the callback because destroyInterstitial may
                    // have run between the load request and this response.
                    if (interstitialAdListener == null) return;

                    // The success time is recorded before notifying, so a listener that reads
                    // getLoadSuccessTime during the callback sees the new value.
                    setLoadSuccessTime();
                    interstitialAdListener.onInterstitialAdLoaded(placementId, requestId, getLoadRequestTime());
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(final String placementId, final UnityAds.UnityAdsLoadError unityAdsLoadError, final String message) {
                try{
                    if (interstitialAdListener == null) return;

                    // Only Unity's message is forwarded; the load error code itself is not mapped
                    // or passed on here.
                    interstitialAdListener.onInterstitialAdLoadFailed(placementId, requestId, getLoadRequestTime(), message);
                }catch (Exception e) {
                    // Any exception thrown by the listener is caught and logged so it never
                    // propagates back into the Unity SDK.
                    Analytics.logException(new Exception("mediation log: max: customAdapter: External interstitial: unity: interstitial onUnityAdsFailedToLoad: error: " + e));
                }
            }
        });

        return true;
    }

    @Override
    public boolean loadRewardedAd(final PlacementInfo placementInfo) {
        if (rewardedAdListener == null) return false;
        if (!UnityAds.isInitialized()) return false;
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        Activity mActivity = CustomAdapterController.getInstance().getActivity();
        if (mActivity == null) return false;

        final Context context = getContext(mActivity);
        updateUserPrivacySettings(context);

        // Load an ad
        setLoadRequestTime();
        UnityAds.load(placementInfo.getPlacementId(), new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(final String placementId) {
                try{
                    // Rechecked because destroyRewarded may have nulled the listener while the
                    // request was in flight.
                    if (rewardedAdListener == null) return;

                    setLoadSuccessTime();
                    rewardedAdListener.onRewardedAdLoaded(placementId, requestId, getLoadRequestTime());
                } catch (Exception e){
                    Analytics.logException(e);
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(final String placementId, final UnityAds.UnityAdsLoadError unityAdsLoadError, final String message) {
                try{
                    if (rewardedAdListener == null) return;

                    rewardedAdListener.onRewardedAdLoadFailed(placementId, requestId, getLoadRequestTime(), message);
                }catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsFailedToLoad: error: " + e));
                }
            }
        });

        return true;
    }

    @Override
    public void setLoadRequestTime() { loadRequestTime  = MediationUtil.getCurrentTimestampMs(); }

    @Override
    public void setLoadSuccessTime() { loadSuccessTime  = MediationUtil.getCurrentTimestampMs(); }

    @Override
    public void showInterstitialAd(final String placementId) {
        // With no listener there is nobody to tell about a failure, so the method returns silently
        // instead of reporting an error.
        if (interstitialAdListener == null) return;

        if (!UnityAds.isInitialized()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        // The activity itself, not the application context, is passed because Unity shows the ad
        // on top of it.
        UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowClick(final String placementId) {
                if (interstitialAdListener == null) return;

                interstitialAdListener.onInterstitialAdClicked();
            }

            @Override
            public void onUnityAdsShowComplete(final String placementId, final UnityAds.UnityAdsShowCompletionState state) {
                if (interstitialAdListener == null) return;

                // Any completion state, whether the ad was completed or skipped, is reported as
                // the ad being hidden.
                interstitialAdListener.onInterstitialAdHidden();
            }

            @Override
            public void onUnityAdsShowFailure(final String placementId, final UnityAds.UnityAdsShowError unityAdsShowError, final String message) {
                if (interstitialAdListener == null) return;

                MaxAdapterError adapterError = toMaxError(unityAdsShowError, message);
                interstitialAdListener.onInterstitialAdDisplayFailed(adapterError);
            }

            @Override
            public void onUnityAdsShowStart(final String placementId) {
                if (interstitialAdListener == null) return;

                // No ad object is available from Unity, so the displayed callback receives null.
                interstitialAdListener.onInterstitialAdDisplayed(null);
            }
        });
    }

    @Override
    public void showRewardedAd(final String placementId) {
        if (rewardedAdListener == null) return;

        if (!UnityAds.isInitialized()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowClick(final String placementId) {
                if (rewardedAdListener == null) return;

                rewardedAdListener.onRewardedAdClicked();
            }

            @Override
            public void onUnityAdsShowComplete(final String placementId, final UnityAds.UnityAdsShowCompletionState state) {
                if (rewardedAdListener == null) return;

                // The reward should be granted upon COMPLETED state.
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    rewardedAdListener.onUserRewarded();
                }

                rewardedAdListener.onRewardedAdHidden();
            }

            @Override
            public void onUnityAdsShowFailure(final String placementId, final UnityAds.UnityAdsShowError unityAdsShowError, final String message) {
                if (rewardedAdListener == null) return;

                MaxAdapterError adapterError = toMaxError(unityAdsShowError, message);
                rewardedAdListener.onRewardedAdDisplayFailed(adapterError);
            }

            @Override
            public void onUnityAdsShowStart(final String placementId) {
                if (rewardedAdListener == null) return;

                rewardedAdListener.onRewardedAdDisplayed(null);
            }
        });
    }

    /**
     * Starts the SDK once per process; later calls return at the first check, so privacy and
     * mediation metadata are only written on the first successful attempt.
     */
    public static void initialize(final Activity activity) {
        try {
            if (UnityAds.isInitialized()) return;

            final AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null) return;

            final String unityAppId = appIdConfig.getUnityAppId();

            // A missing or empty app id is counted in tracking and initialization is skipped,
            // which leaves every later load method returning false.
            if (unityAppId == null || unityAppId.isEmpty()) {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "unity", "no_app_id", "", "", "", "", "");
                return;
            }

            final Context context = getContext(activity);

            updateUserPrivacySettings(context);

            // Identifies the mediation layer to Unity by name, AppLovin SDK version and this
            // adapter's version; it is committed before initialize so the SDK can read it at
            // start.
            MediationMetaData mediationMetaData = new MediationMetaData(context);
            mediationMetaData.setName("MAX");
            mediationMetaData.setVersion(AppLovinSdk.VERSION);
            mediationMetaData.set("adapter_version", getAdapterVersion());
            mediationMetaData.commit();

            // Test mode is off; initialization runs asynchronously, so a load issued before
            // completion still fails the isInitialized check.
            UnityAds.initialize(context, unityAppId, false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback",
                            "unity", "success", "", "");
                }

                @Override
                public void onInitializationFailed(final UnityAds.UnityAdsInitializationError unityAdsInitializationError, final String message) {
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback",
                            "unity", "fail", "", "");
                }
            });
        } catch (Exception e) {
            // Any exception during setup is logged and swallowed, so callers get no signal that
            // initialization failed.
            Analytics.logException(e);
        }
    }

    /**
     * An inner class so its callbacks can read the manager's listener, request id, timestamps and
     * stored view directly.
     */
    private class BannerAdListener implements com.unity3d.services.banners.BannerView.IListener {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            try {
                if (bannerAdListener == null) {
                    return;
                }

                setLoadSuccessTime();
                // The listener is told about the load before the view is stored, so a
                // getBannerView call made inside that notification still returns the previous
                // value, which is null on a first load.
                bannerAdListener.onAdViewAdLoaded(bannerAdView.getPlacementId(), requestId, getLoadRequestTime());

                // Storing the view Unity passes back lets getBannerView hand the loaded banner to
                // the caller for display.
                loadedBannerAdView = bannerAdView;
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            try {
                if (bannerAdListener == null) {
                    return;
                }

                // Unlike the fullscreen paths, banner failures pass a mapped MAX error built from
                // Unity's error info.
                bannerAdListener.onAdViewAdLoadFailed(bannerAdView.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(errorInfo));
            } catch (Exception er){
                Analytics.logException(new Exception("mediation log: max: customAdapter: External banner: unity: banner onBannerFailedToLoad: error: " + er));
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            // Click and shown callbacks have no try block, so an exception thrown by the listener
            // here is not caught in this class.
            if (bannerAdListener == null) {
                return;
            }

            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onBannerShown(BannerView bannerAdView) {

            if (bannerAdListener == null) {
                return;
            }

            // Called by Unity whenever the banner is shown; each such call is forwarded as a
            // display.
            bannerAdListener.onAdViewAdDisplayed();
        }
    }
}
