/*
 * Connects the InMobi SDK to the app's AppLovin MAX custom adapter for banner, interstitial and
 * rewarded ads, with one instance per request id. Each load method checks that its format's PS
 * listener is still set, that the SDK is initialized, and that a non-empty placement id and an
 * activity exist. It then builds an InMobi ad object with the extras and the GDPR consent object
 * and starts the load. The inner listener classes turn InMobi callbacks into calls on that
 * format's PS listener, and the destroy methods set that listener to null, which stops later loads
 * and callbacks. The load request time, load success time and extraInfo are shared by all three
 * formats, so each holds whatever format wrote it last. Loads return false until InMobi reports
 * itself initialized, and the static initialize method starts that initialization on the UI
 * thread.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.inMobi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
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
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one banner, one interstitial and one rewarded InMobi object at a time; each new
 * load of a format replaces that format's field.
 */
public class InMobiAdsManager implements NetworkInterface {

    /**
     * Passed unchanged with every loaded and load-failed result sent to the PS listeners.
     */
    final int requestId;
    /**
     * Volatile because destroyBanner reads and clears it inside a runnable posted to the UI
     * thread, apart from the thread that called destroyBanner.
     */
    private volatile InMobiBanner bannerAd;
    /**
     * Set only when a banner load succeeds, so getBannerView returns null before the first
     * successful banner load.
     */
    InMobiBanner loadedBannerAdView = null;
    private InMobiInterstitial interstitialAd;
    private InMobiInterstitial rewardedAd;
    /**
     * Holds the creative id of the last ad, of any format, that loaded with a non-empty one. It is
     * replaced but never cleared, so a load without a creative id leaves the earlier Bundle in
     * place.
     */
    private Bundle extraInfo = null;

    /**
     * Millisecond timestamps from MediationUtil. A single pair serves all formats, so a load of
     * one format overwrites the times that another format's pending load will read.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;

    /**
     * Changed only through incrementNotShownCount and never reset in this class.
     */
    private int notShowCount = 0;


    /**
     * These start as the shared singletons, and the matching destroy method sets them to null.
     * Nothing in this class assigns them again, so after a destroy that format's load returns
     * false, its show returns silently, and its callbacks return early.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    public InMobiAdsManager(int requestId) {
        this.requestId = requestId;
    }

    // Log messages are built but not written anywhere.
    private static void log(String message) {
    }

    /**
     * Builds InMobi's GDPR object from the controller's consent status. True gives
     * {"partner_gdpr_consent_available": true}, and null (unknown) gives an empty object, which
     * leaves the key out instead of sending false.
     */
    @NonNull
    private static JSONObject getConsentObject() {
        JSONObject consentObject = new JSONObject();

        try {
            Boolean hasUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();
            if (hasUserConsent != null) {
                consentObject.put("partner_gdpr_consent_available", hasUserConsent);
            }
        } catch (JSONException exception) {
            // A JSONException only leaves the key out; the object is still returned, possibly
            // empty.
            log("mediation log: max: customAdapter: external inmobi: failed to create consent JSON object: " + exception);
        }

        return consentObject;
    }

    /**
     * Maps an InMobi status to a MAX error. The MAX code and message come from the matched
     * constant, and InMobi's status code ordinal and message are kept as the third-party code and
     * message. For NO_FILL, the result carries MaxAdapterError.NO_FILL's code plus the ordinal of
     * NO_FILL. Only the banner failure path calls this.
     */
    private MaxAdapterError toMaxError(@NonNull final InMobiAdRequestStatus status) {
        final InMobiAdRequestStatus.StatusCode inMobiErrorCode = status.getStatusCode();
        final MaxAdapterError adapterError;

        switch (inMobiErrorCode) {
            case INTERNAL_ERROR:
            case GDPR_COMPLIANCE_ENFORCED:
            case GET_SIGNALS_CALLED_WHILE_LOADING:
            case CALLED_FROM_WRONG_THREAD:
            case LOW_MEMORY:
            case MISSING_REQUIRED_DEPENDENCIES:
            case INVALID_RESPONSE_IN_LOAD:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case NETWORK_UNREACHABLE:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case REQUEST_TIMED_OUT:
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            case SERVER_ERROR:
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            case REPETITIVE_LOAD:
            case AD_ACTIVE:
            case REQUEST_PENDING:
            case EARLY_REFRESH_REQUEST:
            case LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case AD_NO_LONGER_AVAILABLE:
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;
            case REQUEST_INVALID:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case MONETIZATION_DISABLED:
            case CONFIGURATION_ERROR:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            // Any status not listed above becomes UNSPECIFIED.
            default:
                adapterError = MaxAdapterError.UNSPECIFIED;
                break;
        }

        // ordinal() is the enum constant's position in the SDK's declaration, so the number
        // follows the SDK's enum order.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), inMobiErrorCode.ordinal(), status.getMessage());
    }

