/*
 * Connects InMobi banner, interstitial and rewarded ads to the custom adapter's PS listener
 * callbacks. Each load method first needs a registered listener and an initialized InMobi SDK. It
 * then looks up the InMobi placement id through CustomAdapterController, builds the InMobi ad with
 * extras and consent, and starts the load. The inner listener classes turn InMobi events into PS
 * listener calls, and they drop the ad when the PS listener returns false from a load callback.
 * Callers are expected to run initialize, then the listener setter, then load, then show.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.inMobi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.compliance.InMobiPrivacyCompliance;
import com.inmobi.sdk.InMobiSdk;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterRewardedAdListener;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one ad object and one PS listener per format; each load replaces the previous ad object of
 * its format.
 */
public class InMobiAdsManager {

    /**
     * Rewarded ads reuse the InMobiInterstitial class; their events are told apart by being wired
     * to RewardedAdListener instead of InterstitialAdListener.
     */
    private InMobiInterstitial rewardedAd;
    private InMobiInterstitial interstitialAd;
    private InMobiBanner bannerAd;

    /**
     * A null listener means the format is inactive: every load, show and callback below returns
     * early when its listener is null, so clearing one silences any later callbacks for that
     * format.
     */
    private PSCustomAdapterBannerAdListener bannerAdListener;
    private PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private PSCustomAdapterRewardedAdListener rewardedAdListener;

    /**
     * Clears the listener before tearing down the view, so BannerAdListener callbacks that come
     * afterwards return early. A second call does nothing because bannerAd is already null.
     */
    public void destroyBanner()
    {
        bannerAdListener = null;
        if ( bannerAd != null )
        {
            bannerAd.destroy();
            bannerAd = null;
        }
    }
    /**
     * The interstitial has no destroy call here; the reference is just dropped. With the listener
     * cleared, a later showInterstitialAd returns without reporting anything.
     */
    public void destroyInterstitial()
    {
        interstitialAdListener = null;
        interstitialAd = null;
    }
    public void destroyRewarded()
    {
        rewardedAdListener = null;
        rewardedAd = null;
    }

