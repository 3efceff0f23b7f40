/*
 * Connects the Vungle ads SDK to the custom MAX adapter layer. The static initialize sets privacy
 * flags and starts the SDK once, and each instance then loads banner, interstitial and rewarded
 * ads and passes Vungle callbacks on to the shared PS listener singletons. Every load method
 * checks that the SDK is ready, that there is a placement id and an activity, pushes privacy
 * settings, creates the ad with an inner listener, stamps the request time and starts the load.
 * The inner listeners stamp the success time, keep the creative id in extraInfo and report with
 * requestId. Destroy methods null the listener fields, so later callbacks are dropped.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.vungle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BannerView;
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
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

public class VungleAdsManager implements NetworkInterface {

    /**
     * Passed unchanged into every load success and failure report, so the receiver can match
     * callbacks to the request this instance made.
     */
    final int requestId;
    /**
     * Volatile, so a value written by loadAdViewAd or cleared inside destroyBanner's UI-thread
     * runnable is visible to other threads that read it.
     */
    private volatile BannerAd bannerAd;
    /**
     * Milliseconds from MediationUtil, set just before each load call; stays 0 until the first
     * load is issued.
     */
    private long loadRequestTime = 0;
    /**
     * Set at the start of any format's onAdLoaded, so it holds the time of the latest successful
     * load of any format.
     */
    private long loadSuccessTime = 0;
    /**
     * Only ever incremented in this class; nothing here resets it.
     */
    private int notShowCount;
    /**
     * Holds the banner's view only after a load that returned a view; destroyBanner clears it on
     * the UI thread.
     */
    BannerView loadedBannerAdView;
    /**
     * Shared by all three formats: the latest load that had a creative id replaces it, and a later
     * load without one leaves the earlier bundle in place.
     */
    Bundle extraInfo;
    /**
     * Starts as the shared singleton and becomes null in destroyBanner; from then on every banner
     * callback returns without reporting.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private InterstitialAd interstitialAd;
    /**
     * Nulled by destroyInterstitial; interstitial callbacks check it before forwarding.
     */
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private RewardedAd rewardedAd;
    /**
     * Nulled by destroyRewarded; loadRewardedAd also refuses to start while it is null.
     */
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    /**
     * Only stores the id; no ad object exists until one of the load methods runs.
     */
    public VungleAdsManager(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Sent to the SDK through setIntegrationName during initialize, along with the MAX wrapper
     * tag.
     */
    public static String getAdapterVersion() {
        return "7.0.0.0";
    }

    /**
     * Gives the SDK the application context rather than the activity itself; returns null when no
     * activity is supplied.
     */
    private static Context getContext(Activity activity) {
        return activity != null ? activity.getApplicationContext() : null;
    }

    // Maps Vungle error codes to the matching MAX adapter errors.
    private static MaxAdapterError toMaxError(VungleError error) {
        // Any code not listed falls back to UNSPECIFIED; for example 10001 becomes NO_FILL, while
        // a code such as 999 stays UNSPECIFIED.
        final int adapterError = error.getCode();
        MaxErrorImpl maxAdapterError = MaxAdapterError.UNSPECIFIED;

        switch (adapterError) {
            case 2:
            case 10003:
            case 10013:
            case 10019:
            case 10028:
            case 10034:
            case 10035:
                maxAdapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;

            case 3:
            case 6:
                maxAdapterError = MaxAdapterError.NOT_INITIALIZED;
                break;

            case 113:
            case 130:
            case 3001:
            case 10010:
            case 10040:
            case 10041:
                maxAdapterError = MaxAdapterError.INTERNAL_ERROR;
                break;

            case 10011:
            case 10020:
            case 10024:
            case 10033:
            case 10038:
                maxAdapterError = MaxAdapterError.NO_CONNECTION;
                break;

            case 304:
                maxAdapterError = MaxAdapterError.AD_EXPIRED;
                break;

            case 10001:
                maxAdapterError = MaxAdapterError.NO_FILL;
                break;

            case 10047:
                maxAdapterError = MaxAdapterError.TIMEOUT;
                break;

            case 10014:
                maxAdapterError = MaxAdapterError.SERVER_ERROR;
                break;

            case 10015:
            case 10042:
                maxAdapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;

            case 10031:
            case 10032:
                maxAdapterError = MaxAdapterError.WEBVIEW_ERROR;
                break;
        }

        // The result carries the MAX category code and message, plus the raw Vungle code and its
        // localized message as the mediated details.
        return new MaxAdapterError(maxAdapterError.getErrorCode(), maxAdapterError.getErrorMessage(), adapterError, error.getLocalizedMessage());
    }

    /**
     * Each of the three flags is tri-state: null means unknown, and the matching SDK setting is
     * then left as it was. It is called before init and before every load, so the latest consent
     * reaches the SDK.
     */
    private static void updateUserPrivacySettings()
    {
        // Pass publishers GDPR consent to the SDK
        Boolean hasUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();
        if (hasUserConsent != null)
        {
            VunglePrivacySettings.setGDPRStatus(hasUserConsent, "");
        }

        // Pass publishers CCPA consent to the SDK
        Boolean doNotSell = CustomAdapterController.getInstance().getDoNotSellStatus();
        if (doNotSell != null)
        {
            // The value is inverted: a do-not-sell value of true is passed as false, and false is
            // passed as true.
            VunglePrivacySettings.setCCPAStatus(!doNotSell);
        }

        // Pass publishers COPPA consent to the SDK
        Boolean isAgeRestrictedUser = CustomAdapterController.getInstance().getIsAgeRestrictedUserStatus();
        if (isAgeRestrictedUser != null)
        {
            VunglePrivacySettings.setCOPPAStatus(isAgeRestrictedUser);
        }
    }

    /**
     * Returns without doing anything if the SDK is already initialized or there is no app id
     * config; a missing or empty app id is also counted through Track. Any exception is logged
     * rather than thrown. Loads check VungleAds.isInitialized, so a load that starts before init
     * has finished returns false.
     */
    public static void initialize(Activity activity)
    {
        try
        {
            if (VungleAds.isInitialized())
            {
                return;
            }

            final AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null)
            {
                return;
            }

            final String appId = appIdConfig.getVungleAppId();
            if (appId == null || appId.isEmpty())
            {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "vungle", "no_app_id", "", "", "", "", "");
                return;
            }

            updateUserPrivacySettings();

            // Tags the SDK with the MAX wrapper and the adapter version before init starts.
            VungleAds.setIntegrationName(VungleAds.WrapperFramework.max, getAdapterVersion());

            // Init runs asynchronously; its outcome is only sent to tracking, and nothing in this
            // class waits for it.
            VungleAds.init(getContext(activity), appId, new InitializationListener()
            {
                @Override
                public void onSuccess()
                {
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "vungle", "success", "", "");
                }

                @Override
                public void onError(@NonNull VungleError vungleError)
                {
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "vungle", "fail", "", "");
                }
            });
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    @Override
    public long getLoadRequestTime()
    {
        return loadRequestTime;
    }


    @Override
    public long getLoadSuccessTime()
    {
        return loadSuccessTime;
    }

    @Override
    public void setLoadRequestTime()
    {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime()
    {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public int getNotShowCount()
    {
        return notShowCount;
    }

    @Override
    public void incrementNotShownCount()
    {
        notShowCount++;
    }

    /**
     * Returns true only once a load has been issued, and the result arrives later in
     * VungleBannerAdListener. It returns false, with no callback, when the listener is gone, the
     * SDK is not initialized, the placement id is null or empty, or there is no activity.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo)
    {
        if (bannerAdListener == null)
        {
            return false;
        }

        if (!VungleAds.isInitialized())
        {
            return false;
        }

        final boolean havePlacementId = (placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().isEmpty());
        if (!havePlacementId)
        {
            return false;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null)
        {
            return false;
        }

        updateUserPrivacySettings();

        final boolean isTablet = CustomAdapterController.getInstance().getIsTablet();
        final BannerAdSize adSize = BannerAdSize.BANNER;
        // Tablets get the leaderboard size and every other device gets the standard banner.
        final BannerAdSize finalAdSize = (isTablet) ? BannerAdSize.BANNER_LEADERBOARD : adSize;

        bannerAd = new BannerAd(getContext(activity), placementInfo.getPlacementId(), finalAdSize);
        bannerAd.setAdListener(new VungleBannerAdListener());
        // The request time is stamped just before the load, so both the success and the failure
        // reports can carry it.
        setLoadRequestTime();
        bannerAd.load(null);
        return true;
    }

    /**
     * Returns false without any callback when the SDK is not initialized, there is no activity, or
     * the placement id is missing; otherwise it starts the load and returns true.
     */
    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo)
    {
        if (!VungleAds.isInitialized())
        {
            return false;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null)
        {
            return false;
        }

        final boolean havePlacementId = (placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().isEmpty());
        if (!havePlacementId)
        {
            return false;
        }

        updateUserPrivacySettings();

        // Uses a default AdConfig; any earlier interstitial reference is replaced by the new one.
        interstitialAd = new InterstitialAd(getContext(activity), placementInfo.getPlacementId(), new AdConfig());
        interstitialAd.setAdListener(new VungleInterstitialAdListener());
        setLoadRequestTime();
        interstitialAd.load(null);

        return true;
    }

    /**
     * Follows the same order as the banner load, except that no size is chosen; the loaded ad is
     * kept in rewardedAd for showRewardedAd.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo)
    {
        if (rewardedAdListener == null)
        {
            return false;
        }

        if (!VungleAds.isInitialized())
        {
            return false;
        }

        final boolean havePlacementId = (placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().isEmpty());
        if (!havePlacementId)
        {
            return false;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null)
        {
            return false;
        }

        updateUserPrivacySettings();

        // Every load creates a new VungleRewardedAdListener, so the reward flag starts out false
        // for each ad.
        rewardedAd = new RewardedAd(getContext(activity), placementInfo.getPlacementId(), new AdConfig());
        rewardedAd.setAdListener(new VungleRewardedAdListener());
        setLoadRequestTime();
        rewardedAd.load(null);

        return true;
    }

    /**
     * Each failed precondition is reported through the listener with its own error:
     * NOT_INITIALIZED, MISSING_ACTIVITY, or AD_DISPLAY_FAILED when there is no loaded ad or
     * canPlayAd is false. If the listener was already destroyed, it returns silently.
     */
    @Override
    public void showInterstitialAd(String placementId)
    {
        if (interstitialAdListener == null)
        {
            return;
        }

        if (!VungleAds.isInitialized())
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null)
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        if (interstitialAd == null || !interstitialAd.canPlayAd())
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            return;
        }

        // After play is called, the outcome arrives as onAdImpression or onAdFailedToPlay in
        // VungleInterstitialAdListener.
        interstitialAd.play(activity);
    }

    /**
     * Mirrors showInterstitialAd, including the same checks, in the same order, and the same error
     * for each.
     */
    @Override
    public void showRewardedAd(String placementId)
    {
        if (rewardedAdListener == null)
        {
            return;
        }

        if (!VungleAds.isInitialized())
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null)
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        if (rewardedAd == null || !rewardedAd.canPlayAd())
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            return;
        }

        rewardedAd.play(activity);
    }

    /**
     * Returns null until a banner load has delivered a view, and again after destroyBanner's
     * runnable has run.
     */
    @Override
    public BannerView getBannerView()
    {
        return loadedBannerAdView;
    }

    /**
     * If there is no activity, it returns before nulling bannerAdListener, so callbacks keep being
     * forwarded. Otherwise the listener is nulled at once, while the ad teardown waits for the UI
     * thread.
     */
    @Override
    public void destroyBanner()
    {
        try
        {
            final Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                return;
            }

            if (bannerAd != null) {
                activity.runOnUiThread(()->{
                    // Checked again inside the runnable because the field is volatile and may have
                    // been cleared between posting the runnable and running it.
                    if (bannerAd != null)
                    {
                        bannerAd.setAdListener(null);
                        bannerAd.finishAd();
                        bannerAd = null;
                        loadedBannerAdView = null;
                    }
                });
            }

            bannerAdListener = null;
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    /**
     * Detaches the SDK listener and drops the ad reference; because the forwarding listener is
     * also nulled, any callback still in flight returns early.
     */
    @Override
    public void destroyInterstitial()
    {
        if (interstitialAd != null)
        {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }

        interstitialAdListener = null;
    }

    @Override
    public void destroyRewarded()
    {
        if (rewardedAd != null)
        {
            rewardedAd.setAdListener(null);
            rewardedAd = null;
        }

        rewardedAdListener = null;
    }

    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /**
     * Every callback copies the volatile bannerAdListener into a local before the null check, so a
     * concurrent destroy cannot null it between the check and the call.
     */
    private class VungleBannerAdListener implements BannerAdListener {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            PSCustomAdapterBannerAdListener listener = bannerAdListener;
            if (listener == null) {
                return;
            }

            listener.onAdViewAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            PSCustomAdapterBannerAdListener listener = bannerAdListener;
            if (listener == null) {
                return;
            }

            // The SDK's ad-end event is reported as a collapse of the banner.
            listener.onAdViewAdCollapsed();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            try {
                PSCustomAdapterBannerAdListener listener = bannerAdListener;
                if (listener == null) {
                    return;
                }

                // The placement id is read from the bannerAd field rather than from baseAd; any
                // exception thrown while building the report is caught and logged below.
                listener.onAdViewAdLoadFailed(bannerAd.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(adError));
            }
            catch (Exception e)
            {
                Analytics.logException(new Exception("mediation log: max: customAdapter: External banner: vungle: banner onAdFailedToLoad: error: " + e));
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            PSCustomAdapterBannerAdListener listener = bannerAdListener;
            if (listener == null) {
                return;
            }

            listener.onAdViewAdDisplayFailed(toMaxError(adError));
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {

            PSCustomAdapterBannerAdListener listener = bannerAdListener;
            if (listener == null) {
                return;
            }

            listener.onAdViewAdDisplayed();
        }

        /**
         * Only the null check runs; nothing is forwarded for this event.
         */
        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            PSCustomAdapterBannerAdListener listener = bannerAdListener;
            if (listener == null) {
                return;
            }
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

            PSCustomAdapterBannerAdListener listener = bannerAdListener;
            if (listener == null) {
                return;
            }
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {

            try {

                PSCustomAdapterBannerAdListener listener = bannerAdListener;
                if (listener == null) {
                    return;
                }

                // The success time is stamped before the view check, so a load with no view still
                // updates loadSuccessTime but is never reported as loaded.
                setLoadSuccessTime();

                if (bannerAd == null || bannerAd.getBannerView() == null) {
                    return;
                }

                BannerView bannerView = bannerAd.getBannerView();
                // Centers the ad content inside the view before it is handed out through
                // getBannerView.
                bannerView.setGravity(Gravity.CENTER);
                loadedBannerAdView = bannerView;

                if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                    // A one-entry bundle that holds only the creative id; it is later passed to
                    // the interstitial and rewarded displayed callbacks.
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", baseAd.getCreativeId());
                }

                listener.onAdViewAdLoaded(baseAd.getPlacementId(), requestId, getLoadRequestTime());
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Passes interstitial SDK events on to interstitialAdListener; a load failure is reported as a
     * message string, while a display failure keeps the full MaxAdapterError.
     */
    private class VungleInterstitialAdListener implements InterstitialAdListener {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {

            if (interstitialAdListener == null) {
                return;
            }

            interstitialAdListener.onInterstitialAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {

            PSCustomAdapterInterstitialAdListener listener = interstitialAdListener;
            if (listener == null)
            {
                return;
            }

            // For interstitials, the end of the ad is reported as the ad being hidden.
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            try {
                PSCustomAdapterInterstitialAdListener listener = interstitialAdListener;
                if (listener == null) {
                    return;
                }

                // Only the message of the mapped error is forwarded, not the error object itself.
                listener.onInterstitialAdLoadFailed(baseAd.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(adError).getMessage());
            }
            catch (Exception e)
            {
                Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: vungle: onAdFailedToLoad: error: " + e));
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            PSCustomAdapterInterstitialAdListener listener = interstitialAdListener;
            if (listener == null) {
                return;
            }

            listener.onInterstitialAdDisplayFailed(toMaxError(adError));
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {

            PSCustomAdapterInterstitialAdListener listener = interstitialAdListener;
            if (listener == null) {
                return;
            }

            // Passes the shared extraInfo, which may hold the creative id from whichever format
            // loaded most recently.
            listener.onInterstitialAdDisplayed(extraInfo);
        }

        /**
         * Neither leaving the app nor the start of the ad is forwarded for interstitials.
         */
        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            try {
                PSCustomAdapterInterstitialAdListener listener = interstitialAdListener;
                if (listener == null) {
                    return;
                }

                setLoadSuccessTime();

                if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", baseAd.getCreativeId());
                }

                // Like the other formats, it reports the placement id taken from baseAd, together
                // with requestId and the earlier request timestamp.
                listener.onInterstitialAdLoaded(baseAd.getPlacementId(), requestId, getLoadRequestTime());
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Forwards rewarded SDK events and holds back the reward until the ad ends, so that
     * onUserRewarded always comes before onRewardedAdHidden.
     */
    private class VungleRewardedAdListener implements RewardedAdListener {

        /**
         * False until onAdRewarded runs while the listener is still set; it is never reset, but
         * each load uses a new listener instance.
         */
        private boolean hasGrantedReward;

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {

            PSCustomAdapterRewardedAdListener listener = rewardedAdListener;
            if (listener == null) {
                return;
            }

            listener.onRewardedAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {

            PSCustomAdapterRewardedAdListener listener = rewardedAdListener;
            if (listener == null) {
                return;
            }

            // The reward is reported only if onAdRewarded fired earlier during this ad; when the
            // ad ends without one, only hidden is reported.
            if (hasGrantedReward) {
                listener.onUserRewarded();
            }

            listener.onRewardedAdHidden();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            try {
                PSCustomAdapterRewardedAdListener listener = rewardedAdListener;
                if (listener == null) {
                    return;
                }

                // The same failure path as for interstitials: the mapped error's message is sent
                // along with requestId and the request timestamp.
                listener.onRewardedAdLoadFailed(baseAd.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(adError).getMessage());
            }
            catch (Exception e)
            {
                Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: vungle: onAdFailedToLoad: error: " + e));
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            PSCustomAdapterRewardedAdListener listener = rewardedAdListener;
            if (listener == null) {
                return;
            }

            listener.onRewardedAdDisplayFailed(toMaxError(adError));
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {

            PSCustomAdapterRewardedAdListener listener = rewardedAdListener;
            if (listener == null) {
                return;
            }

            // Receives the same shared bundle as the interstitial path, so it may hold the
            // creative id of another format's load.
            listener.onRewardedAdDisplayed(extraInfo);
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {

            PSCustomAdapterRewardedAdListener listener = rewardedAdListener;
            if (listener == null) {
                return;
            }

            // The reward is reported when the ad ends.
            hasGrantedReward = true;
        }

        /**
         * Only the null check runs; the start of the ad is not forwarded.
         */
        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

            PSCustomAdapterRewardedAdListener listener = rewardedAdListener;
            if (listener == null) {
                return;
            }
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {

            try {
                PSCustomAdapterRewardedAdListener listener = rewardedAdListener;
                if (listener == null) {
                    return;
                }

                // The success time is stamped before the creative id is read and before the
                // listener is told the ad has loaded.
                setLoadSuccessTime();

                if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                    extraInfo  = new Bundle(1);
                    extraInfo.putString("creative_id", baseAd.getCreativeId());
                }

                listener.onRewardedAdLoaded(baseAd.getPlacementId(), requestId, getLoadRequestTime());
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }
    }
}