    /**
     * With the listener null, any callback still arriving from the dropped interstitial returns
     * early, and loadInterstitialAd returns false from then on.
     */
    @Override
    public void destroyInterstitial() {
        interstitialAd = null;
        interstitialAdListener = null;
    }

    /**
     * Same effect for the rewarded slot: later callbacks, loads and shows of rewarded ads do
     * nothing.
     */
    @Override
    public void destroyRewarded() {
        rewardedAd = null;
        rewardedAdListener = null;
    }

    @Override
    public View getBannerView() {
        return loadedBannerAdView;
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

    @Override
    public int getNotShowCount() {
        return notShowCount;
    }

    @Override
    public void incrementNotShownCount() {
        this.notShowCount++;
    }

    /**
     * Builds the per-request extras InMobi receives: a fixed tp marker and the AppLovin SDK
     * version, plus coppa "1" or "0" only when the age-restricted status is known. The do-not-sell
     * status does not go into the map. It is set globally on InMobiPrivacyCompliance, so each call
     * also updates that SDK-wide setting.
     */
    @NonNull
    private Map<String, String> getExtras() {
        Map<String, String> extras = new HashMap<>(3);

        extras.put("tp", "c_applovincustom");
        extras.put("tp-ver", AppLovinSdk.VERSION);


        final Boolean isAgeRestrictedUser = CustomAdapterController.getInstance().getIsAgeRestrictedUserStatus();
        if (isAgeRestrictedUser != null) {
            extras.put("coppa", isAgeRestrictedUser ? "1" : "0");
        }

        // support for CCPA
        final Boolean isDNT = CustomAdapterController.getInstance().getDoNotSellStatus();
        // Null leaves any earlier do-not-sell setting in place.
        if (isDNT != null) {
            InMobiPrivacyCompliance.setDoNotSell(isDNT);
        }

        return extras;
    }

    /**
     * Returns true once a load has started, not when an ad arrives; the result comes later through
     * BannerAdListener. Each false return is silent, and no failure is sent to bannerAdListener.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo) {

        if (bannerAdListener==null) {
            return false;
        }

        if (!InMobiSdk.isSDKInitialized()) {
            return false;
        }

        // The id must also be a decimal long. Long.parseLong below throws NumberFormatException
        // for anything else, and that exception leaves this method uncaught.
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        log("mediation log: max: customAdapter: external banner: inmobi: loading banner ad for placement: " + placementInfo.getPlacementId());

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        bannerAd = new InMobiBanner(activity, Long.parseLong(placementInfo.getPlacementId()));
        bannerAd.setExtras(getExtras());
        bannerAd.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
        // With auto refresh off, a new creative only comes from another call to this method.
        bannerAd.setEnableAutoRefresh(false);
        // A fresh BannerAdListener for each load means its impression and load-success flags start
        // false for every banner.
        bannerAd.setListener(new BannerAdListener());



        // Consent is set SDK-wide right before loading, so a consent change made since
        // initialization applies to this request.
        InMobiSdk.setPartnerGDPRConsent(getConsentObject());


        // Only the density from these metrics is used, to turn dp sizes into pixels below.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Banner size in dp: 320x50 on phones, 728x90 when the controller reports a tablet.
        int width = 320;
        int height = 50;
        if (CustomAdapterController.getInstance().getIsTablet()) {
            height = 90;
            width = 728;
        }



        // Recorded before load() so that every load callback can report when this request began.
        setLoadRequestTime();


        // Converts dp to pixels by density and rounding. At density 2.625, 320x50 gives 840 by 131
        // pixels, because 131.25 rounds to 131.
        bannerAd.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width * metrics.density), Math.round(height * metrics.density)));

        bannerAd.load();
        return true;
    }

    /**
     * Forwards one interstitial's callbacks to interstitialAdListener, tagged with the placement
     * id given at load time. Each callback returns early once destroyInterstitial has cleared that
     * field.
     */
    private class InterstitialAdListener extends InterstitialAdEventListener {

        final String placementId;

        private InterstitialAdListener(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onAdLoadSucceeded(@NonNull final InMobiInterstitial ad, @NonNull final AdMetaInfo info) {
            // An exception thrown by the PS listener is sent to Analytics instead of reaching the
            // InMobi SDK.
            try {
                if (interstitialAdListener==null) {
                    return;
                }

                log("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: " + placementId);
                // The success time is stored, but the PS listener receives the request time.
                setLoadSuccessTime();


                // Only a non-empty creative id replaces extraInfo; it is later passed along when
                // the impression is reported.
                if (!TextUtils.isEmpty(info.getCreativeID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", info.getCreativeID());
                }

                interstitialAdListener.onInterstitialAdLoaded(placementId, requestId, getLoadRequestTime());
            } catch (Exception exception) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: error: " + exception));
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull final InMobiInterstitial ad, @NonNull final InMobiAdRequestStatus status) {
            try {
                if (interstitialAdListener==null) {
                    return;
                }

                log("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadFailed: " + placementId + " "  + status.getMessage());


                // A null status message becomes an empty string. On this path the status is not
                // turned into a MaxAdapterError; only the text is forwarded.
                String message = "";
                if (status.getMessage() != null) {
                    message = status.getMessage();
                }
                interstitialAdListener.onInterstitialAdLoadFailed(placementId, requestId, getLoadRequestTime(), message);
            } catch (Exception exception) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: External: inmobi: interstitial: onAdFailedToLoad: error: " + exception));
            }
        }

        /**
         * Display is reported from onAdImpression instead, together with extraInfo; this callback
         * only logs.
         */
        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            log("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayed: " + placementId);
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial ad) {
            if (interstitialAdListener==null) {
                return;
            }
            log("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayFailed: " + placementId);
            // The callback carries no status, so UNSPECIFIED is sent.
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial ad) {
            if (interstitialAdListener==null) {
                return;
            }

            log("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdImpression: " + placementId);
            // This is the point where MAX learns the interstitial was displayed.
            interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial ad, Map<Object, Object> params) {

            if (interstitialAdListener==null) {
                return;
            }

            log("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdClicked: " + placementId);

            interstitialAdListener.onInterstitialAdClicked();
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial ad) {
            if (interstitialAdListener== null) {
                return;
            }

            log("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDismissed: " + placementId);
            // Dismissal maps to hidden; this listener sends no completion or reward events.
            interstitialAdListener.onInterstitialAdHidden();
        }
    }

    /**
     * The two flags make onAdViewAdDisplayed wait until both load success and impression have
     * arrived, in either order. If the impression comes first, it sets onAdImpressionCalled, and
     * the later load success reports the display. If the load comes first, it sets
     * onAdLoadSucceededCalled, and the later impression reports it.
     */
    private class BannerAdListener extends BannerAdEventListener {

        private boolean onAdImpressionCalled;
        private boolean onAdLoadSucceededCalled;

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner ad, @NonNull AdMetaInfo info) {
            try {
                if (bannerAdListener==null) {
                    return;
                }

                log("mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSucceeded: " + ad.getPlacementId());
                setLoadSuccessTime();
                // The placement id is read back from the InMobi banner as a long and turned into
                // text. This listener stores no id of its own.
                final String placementId = String.valueOf(ad.getPlacementId());

                if (!TextUtils.isEmpty(info.getCreativeID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", info.getCreativeID());
                }

                bannerAdListener.onAdViewAdLoaded(placementId, requestId, getLoadRequestTime());

                // The loaded banner becomes the view getBannerView returns, after the loaded
                // callback has been sent.
                loadedBannerAdView = ad;
                if (onAdImpressionCalled) {
                    bannerAdListener.onAdViewAdDisplayed();
                }

                onAdLoadSucceededCalled = true;
            } catch (Exception exception) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSucceeded: error: " + exception));
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner ad, @NonNull final InMobiAdRequestStatus status) {
            try {
                if (bannerAdListener==null) {
                    return;
                }

                log("mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadFailed: " + ad.getPlacementId() + " " + status.getMessage());
                // Unlike the interstitial and rewarded paths, the banner failure carries a mapped
                // MaxAdapterError built from the status.
                final MaxAdapterError adapterError = toMaxError(status);
                bannerAdListener.onAdViewAdLoadFailed(String.valueOf(ad.getPlacementId()), requestId, getLoadRequestTime(), adapterError);
            } catch (Exception exception) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: External: inmobi: banner: onAdFailedToLoad: error: " + exception));
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner ad) {
            if (bannerAdListener==null) {
                return;
            }

            log("mediation log: max: customAdapter: external banner: inmobi: banner onAdDisplayed: " + ad.getPlacementId());
            // InMobi's banner displayed callback maps to MAX expanded, not to displayed, which is
            // sent only through the flag logic.
            bannerAdListener.onAdViewAdExpanded();
        }

        @Override
        public void onAdDismissed(@NonNull InMobiBanner ad) {
            if (bannerAdListener==null) {
                return;
            }

            log("mediation log: max: customAdapter: external banner: inmobi: banner onAdDismissed: " + ad.getPlacementId());
            // Dismissal of the expanded banner maps to collapsed.
            bannerAdListener.onAdViewAdCollapsed();
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner ad, Map<Object, Object> params) {

            if (bannerAdListener==null) {
                return;
            }

            log("mediation log: max: customAdapter: external banner: inmobi: banner onAdClicked: " + ad.getPlacementId());
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull InMobiBanner ad) {

            if (bannerAdListener==null) {
                return;
            }

            log("mediation log: max: customAdapter: external banner: inmobi: banner onAdImpression: " + ad.getPlacementId());

            // The display is reported only if the load already succeeded; otherwise
            // onAdLoadSucceeded reports it after seeing this flag.
            if (onAdLoadSucceededCalled) {
                bannerAdListener.onAdViewAdDisplayed();
            }
            onAdImpressionCalled = true;
        }
    }

    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo) {
        // Same checks and silent false returns as loadAdViewAd, against the interstitial listener.
        if (interstitialAdListener==null) {
            return false;
        }

        if (!InMobiSdk.isSDKInitialized()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        log("mediation log: max: customAdapter: external interstitial: inmobi: loading interstitial ad for placement: " + placementInfo.getPlacementId());

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }



        // The listener is bound to this InMobiInterstitial when it is constructed, and it keeps
        // the placement id as text for its callbacks.
        interstitialAd = new InMobiInterstitial(activity, Long.parseLong(placementInfo.getPlacementId()), new InterstitialAdListener(placementInfo.getPlacementId()));
        interstitialAd.setExtras(getExtras());


        // Consent is refreshed SDK-wide just before this load, as for banners.
        InMobiSdk.setPartnerGDPRConsent(getConsentObject());

        setLoadRequestTime();
        interstitialAd.load();
        return true;
    }