    /**
     * Does nothing if InMobi is already initialized or if no app id config exists. Init runs
     * asynchronously, and its outcome is only tracked, never reported to a listener, so a load
     * made before the callback fires fails with NOT_INITIALIZED.
     */
    public void initialize(Activity activity, MaxAdapterInitializationParameters parameters)
    {
        if (InMobiSdk.isSDKInitialized()) return ;
        AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
        if ( appIdConfig == null ) return;
        String appId = appIdConfig.getInMobiAppId();
        // A null or empty app id never reaches InMobiSdk.init; it only bumps a tracking counter,
        // so every later load reports NOT_INITIALIZED.
        if (appId == null || appId.equals("")) {
            Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "inmobi", "no_app_id", "", "", "", "", "");
        } else {
            // The init call is posted to the activity's UI thread, so this method returns before
            // InMobi starts initializing.
            activity.runOnUiThread(() -> {
                InMobiSdk.init(activity, appId, getConsentObject(parameters), error ->
                {
                    if (error == null) {
                        CustomAdapterController.sendCustomAdapterTracking("", "init_callback", "inmobi", "success", "", "");
                    } else {
                        CustomAdapterController.sendCustomAdapterTracking("", "init_callback", "inmobi", "fail", "", "");
                    }
                });
            });
        }
    }

    /**
     * Gives no feedback at all if no banner listener is set, so setBannerAdListener has to come
     * first. Success or failure after load() arrives through BannerAdListener.
     */
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, Activity activity) {
        if ( bannerAdListener == null ) return;
        if ( !InMobiSdk.isSDKInitialized() ) {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return ;
        }
        // The MAX third-party placement id is mapped to an InMobi banner placement for the
        // "inmobi" network; a missing mapping or an empty id is reported as INVALID_CONFIGURATION.
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFBannerPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(),"inmobi");
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals("")) {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
        } else {
            // The configured placement id must be a decimal number that fits in a long, otherwise
            // Long.parseLong throws here.
            bannerAd = new InMobiBanner(activity, Long.parseLong(placementInfo.getPlacementId()));
            bannerAd.setExtras(getExtras(parameters));
            bannerAd.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
            // With auto refresh off, the banner content changes only when this method is called
            // again.
            bannerAd.setEnableAutoRefresh(false);
            bannerAd.setListener(new BannerAdListener());
            // Consent is also set SDK-wide, in addition to the extras set on the ad itself.
            InMobiSdk.setPartnerGDPRConsent(getConsentObject(parameters));
            // Screen density is read so the fixed dp sizes below can be turned into pixels for the
            // layout params.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int widthInDp, heightInDp;
            // LEADER gets 728x90 dp and every other format gets 320x50 dp. For example, at density
            // 2.0 these become 1456x180 and 640x100 pixels; at density 1.5, 320x50 becomes 480x75.
            if (adFormat == MaxAdFormat.LEADER) {
                widthInDp = 728;
                heightInDp = 90;
            } else {
                widthInDp = 320;
                heightInDp = 50;
            }
            bannerAd.setLayoutParams(new LinearLayout.LayoutParams(Math.round(widthInDp * displayMetrics.density), Math.round(heightInDp * displayMetrics.density)));
            bannerAd.load();
        }
    }
    /**
     * Follows the same order as the banner load: a listener must already be registered, failures
     * are reported synchronously, and success is reported later through InterstitialAdListener.
     */
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, Activity activity) {
        if ( interstitialAdListener == null ) return;
        if ( !InMobiSdk.isSDKInitialized() ) {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return ;
        }
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(),"inmobi");

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals("")) {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
        } else {
            // The placement id string is passed to the event listener so the load callback can
            // report it back to the PS listener.
            interstitialAd = new InMobiInterstitial(activity, Long.parseLong(placementInfo.getPlacementId()), new InterstitialAdListener(placementInfo.getPlacementId()));
            interstitialAd.setExtras(getExtras(parameters));
            InMobiSdk.setPartnerGDPRConsent(getConsentObject(parameters));
            interstitialAd.load();
        }
    }
    /**
     * Rewarded placements come from the video placement mapping, not the interstitial one.
     */
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, Activity activity) {
        if ( rewardedAdListener == null ) return;
        if ( !InMobiSdk.isSDKInitialized() ) {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return ;
        }
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFVideoPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(),"inmobi");
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals("")) {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
        } else {
            // A new RewardedAdListener is created for each load, so its reward flag starts out
            // false for every new ad.
            rewardedAd = new InMobiInterstitial(activity, Long.parseLong(placementInfo.getPlacementId()), new RewardedAdListener(placementInfo.getPlacementId()));
            rewardedAd.setExtras(getExtras(parameters));
            InMobiSdk.setPartnerGDPRConsent(getConsentObject(parameters));
            rewardedAd.load();
        }
    }

    /**
     * The inner listener classes read these fields when each event fires, not when the ad is
     * created, so replacing a listener mid-load sends pending events to the new one.
     */
    public void setBannerAdListener(PSCustomAdapterBannerAdListener listener)
    {
        bannerAdListener = listener;
    }
    public void setInterstitialAdListener(PSCustomAdapterInterstitialAdListener listener)
    {
        interstitialAdListener = listener;
    }
    public void setRewardedAdListener(PSCustomAdapterRewardedAdListener listener)
    {
        rewardedAdListener = listener;
    }

    /**
     * There are three failure paths: SDK not initialized gives NOT_INITIALIZED, no ad object
     * (never loaded or already dropped) gives INVALID_LOAD_STATE, and an ad that is not ready yet
     * gives AD_DISPLAY_FAILED. A successful show is reported later through onAdImpression.
     */
    public void showInterstitialAd(String placementId) {
        if ( interstitialAdListener == null ) return;
        if ( !InMobiSdk.isSDKInitialized() ) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return ;
        }
        if (interstitialAd != null) {
            if ( interstitialAd.isReady() ) {
                interstitialAd.show();
            } else {
                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } else {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.INVALID_LOAD_STATE);
        }
    }
    /**
     * Mirrors showInterstitialAd for the rewarded slot, with the same three failure outcomes.
     */
    public void showRewardedAd(String placementId) {
        if ( rewardedAdListener == null ) return;
        if ( !InMobiSdk.isSDKInitialized() ) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return ;
        }
        if (rewardedAd != null) {
            if ( rewardedAd.isReady() ) {
                rewardedAd.show();
            } else {
                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } else {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.INVALID_LOAD_STATE);
        }
    }

    /**
     * The consent key is added only when MAX knows the user's consent; when consent is unknown,
     * the returned object is empty. For example, hasUserConsent true yields
     * {"partner_gdpr_consent_available":true}.
     */
    @NonNull
    private JSONObject getConsentObject(@NonNull final MaxAdapterParameters parameters) {
        final JSONObject consentObject = new JSONObject();
        try {
            final Boolean hasUserConsent = parameters.hasUserConsent();
            if (hasUserConsent != null) {
                consentObject.put("partner_gdpr_consent_available", hasUserConsent);
            }
        } catch (JSONException jsonException) {
            // consent is optional; an empty object is passed on failure
        }

        return consentObject;
    }

    /**
     * Builds the per-ad extras: "tp" is always "c_applovincustom", "tp-ver" is the AppLovin SDK
     * version, and "coppa" is added only when age restriction is known. For example,
     * age-restricted true gives three entries with coppa "1", and null gives two entries.
     */
    @NonNull
    private Map<String, String> getExtras(@NonNull final MaxAdapterParameters parameters) {
        final Map<String, String> extras = new HashMap<>(3);

        extras.put("tp", "c_" + "applovincustom");
        extras.put("tp-ver", AppLovinSdk.VERSION);

        final Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
        if (isAgeRestrictedUser != null) {
            extras.put("coppa", isAgeRestrictedUser ? "1" : "0");
        }

        // Do-not-sell is not put in the map. It is applied SDK-wide through
        // InMobiPrivacyCompliance as a side effect of building the extras, and only when the flag
        // is known.
        final Boolean isDoNotSell = parameters.isDoNotSell();
        if (isDoNotSell != null) {
            InMobiPrivacyCompliance.setDoNotSell(isDoNotSell);
        }

        return extras;
    }
    /**
     * Forwards interstitial events for one load. Its placementId is the configured InMobi id
     * string captured when the ad was created.
     */
    private class InterstitialAdListener extends InterstitialAdEventListener {
        final String placementId;
        private InterstitialAdListener(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onAdLoadSucceeded(@NonNull final InMobiInterstitial ad, @NonNull final AdMetaInfo info) {
            if ( interstitialAdListener == null ) return;
            boolean loaded;
            // The creative id is passed in a Bundle only when it is non-empty; otherwise the
            // overload without extras is used.
            if ( !TextUtils.isEmpty(info.getCreativeID()) ) {
                Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", info.getCreativeID());
                loaded = interstitialAdListener.onInterstitialAdLoaded("inmobi", placementId, extraInfo);
            } else {
                loaded = interstitialAdListener.onInterstitialAdLoaded("inmobi", placementId);
            }
            // A false return from the PS listener means the load was not accepted, so the ad and
            // listener are dropped and later events are ignored.
            if ( !loaded ) destroyInterstitial();

        }

        @Override
        public void onAdLoadFailed(@NonNull final InMobiInterstitial ad, @NonNull final InMobiAdRequestStatus status) {
            if ( interstitialAdListener == null ) return;
            final MaxAdapterError adapterError = toMaxError(status);

            // The failure is reported with the mapped MAX error; a false return drops the
            // interstitial the same way a rejected load does.
            if ( !interstitialAdListener.onInterstitialAdLoadFailed(adapterError, false) ) destroyInterstitial();
        }

        @Override
        public void onAdImpression(@NonNull final InMobiInterstitial ad) {
            if ( interstitialAdListener == null ) return;
            interstitialAdListener.onInterstitialAdDisplayed();
        }

        @Override
        public void onAdDisplayFailed(@NonNull final InMobiInterstitial ad) {
            if ( interstitialAdListener == null ) return;
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
        }

        @Override
        public void onAdClicked(@NonNull final InMobiInterstitial ad, final Map<Object, Object> params) {
            if ( interstitialAdListener == null ) return;
            interstitialAdListener.onInterstitialAdClicked();
        }

        @Override
        public void onAdDismissed(@NonNull final InMobiInterstitial ad) {
            // Dismissal maps to hidden; no completion or reward events exist for plain
            // interstitials.
            if ( interstitialAdListener == null ) return;
            interstitialAdListener.onInterstitialAdHidden();
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            // The display event is deliberately not forwarded, since the impression callback above
            // already reports the display.
            if ( interstitialAdListener == null ) return;
        }
    }

    /**
     * shouldGrantReward records whether InMobi unlocked a reward during this ad and is checked
     * only when the ad is dismissed.
     */
    private class RewardedAdListener extends InterstitialAdEventListener {
        boolean shouldGrantReward = false;
        final String placementId;

        RewardedAdListener(String pid) {
            placementId = pid;
        }

        @Override
        public void onAdLoadSucceeded(@NonNull final InMobiInterstitial ad, @NonNull final AdMetaInfo info) {
            if ( rewardedAdListener == null ) return;

            final String creativeId = info.getCreativeID();
            boolean loaded;
            if ( !TextUtils.isEmpty(creativeId) ) {
                final Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", creativeId);
                loaded = rewardedAdListener.onRewardedAdLoaded("inmobi", placementId, extraInfo);
            } else {
                loaded = rewardedAdListener.onRewardedAdLoaded("inmobi", placementId);
            }

            // Same rejection handling as the interstitial: a false return drops the rewarded ad
            // and listener.
            if ( !loaded ) destroyRewarded();
        }

        @Override
        public void onAdLoadFailed(@NonNull final InMobiInterstitial inMobiInterstitial, @NonNull final InMobiAdRequestStatus inMobiAdRequestStatus) {
            if ( rewardedAdListener == null ) return;
            final MaxAdapterError adapterError = toMaxError(inMobiAdRequestStatus);

            if ( !rewardedAdListener.onRewardedAdLoadFailed(adapterError, false) ) destroyRewarded();
        }

        @Override
        public void onAdImpression(@NonNull final InMobiInterstitial inMobiInterstitial) {
            if ( rewardedAdListener == null ) return;
            // For rewarded ads the impression reports displayed, while onAdDisplayed below reports
            // video started.
            rewardedAdListener.onRewardedAdDisplayed();
        }

        @Override
        public void onAdDisplayFailed(@NonNull final InMobiInterstitial inMobiInterstitial) {
            if ( rewardedAdListener == null ) return;
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
        }

        @Override
        public void onAdClicked(@NonNull final InMobiInterstitial inMobiInterstitial, final Map<Object, Object> map) {
            if ( rewardedAdListener == null ) return;
            rewardedAdListener.onRewardedAdClicked();
        }

        @Override
        public void onAdDismissed(@NonNull final InMobiInterstitial inMobiInterstitial) {
            if ( rewardedAdListener == null ) return;

            // Dismissal sends completed, then the reward if one was unlocked, then hidden, in that
            // order. If the user closes before onRewardsUnlocked fires, only completed and hidden
            // are sent.
            rewardedAdListener.onRewardedAdVideoCompleted();

            if ( shouldGrantReward ) {
                // MAX's default reward is granted; the rewards map InMobi supplied is not used.
                rewardedAdListener.onUserRewarded( MaxRewardImpl.createDefault() );
            }

            rewardedAdListener.onRewardedAdHidden();
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial ad, Map<Object, Object> rewards) {
            if ( rewardedAdListener == null ) return;
            // Only sets the flag; the reward itself is delivered on dismissal.
            shouldGrantReward = true;
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            if ( rewardedAdListener == null ) return;
            rewardedAdListener.onRewardedAdVideoStarted();
        }
    }

    /**
     * Both flags let displayed be sent only after both the load success and the impression have
     * arrived, whichever comes first. Impression then load: the load sees the impression flag and
     * reports displayed. Load then impression: the impression sees the load flag and reports
     * displayed.
     */
    private class BannerAdListener extends BannerAdEventListener {

        private boolean onAdLoadSucceededCalled;
        private boolean onAdImpressionCalled;

        @Override
        public void onAdLoadSucceeded(@NonNull final InMobiBanner inMobiBanner, @NonNull final AdMetaInfo info) {
            if ( bannerAdListener == null ) return;
            // The placement id is read back from the banner and turned into its decimal string,
            // unlike the full-screen listeners, which capture it at creation.
            String placementID = String.valueOf(inMobiBanner.getPlacementId());
            boolean loaded;
            if (!TextUtils.isEmpty(info.getCreativeID()))
            {
                Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", info.getCreativeID());
                loaded = bannerAdListener.onAdViewAdLoaded("inmobi", placementID, inMobiBanner, extraInfo);
            } else {
                loaded = bannerAdListener.onAdViewAdLoaded("inmobi", placementID, inMobiBanner);
            }

            // A rejected load destroys the banner and clears its listener; the flag is set only
            // for an accepted load.
            if ( !loaded ) {
                destroyBanner();
            } else {
                // the impression may arrive before the load callback
                if ( onAdImpressionCalled ) {
                    bannerAdListener.onAdViewAdDisplayed();
                }
                onAdLoadSucceededCalled = true;
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull final InMobiBanner inMobiBanner, @NonNull final InMobiAdRequestStatus inMobiAdRequestStatus) {
            if ( bannerAdListener == null ) return;
            final MaxAdapterError adapterError = toMaxError(inMobiAdRequestStatus);

            // A false return from the PS listener destroys the banner.
            if ( !bannerAdListener.onAdViewAdLoadFailed(adapterError, false) ) destroyBanner();
        }

        @Override
        public void onAdImpression(@NonNull final InMobiBanner inMobiBanner) {
            if ( bannerAdListener == null ) return;
            // If the load has not been reported yet, this only sets the flag, and
            // onAdLoadSucceeded sends displayed later.
            if ( onAdLoadSucceededCalled ) {
                bannerAdListener.onAdViewAdDisplayed();
            }

            onAdImpressionCalled = true;
        }

        @Override
        public void onAdClicked(@NonNull final InMobiBanner inMobiBanner, final Map<Object, Object> map) {
            if ( bannerAdListener == null ) return;
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onAdDismissed(@NonNull final InMobiBanner inMobiBanner) {
            if ( bannerAdListener == null ) return;
            // For banners, InMobi's dismissed and displayed events map to MAX collapsed and
            // expanded, not to hidden and shown.
            bannerAdListener.onAdViewAdCollapsed();
        }

        @Override
        public void onAdDisplayed(@NonNull final InMobiBanner inMobiBanner) {
            if ( bannerAdListener == null ) return;
            bannerAdListener.onAdViewAdExpanded();
        }
    }
    /**
     * Maps an InMobi request status onto a MAX error category, then builds a new error that keeps
     * MAX's code and message and adds the InMobi status ordinal and message as the network's own
     * details. For example, NETWORK_UNREACHABLE becomes NO_CONNECTION carrying that status's
     * ordinal.
     */
    private MaxAdapterError toMaxError(@NonNull final InMobiAdRequestStatus status) {
        // Any status code not listed in the switch keeps this UNSPECIFIED default.
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        final InMobiAdRequestStatus.StatusCode statusCode = status.getStatusCode();

        switch (statusCode) {
            case NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case AD_NO_LONGER_AVAILABLE:
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;
            case REQUEST_TIMED_OUT:
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            // These codes describe load or request state on the InMobi side and are all reported
            // as INVALID_LOAD_STATE.
            case AD_ACTIVE:
            case EARLY_REFRESH_REQUEST:
            case REPETITIVE_LOAD:
            case LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING:
            case REQUEST_PENDING:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case NETWORK_UNREACHABLE:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            // Dependency, threading, compliance, response and memory problems are grouped under
            // INTERNAL_ERROR.
            case MISSING_REQUIRED_DEPENDENCIES:
            case INTERNAL_ERROR:
            case GDPR_COMPLIANCE_ENFORCED:
            case GET_SIGNALS_CALLED_WHILE_LOADING:
            case CALLED_FROM_WRONG_THREAD:
            case INVALID_RESPONSE_IN_LOAD:
            case LOW_MEMORY:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case REQUEST_INVALID:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case SERVER_ERROR:
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            case MONETIZATION_DISABLED:
            case CONFIGURATION_ERROR:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
        }

        // The third-party code is the enum's ordinal, so its value depends on where that code sits
        // in InMobi's StatusCode declaration.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), statusCode.ordinal(), status.getMessage());
    }
}
