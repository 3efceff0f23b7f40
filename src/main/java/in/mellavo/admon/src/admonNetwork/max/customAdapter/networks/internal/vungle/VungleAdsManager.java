/*
 * Bridges the Vungle SDK into the MAX custom-adapter layer for banner, interstitial and rewarded
 * ads. initialize() starts the Vungle SDK once, using an app id read from CustomAdapterController
 * and tracking the outcome. Each format then follows the same order: a PS listener is set, the ad
 * is loaded against a Vungle placement resolved from the MAX third-party placement id, and, for
 * interstitial and rewarded ads, shown. Vungle callbacks arrive on private inner listener classes
 * that read the outer fields and forward events to the current PS listener. Failures are
 * translated into MaxAdapterError values.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.vungle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterRewardedAdListener;
import in.mellavo.common.Track;

/**
 * Keeps one live ad object and one PS listener per format. The inner Vungle listeners read these
 * fields when each callback fires rather than holding their own copies, so clearing a field
 * through a destroy method silences every later callback for that format.
 */
public class VungleAdsManager {
    /**
     * Set by loadAdViewAd and read back in VungleBannerAdListener.onAdLoaded to obtain the banner
     * view; it is null until a load starts and again after destroyBanner.
     */
    private BannerAd bannerAd;
    /**
     * Supplied through setBannerAdListener; while it is null, loadAdViewAd returns without
     * reporting anything and banner callbacks are dropped.
     */
    private PSCustomAdapterBannerAdListener bannerAdListener;
    private InterstitialAd interstitialAd;
    private PSCustomAdapterInterstitialAdListener interstitialAdListener;
    /**
     * Checked by showRewardedAd before playing; only a non-null ad whose canPlayAd() is true is
     * played.
     */
    private RewardedAd rewardedAd;
    private PSCustomAdapterRewardedAdListener rewardedAdListener;

    /**
     * Returns null for a null activity. Every public caller checks the activity first, so the
     * Vungle constructors and init always receive the application context rather than the activity
     * itself.
     */
    private Context getContext(@Nullable Activity activity) {
        return activity != null ? activity.getApplicationContext() : null;
    }

    /**
     * Chooses a MAX error category from the Vungle error code and keeps the original Vungle code
     * and message alongside it, so callers see both the MAX category and the network detail.
     */
    private MaxAdapterError toMaxError(final VungleError error) {
        final int errorCode = error.getCode();
        MaxErrorImpl adapterError;

        // Maps Vungle error codes to MAX adapter errors
        switch (errorCode) {
            // Several Vungle codes can share one MAX category. For example, a Vungle error with
            // code 10003 and code 2 both become INVALID_CONFIGURATION.
            case 2, 10003, 10013, 10019, 10028, 10034, 10035 -> adapterError = MaxAdapterError.INVALID_CONFIGURATION;
            case 3, 6 -> adapterError = MaxAdapterError.NOT_INITIALIZED;
            case 113, 130, 3001, 10010, 10040, 10041 -> adapterError = MaxAdapterError.INTERNAL_ERROR;
            case 10011, 10020, 10024, 10033, 10038 -> adapterError = MaxAdapterError.NO_CONNECTION;
            case 304 -> adapterError = MaxAdapterError.AD_EXPIRED;
            case 10001 -> adapterError = MaxAdapterError.NO_FILL;
            case 10014 -> adapterError = MaxAdapterError.SERVER_ERROR;
            case 10015, 10042 -> adapterError = MaxAdapterError.INVALID_LOAD_STATE;
            case 10031, 10032 -> adapterError = MaxAdapterError.WEBVIEW_ERROR;
            case 10047 -> adapterError = MaxAdapterError.TIMEOUT;
            // Any Vungle code not listed above, including a code Vungle adds later, is reported as
            // UNSPECIFIED instead of failing.
            default -> adapterError = MaxAdapterError.UNSPECIFIED;
        }

        // The MAX code and message come from the chosen category and the third-party fields carry
        // Vungle's own values. For example, Vungle code 304 produces AD_EXPIRED's code and message
        // with 304 and Vungle's localized message attached.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), errorCode, error.getLocalizedMessage());
    }