    /**
     * Forwards callbacks like InterstitialAdListener, but to rewardedAdListener, and also records
     * whether InMobi unlocked a reward.
     */
    private class RewardedAdListener extends InterstitialAdEventListener {

        final String placementId;

        RewardedAdListener(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Set by onRewardsUnlocked and read at dismissal. Each rewarded load builds a new
         * listener, so the flag starts false for every rewarded ad.
         */
        boolean shouldGrantReward = false;

        @Override
        public void onAdLoadSucceeded(@NonNull final InMobiInterstitial ad, @NonNull final AdMetaInfo info) {
            try {
                if (rewardedAdListener == null) {
                    return;
                }

                log("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: " + placementId);
                setLoadSuccessTime();


                if (!TextUtils.isEmpty(info.getCreativeID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", info.getCreativeID());
                }

                // The PS listener gets the shared request time, which a later load of another
                // format may already have overwritten.
                rewardedAdListener.onRewardedAdLoaded(placementId, requestId, getLoadRequestTime());
            } catch (Exception exception) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: error: " + exception));
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull final InMobiInterstitial ad, @NonNull final InMobiAdRequestStatus status) {
            try {
                if (rewardedAdListener==null) {
                    return;
                }

                log("mediation log: max: customAdapter: external interstitial: inmobi: rewarded onAdLoadFailed: " + placementId + " "  + status.getMessage());



                // A null message becomes an empty string, as on the interstitial path.
                String message = "";
                if (status.getMessage() != null) {
                    message = status.getMessage();
                }
                rewardedAdListener.onRewardedAdLoadFailed(placementId, requestId, getLoadRequestTime(), message);
            } catch (Exception exception) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: External: inmobi: rewarded: onAdFailedToLoad: error: " + exception));
            }
        }

        /**
         * Display is reported from onAdImpression instead; this callback only logs.
         */
        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            log("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayed: " + placementId);
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial ad) {
            if (rewardedAdListener==null) {
                return;
            }
            log("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayFailed: " + placementId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial ad) {
            if (rewardedAdListener==null) {
                return;
            }

            log("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdImpression: " + placementId);
            // extraInfo here may hold a creative id from an earlier ad of any format if this ad
            // came without one.
            rewardedAdListener.onRewardedAdDisplayed(extraInfo);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial ad, Map<Object, Object> params) {

            if (rewardedAdListener==null) {
                return;
            }

            log("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdClicked: " + placementId);

            rewardedAdListener.onRewardedAdClicked();
        }

        @Override
        public void onRewardsUnlocked(@NonNull final InMobiInterstitial ad, Map<Object, Object> rewards) {
            if (rewardedAdListener == null) {
                return;
            }


            log("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onRewardsUnlocked: " + placementId);
            // The reward is only noted here; the user is rewarded when the ad is dismissed.
            shouldGrantReward = true;
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial ad) {
            if (rewardedAdListener== null) {
                return;
            }

            log("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDismissed: " + placementId);
            // Order on dismissal: video completed, then the reward if one was unlocked, then
            // hidden. An ad dismissed without an unlock still reports completion but grants no
            // reward.
            rewardedAdListener.onRewardedAdVideoCompleted();

            if (shouldGrantReward) {
                rewardedAdListener.onUserRewarded();
            }

            rewardedAdListener.onRewardedAdHidden();
        }
    }