    /**
     * Copies the privacy flags from MAX into VunglePrivacySettings. Each flag is applied only when
     * MAX supplies a value, so a null flag leaves whatever Vungle already holds. This runs before
     * init and again before every load, so the latest MAX values are in place before each request.
     */
    private void updateUserPrivacySettings(MaxAdapterParameters parameters) {
        Boolean hasConsent = parameters.hasUserConsent();
        if (hasConsent != null) {
            VunglePrivacySettings.setGDPRStatus(hasConsent, "");
        }

        Boolean flag =parameters.isDoNotSell();
        if ( flag !=null)
        {
            // MAX reports "do not sell" while Vungle's CCPA status takes the opposite sense, so
            // the flag is inverted. A user with isDoNotSell() true is passed to Vungle as false.
            VunglePrivacySettings.setCCPAStatus(!flag);
        }

        Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
        if (isAgeRestrictedUser != null) {
            // The age-restricted flag is passed through unchanged as the COPPA status.
            VunglePrivacySettings.setCOPPAStatus(isAgeRestrictedUser);
        }
    }

    /**
     * Clears the PS listener first, so any callback already on its way is dropped by the null
     * checks in VungleBannerAdListener. The banner is then detached from its listener, finished
     * and released. It is also called from the banner callbacks whenever the PS listener returns
     * false.
     */
    public void destroyBanner() {
        bannerAdListener = null;

        if (bannerAd != null) {
            // The adapter listener is removed before finishAd, so events raised while the banner
            // is torn down are not delivered.
            bannerAd.setAdListener(null);
            bannerAd.finishAd();
            bannerAd = null;
        }
    }

    /**
     * Clears the PS listener and detaches and drops the interstitial. After this,
     * showInterstitialAd reports AD_DISPLAY_FAILED until a new load completes.
     */
    public void destroyInterstitial() {
        interstitialAdListener = null;

        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    /**
     * Clears the PS listener and detaches and drops the rewarded ad. The next loadRewardedAd
     * builds a new ad and a new VungleRewardedAdListener.
     */
    public void destroyRewarded() {
        rewardedAdListener = null;

        if (rewardedAd != null) {
            rewardedAd.setAdListener(null);
            rewardedAd = null;
        }
    }

    /**
     * Reported to Vungle as the integration version in initialize through setIntegrationName.
     */
    public String getAdapterVersion() {
        return "7.0.0.0";
    }

    /**
     * Starts the Vungle SDK at most once per process. It returns without any callback for a null
     * activity, when Vungle is already initialized, or when no app id config exists. The result
     * arrives later on the InitializationListener, so load calls made before success fail with
     * NOT_INITIALIZED.
     */
    public void initialize(final Activity activity, final MaxAdapterInitializationParameters parameters) {
        if (activity == null) return;

        // Vungle reports itself initialized after a successful init, so repeated calls from MAX
        // leave the running SDK untouched.
        if (VungleAds.isInitialized()) return;

        final AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
        if (appIdConfig == null) return;

        String appId = appIdConfig.getVungleAppId();
        // An empty or missing Vungle app id is counted through Track so the gap in configuration
        // shows up, and init is skipped.
        if (appId == null || appId.equals("")) {
            Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "vungle", "no_app_id", "", "", "", "", "");
            return;
        }

        // Privacy flags are applied before init so Vungle has them from the start. The integration
        // name is also set first, so it is reported from init onward.
        updateUserPrivacySettings(parameters);
        VungleAds.setIntegrationName(VungleAds.WrapperFramework.max, getAdapterVersion());
        // Both outcomes only send a tracking event. Nothing here notifies MAX or retries, so a
        // failed init shows up later as NOT_INITIALIZED on loads.
        VungleAds.init(getContext(activity), appId, new InitializationListener() {
            @Override
            public void onSuccess() {
                new StringBuilder().append("mediation log: max: customAdapter: vungle: init success: ").append(VungleAds.isInitialized());
                CustomAdapterController.sendCustomAdapterTracking("", "init_callback", "vungle", "success", "", "");
            }

            @Override
            public void onError(@NonNull VungleError error) {
                new StringBuilder().append("mediation log: max: customAdapter: vungle: init fail: ").append(error.getErrorMessage());
                CustomAdapterController.sendCustomAdapterTracking("", "init_callback", "vungle", "fail", "", "");
            }
        });
    }

    /**
     * Loads a banner: it checks the listener, SDK state and activity, then resolves the Vungle
     * placement, sizes the banner and starts the load. Each failure before the load is reported
     * once through onAdViewAdLoadFailed and stops. Success or failure of the load itself arrives
     * on VungleBannerAdListener.
     */
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity) {
        // With no PS listener nothing can be told of the outcome, so the call does nothing.
        // setBannerAdListener must come first.
        if (bannerAdListener == null) return;

        if (!VungleAds.isInitialized()) {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }

        if (activity == null) {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: loading banner ad for psId: ").append(parameters.getThirdPartyAdPlacementId());
        final String networkName = "vungle";
        // Maps the MAX third-party placement id to the Vungle placement configured for banners. A
        // missing record or an empty placement id counts as a configuration error.
        final PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFBannerPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), networkName);
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals("")) {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: loading banner ad for placement: ").append(placementInfo.getPlacementId());
        updateUserPrivacySettings(parameters);

        // Only the LEADER format selects the leaderboard size. Every other format, including MREC
        // or a null format, loads a standard banner.
        BannerAdSize bannerAdSize = BannerAdSize.BANNER;
        if (adFormat == MaxAdFormat.LEADER) {
            bannerAdSize = BannerAdSize.BANNER_LEADERBOARD;
        }
        // The new ad is stored in the field before load, because onAdLoaded reads bannerAd to
        // obtain the banner view.
        bannerAd = new BannerAd(getContext(activity), placementInfo.getPlacementId(), bannerAdSize);
        bannerAd.setAdListener(new VungleBannerAdListener());
        bannerAd.load(null);
    }

    /**
     * Same order as the banner load, but it resolves an interstitial placement. Load success or
     * failure is reported later through VungleInterstitialAdListener.
     */
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity) {
        if (interstitialAdListener == null) return;

        if (!VungleAds.isInitialized()) {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }

        if (activity == null) {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: loading interstitial ad for psId: ").append(parameters.getThirdPartyAdPlacementId());
        final String networkName = "vungle";
        // Placement lookup uses the interstitial table. An absent record, a null id or an empty id
        // all fail with INVALID_CONFIGURATION before any Vungle object is created.
        final PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), networkName);
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals("")) {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: loading interstitial ad for placement: ").append(placementInfo.getPlacementId());
        updateUserPrivacySettings(parameters);

        // A default AdConfig is used, so no per-ad options are set.
        interstitialAd = new InterstitialAd(getContext(activity), placementInfo.getPlacementId(), new AdConfig());
        interstitialAd.setAdListener(new VungleInterstitialAdListener());
        interstitialAd.load(null);
    }

    /**
     * Same order as the interstitial load, using the video placement table. A fresh
     * VungleRewardedAdListener is attached each time, so the reward flag starts false for every
     * loaded ad.
     */
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity) {
        if (rewardedAdListener == null) return;

        if (!VungleAds.isInitialized()) {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }

        if (activity == null) {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: loading rewarded ad for psId: ").append(parameters.getThirdPartyAdPlacementId());
        final String networkName = "vungle";
        // Rewarded placements come from the video lookup, not the interstitial one. An absent or
        // empty id fails with INVALID_CONFIGURATION.
        final PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFVideoPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), networkName);
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals("")) {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: loading rewarded ad for placement: ").append(placementInfo.getPlacementId());
        updateUserPrivacySettings(parameters);

        rewardedAd = new RewardedAd(getContext(activity), placementInfo.getPlacementId(), new AdConfig());
        // Because the listener is created per load, a reward earned by an earlier ad cannot carry
        // into this one.
        rewardedAd.setAdListener(new VungleRewardedAdListener());
        rewardedAd.load(null);
    }

    /**
     * Must be called before loadAdViewAd. Otherwise the load returns silently and banner callbacks
     * are dropped.
     */
    public void setBannerAdListener(PSCustomAdapterBannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    /**
     * Must be called before loadInterstitialAd and showInterstitialAd, which both return without
     * effect while this is null.
     */
    public void setInterstitialAdListener(PSCustomAdapterInterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    /**
     * Must be called before loadRewardedAd and showRewardedAd, which both return without effect
     * while this is null.
     */
    public void setRewardedAdListener(PSCustomAdapterRewardedAdListener rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
    }

    /**
     * Plays the loaded interstitial on the given activity. The placement id argument is only used
     * in the log text; the ad played is whatever loadInterstitialAd stored. Each failed check is
     * reported once through onInterstitialAdDisplayFailed.
     */
    public void showInterstitialAd(Activity activity, String ifPlacementId) {
        if (interstitialAdListener == null) return;

        if (!VungleAds.isInitialized()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: showing interstitial ad for placement: ").append(ifPlacementId);
        // canPlayAd() guards against playing an ad that has not finished loading or can no longer
        // play. Those cases, and a null ad after destroyInterstitial, give AD_DISPLAY_FAILED.
        if (interstitialAd != null && interstitialAd.canPlayAd()) {
            interstitialAd.play(activity);
        } else {
            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial ad not ready to show for placement: ").append(ifPlacementId);
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Plays the loaded rewarded ad with the same checks and failure reports as showInterstitialAd.
     * The reward itself is granted later, in VungleRewardedAdListener.onAdEnd.
     */
    public void showRewardedAd(Activity activity, String ifPlacementId) {
        if (rewardedAdListener == null) return;

        if (!VungleAds.isInitialized()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: showing rewarded ad for placement: ").append(ifPlacementId);
        // A rewarded ad that is null or not playable is reported as AD_DISPLAY_FAILED instead of
        // being played.
        if (rewardedAd != null && rewardedAd.canPlayAd()) {
            rewardedAd.play(activity);
        } else {
            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded ad not ready to show for placement: ").append(ifPlacementId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Translates Vungle interstitial events into PS listener calls. Every callback first checks
     * the outer interstitialAdListener, so events after destroyInterstitial are ignored.
     */
    private class VungleInterstitialAdListener implements InterstitialAdListener {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdClicked: interstitialAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdClicked: ").append(baseAd.getPlacementId());
            interstitialAdListener.onInterstitialAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdEnd: interstitialAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdEnd: ").append(baseAd.getPlacementId());
            // The end of the ad is reported to MAX as the interstitial being hidden.
            interstitialAdListener.onInterstitialAdHidden();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError error) {
            if (interstitialAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdFailedToLoad: interstitialAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdFailedToLoad: ").append(baseAd.getPlacementId()).append(" ").append(error.getErrorMessage());
            // The Vungle error is mapped through toMaxError. When the PS listener returns false,
            // the interstitial and its listener are released.
            if (!interstitialAdListener.onInterstitialAdLoadFailed(toMaxError(error), false)) {
                destroyInterstitial();
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError error) {
            if (interstitialAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdFailedToPlay: interstitialAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdFailedToPlay: ").append(baseAd.getPlacementId());
            // Play failures are forwarded as display failures with the mapped error. The ad is not
            // released here.
            interstitialAdListener.onInterstitialAdDisplayFailed(toMaxError(error));
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdImpression: interstitialAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdImpression: ").append(baseAd.getPlacementId());
            // Vungle's impression event is what MAX receives as "displayed", not onAdStart.
            interstitialAdListener.onInterstitialAdDisplayed();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdLeftApplication: interstitialAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            // Leaving the app is not forwarded; only the null check runs.
            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdLeftApplication: ").append(baseAd.getPlacementId());
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdLoaded: interstitialAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdLoaded: ").append(baseAd.getPlacementId());
            // The creative id is passed in an extra Bundle only when Vungle supplies a non-empty
            // one. Otherwise the overload without extras is used. In both paths a false return
            // releases the interstitial.
            if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                final Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", baseAd.getCreativeId());
                if (!interstitialAdListener.onInterstitialAdLoaded("vungle", baseAd.getPlacementId(), extraInfo)) {
                    destroyInterstitial();
                }
            } else if (!interstitialAdListener.onInterstitialAdLoaded("vungle", baseAd.getPlacementId())) {
                destroyInterstitial();
            }
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdStart: interstitialAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            // Start is not forwarded; the displayed signal comes from onAdImpression.
            new StringBuilder().append("mediation log: max: customAdapter: interstitial: vungle: interstitial onAdStart: ").append(baseAd.getPlacementId());
        }
    }

    /**
     * Translates Vungle banner events into PS listener calls, reading the outer bannerAdListener
     * and bannerAd on every callback so destroyBanner silences them.
     */
    private class VungleBannerAdListener implements BannerAdListener {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdClicked: bannerAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdClicked: ").append(baseAd.getPlacementId());
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdStart: bannerAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            // The end of the banner is reported as the ad view being hidden.
            bannerAdListener.onAdViewAdHidden();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError error) {
            if (bannerAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdFailedToLoad: bannerAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdFailedToLoad: ").append(baseAd.getPlacementId()).append(" ").append(error.getErrorMessage());
            // When the PS listener returns false after a load failure, the banner is finished and
            // released.
            if (!bannerAdListener.onAdViewAdLoadFailed(toMaxError(error), false)) {
                destroyBanner();
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError error) {
            if (bannerAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdFailedToPlay: bannerAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdFailedToPlay: ").append(baseAd.getPlacementId());
            // Play failures go to MAX as display failures with the mapped error and leave the
            // banner in place.
            bannerAdListener.onAdViewAdDisplayFailed(toMaxError(error));
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdImpression: bannerAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdImpression: ").append(baseAd.getPlacementId());
            // The impression is what MAX receives as the ad view being displayed.
            bannerAdListener.onAdViewAdDisplayed();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdLeftApplication: bannerAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            // Leaving the app is not forwarded to MAX.
            new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdLeftApplication: ").append(baseAd.getPlacementId());
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdLoaded: bannerAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdLoaded: ").append(baseAd.getPlacementId());
            // A load success is trusted only if the stored banner still exists and has a view.
            // Otherwise it is reported as INVALID_LOAD_STATE, because MAX needs a view to show.
            if (bannerAd == null || bannerAd.getBannerView() == null) {
                if (!bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE, false)) {
                    destroyBanner();
                }
                return;
            }

            final RelativeLayout bannerView = bannerAd.getBannerView();
            // Centres the Vungle content inside the returned layout both ways, so a container
            // larger than the ad does not pin it to a corner.
            bannerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            boolean success;
            // As with the full-screen formats, the creative id travels in a one-entry Bundle only
            // when non-empty. A false return from either overload releases the banner.
            if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                final Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", baseAd.getCreativeId());
                success = bannerAdListener.onAdViewAdLoaded("vungle", baseAd.getPlacementId(), bannerView, extraInfo);
            } else {
                success = bannerAdListener.onAdViewAdLoaded("vungle", baseAd.getPlacementId(), bannerView);
            }
            if (!success) {
                destroyBanner();
            }
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdStart: bannerAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            // Start is not forwarded; display is signalled from onAdImpression.
            new StringBuilder().append("mediation log: max: customAdapter: banner: vungle: banner onAdStart: ").append(baseAd.getPlacementId());
        }
    }

    /**
     * Translates Vungle rewarded events into PS listener calls. It also holds the reward state for
     * the single ad it was attached to.
     */
    private class VungleRewardedAdListener implements RewardedAdListener {
        /**
         * Set by onAdRewarded and read in onAdEnd. It is never cleared, which is sound because
         * each load makes a new listener instance.
         */
        private boolean hasGrantedReward;

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdClicked: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdClicked: ").append(baseAd.getPlacementId());
            rewardedAdListener.onRewardedAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdEnd: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdEnd: ").append(baseAd.getPlacementId());

            // The reward is delivered at the end of the ad, before the hidden event, so MAX learns
            // of the reward before the ad closes. If onAdRewarded never fired, only the hidden
            // event is sent.
            if (hasGrantedReward) {
                rewardedAdListener.onUserRewarded(MaxRewardImpl.createDefault());
            }

            rewardedAdListener.onRewardedAdHidden();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError error) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdFailedToLoad: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdFailedToLoad: ").append(baseAd.getPlacementId()).append(" ").append(error.getErrorMessage());
            // Load failures go through toMaxError; a false return from the PS listener releases
            // the rewarded ad and its listener.
            if (!rewardedAdListener.onRewardedAdLoadFailed(toMaxError(error), false)) {
                destroyRewarded();
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError error) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdFailedToPlay: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdFailedToPlay: ").append(baseAd.getPlacementId());
            // Play failures become display failures with the mapped error, without releasing the
            // ad.
            rewardedAdListener.onRewardedAdDisplayFailed(toMaxError(error));
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdImpression: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdImpression: ").append(baseAd.getPlacementId());
            // The impression is what MAX receives as the rewarded ad being displayed.
            rewardedAdListener.onRewardedAdDisplayed();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdLeftApplication: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            // Leaving the app is not forwarded to MAX.
            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdLeftApplication: ").append(baseAd.getPlacementId());
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdLoaded: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdLoaded: ").append(baseAd.getPlacementId());
            // Passes the creative id in a Bundle when Vungle supplies a non-empty one, and
            // otherwise uses the plain overload. A false return releases the rewarded ad.
            if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                final Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", baseAd.getCreativeId());
                if (!rewardedAdListener.onRewardedAdLoaded("vungle", baseAd.getPlacementId(), extraInfo)) {
                    destroyRewarded();
                }
            } else if (!rewardedAdListener.onRewardedAdLoaded("vungle", baseAd.getPlacementId())) {
                destroyRewarded();
            }
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdRewarded: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdRewarded: ").append(baseAd.getPlacementId());
            // Only records the reward. The MAX reward is sent from onAdEnd, so a reward followed
            // by an end gives one onUserRewarded and then onRewardedAdHidden.
            hasGrantedReward = true;
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdStart: rewardedAdListener is null, not proceeding: ").append(baseAd.getPlacementId());
                return;
            }

            // Start is not forwarded; display is signalled from onAdImpression.
            new StringBuilder().append("mediation log: max: customAdapter: rewarded: vungle: rewarded onAdStart: ").append(baseAd.getPlacementId());
        }
    }
}