    /**
     * Loads a rewarded ad through an InMobiInterstitial driven by RewardedAdListener. It makes the
     * same checks as loadInterstitialAd and also returns false silently.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo) {
        if (rewardedAdListener==null) {
            return false;
        }

        if (!InMobiSdk.isSDKInitialized()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        log("mediation log: max: customAdapter: external rewarded: inmobi: loading rewarded ad for placement: " + placementInfo.getPlacementId());
        // Long.parseLong throws NumberFormatException for a non-numeric id, which leaves this
        // method uncaught.
        this.rewardedAd = new InMobiInterstitial(activity, Long.parseLong(placementInfo.getPlacementId()), new RewardedAdListener(placementInfo.getPlacementId()));
        this.rewardedAd.setExtras(getExtras());


        InMobiSdk.setPartnerGDPRConsent(getConsentObject());

        setLoadRequestTime();
        rewardedAd.load();
        return true;
    }

    @Override
    public void setLoadRequestTime() {
        // Every load method calls this just before load(), so the stored time is that of the
        // latest load of any format.
        this.loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime() {
        // Called from each listener's load success, so the stored time is that of the latest
        // successful load of any format.
        this.loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * Checks run in this order. A cleared listener returns with nothing reported, an uninitialized
     * SDK gives NOT_INITIALIZED, no loaded object gives INVALID_LOAD_STATE, and an ad that is not
     * ready gives AD_DISPLAY_FAILED. The placement id is only logged; the ad shown is whichever
     * interstitial was last loaded.
     */
    @Override
    public void showInterstitialAd(String placementId) {
        if (interstitialAdListener==null) {
            return;
        }

        if (!InMobiSdk.isSDKInitialized()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (this.interstitialAd == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.INVALID_LOAD_STATE);
            return;
        }

        log("mediation log: max: customAdapter: external interstitial: inmobi: showing interstitial ad for placement: " + placementId);


        if (interstitialAd.isReady()) {
            // The outcome of show arrives later through InterstitialAdListener, as impression,
            // display failure, click or dismissal.
            interstitialAd.show();
        } else {
            log("mediation log: max: customAdapter: external interstitial: inmobi: interstitial ad not ready to show for placement: " + placementId);
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Same checks and errors as showInterstitialAd, reported to rewardedAdListener. The ad shown
     * is whichever rewarded ad was last loaded.
     */
    @Override
    public void showRewardedAd(String placementId) {
        if (rewardedAdListener==null) {
            return;
        }

        if (!InMobiSdk.isSDKInitialized()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (this.rewardedAd == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.INVALID_LOAD_STATE);
            return;
        }


        log("mediation log: max: customAdapter: external rewarded: inmobi: showing rewarded ad for placement: " + placementId);

        if (rewardedAd.isReady()) {
              // The reward and hidden events follow from RewardedAdListener when the ad is
              // dismissed.
              rewardedAd.show();
        } else {
            log("mediation log: max: customAdapter: external rewarded: inmobi: rewarded ad not ready to show for placement: " + placementId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Returns at once if the SDK is already initialized or no app id config exists. It counts a
     * no_app_id event when the id is null or empty. The init call is posted to the UI thread and
     * finishes asynchronously, so loads made before its callback still see isSDKInitialized false
     * and return false.
     */
    public static void initialize(final Activity activity) {
        try {
            if (InMobiSdk.isSDKInitialized()) {
                return;
            }

            final AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null) {
                return;
            }

            final String accountId = appIdConfig.getInMobiAppId();
            if (!(accountId != null && !accountId.isEmpty())) {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "inmobi", "no_app_id", "", "", "", "", "");
                return;
            }

            // Init runs on the UI thread
            activity.runOnUiThread(() -> InMobiSdk.init(activity, accountId, getConsentObject(), error -> {
                // A null error means success. Both outcomes only log and send an init_callback
                // tracking event; nothing is retried here.
                if (error == null) { //Success
                    log("mediation log: max: customAdapter: external inmobi: init success: " + InMobiSdk.isSDKInitialized());
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "inmobi", "success", "", "");
                }else{
                    log("mediation log: max: customAdapter: external inmobi: init fail: " + error.getMessage());
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "inmobi", "fail", "", "");
                }
            }));
        } catch (Exception e) {
            // Only exceptions from the synchronous part land here; one thrown inside the posted
            // runnable occurs later on the UI thread.
            Analytics.logException(e);
        }
    }

    /**
     * With no activity, it returns before clearing bannerAdListener, so banner callbacks keep
     * reaching that listener. Otherwise the listener is cleared at once, and the InMobi views are
     * destroyed later on the UI thread. Callbacks arriving in between return early.
     */
    @Override
    public void destroyBanner() {
        try {
            final Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                return;
            }

            if (bannerAd != null) {
                activity.runOnUiThread(() -> {
                    // Checked again because the runnable runs later, and an earlier posted destroy
                    // may already have cleared the field.
                    if (bannerAd != null) {
                        bannerAd.destroy();
                        bannerAd = null;
                        if (loadedBannerAdView != null) {
                            // The loaded view is destroyed only when bannerAd was still set at the
                            // moment the runnable ran.
                            loadedBannerAdView.destroy();
                            loadedBannerAdView = null;
                        }
                    }
                });
            }

            bannerAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
