/*
 * Connects the Unity Ads SDK to an AppLovin MAX custom-adapter flow for banner, interstitial and
 * rewarded ads. A caller sets a listener for each format, calls initialize once with an activity,
 * then loads and shows ads. Each load checks the SDK state and the activity, looks up a Unity
 * placement through CustomAdapterController, rewrites the privacy metadata and starts a Unity
 * load. Inner listener classes turn Unity callbacks into calls on the PS listeners, converting
 * Unity error enums into MaxAdapterError. The state they share is the three listener fields and
 * the one bannerView; once a destroy method clears them, late Unity callbacks stop at their null
 * checks and are dropped.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.unity;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterRewardedAdListener;
import in.mellavo.common.Track;

/**
 * The fields hold one listener per format and one banner view reference. Loads of the same format
 * therefore share a listener, and every callback reads the field as it stands when the callback
 * runs, not as it stood when the load was issued.
 */
public class UnityAdsManager
{
    /**
     * Set by setBannerAdListener and cleared by destroyBanner. When it is null, loadAdViewAd
     * returns without reporting anything.
     */
    private PSCustomAdapterBannerAdListener bannerAdListener;
    private PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private PSCustomAdapterRewardedAdListener rewardedAdListener;
    /**
     * Replaced on each loadAdViewAd call, and detached and destroyed by destroyBanner, which then
     * sets it back to null.
     */
    private BannerView bannerView;

    /**
     * Returns the application context, or null when activity is null. Every caller shown checks
     * activity first, so MetaData and MediationMetaData are never handed null from here.
     */
    private Context getContext(final Activity activity)
    {
        return ( activity != null ) ? activity.getApplicationContext() : null;
    }

    /**
     * Each callback first checks the shared bannerAdListener field. If destroyBanner has run or no
     * listener was ever set, the event is dropped.
     */
    private class BannerAdListener
            implements BannerView.IListener
    {

        @Override
        public void onBannerLoaded(final BannerView bannerView)
        {
            if ( bannerAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerLoaded: bannerAdListener is null, not proceeding: " ).append( bannerView.getPlacementId() );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerLoaded: " ).append( bannerView.getPlacementId() );

            final String creativeId = bannerView.getPlacementId();
            // The listener reports through its boolean result whether it accepted the load. On
            // false, destroyBanner clears the listener and destroys the view, so later clicks or
            // impressions from this view are not forwarded.
            if ( !bannerAdListener.onAdViewAdLoaded( "unity", creativeId, bannerView ) )
            {
                destroyBanner();
            }
        }

        @Override
        public void onBannerClick(final BannerView bannerView)
        {
            if ( bannerAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerClick: bannerAdListener is null, not proceeding: " ).append( bannerView.getPlacementId() );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerClick: " ).append( bannerView.getPlacementId() );
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onBannerFailedToLoad(final BannerView bannerView, final BannerErrorInfo errorInfo)
        {
            if ( bannerAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerFailedToLoad: bannerAdListener is null, not proceeding: " ).append( bannerView.getPlacementId() );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerFailedToLoad: " ).append( bannerView.getPlacementId() ).append( " " ).append( errorInfo.errorMessage );
            // The MAX code and message come from the mapping, while Unity's own code ordinal and
            // message are kept alongside them.
            final MaxAdapterError error = toMaxBannerError( errorInfo );
            // Same rule as the loaded path: a false result tears the banner down.
            if ( !bannerAdListener.onAdViewAdLoadFailed( error, false ) )
            {
                destroyBanner();
            }
        }

        @Override
        public void onBannerShown(final BannerView bannerView)
        {
            if ( bannerAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerShown: bannerAdListener is null, not proceeding: " ).append( bannerView.getPlacementId() );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerShown: " ).append( bannerView.getPlacementId() );
            // Unity's shown event is what counts as the MAX display event for banners.
            bannerAdListener.onAdViewAdDisplayed();
        }

        /**
         * Leaving the application passes nothing on to bannerAdListener; only the null check runs.
         */
        @Override
        public void onBannerLeftApplication(final BannerView bannerView)
        {
            if ( bannerAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerLeftApplication: bannerAdListener is null, not proceeding: " ).append( bannerView.getPlacementId() );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: banner onBannerLeftApplication: " ).append( bannerView.getPlacementId() );
        }
    }

    /**
     * Maps a Unity banner error to a MaxAdapterError. For example, NO_FILL takes the code and
     * message of MaxAdapterError.NO_FILL and pairs them with Unity's NO_FILL ordinal and its
     * message text.
     */
    private MaxAdapterError toMaxBannerError(final BannerErrorInfo errorInfo)
    {
        MaxErrorImpl error = MaxAdapterError.UNSPECIFIED;
        // Codes not listed keep UNSPECIFIED. Switching on a null errorCode would throw
        // NullPointerException, so errorInfo.errorCode must be non-null.
        switch ( errorInfo.errorCode )
        {
            case NO_FILL: error = MaxAdapterError.NO_FILL; break;
            case NATIVE_ERROR: error = MaxAdapterError.INTERNAL_ERROR; break;
            case WEBVIEW_ERROR: error = MaxAdapterError.WEBVIEW_ERROR; break;
        }
        // The third argument is the enum ordinal, so it follows the declaration order of Unity's
        // error enum rather than any fixed number.
        return new MaxAdapterError( error.getErrorCode(),
                error.getErrorMessage(),
                errorInfo.errorCode.ordinal(),
                errorInfo.errorMessage );
    }

    /**
     * Each Boolean is null when the value is unknown; that key is then left alone during this
     * call. Each key is committed right after it is set.
     */
    private void updateUserPrivacySettings(MaxAdapterParameters parameters, Context context) {
        MetaData metaData = new MetaData( context );

        // Set whether or not the user has provided consent for this ad network
        final Boolean isConsentValid = parameters.hasUserConsent();
        // The consent value is passed through unchanged under gdpr.consent.
        if ( isConsentValid != null )
        {
            metaData.set( "gdpr.consent", isConsentValid );
            metaData.commit();
        }

        // Set whether or not the age-restricted user category is applicable for this ad network
        final Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
        if ( isAgeRestrictedUser != null )
        {
            metaData.set( "user.nonbehavioral", isAgeRestrictedUser );
            metaData.commit();
        }

        // Set whether or not "do not sell" is applicable for this ad network
        final Boolean isDoNotSell = parameters.isDoNotSell();
        // The value is inverted before storing. Do-not-sell true writes privacy.consent false, and
        // false writes true.
        if ( isDoNotSell != null )
        {
            metaData.set( "privacy.consent", !isDoNotSell );
            metaData.commit();
        }

        // Written and committed on every call, whatever the three Boolean parameters hold.
        metaData.set( "privacy.mode", "mixed" );
        metaData.commit();
    }

    /**
     * Load listener for rewarded ads. Because it reads rewardedAdListener when the callback fires,
     * a listener set between load and callback receives the result.
     */
    private class UnityAdsLoadListener implements IUnityAdsLoadListener
    {

        @Override
        public void onUnityAdsAdLoaded(final String creativeId)
        {
            if ( rewardedAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsAdLoaded: rewardedAdListener is null, not proceeding: " ).append( creativeId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsAdLoaded: " ).append( creativeId );
            // On false, destroyRewarded only clears the listener, so every later rewarded callback
            // stops at its null check.
            if ( !rewardedAdListener.onRewardedAdLoaded( "unity", creativeId ) )
            {
                destroyRewarded();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(final String creativeId, final UnityAds.UnityAdsLoadError error, final String message) {

            if (rewardedAdListener == null) {

                new StringBuilder().append("mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsFailedToLoad: rewardedAdListener is null, not proceeding: ").append(creativeId);
                return;
            }
            new StringBuilder().append("mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsFailedToLoad: ").append(creativeId).append(" ").append(message);
            // Uses the load-error overload of toMaxError.
            final MaxAdapterError maxError = toMaxError(error, message);
            // A false result clears the rewarded listener in the same way as the loaded path.
            if (!rewardedAdListener.onRewardedAdLoadFailed(maxError, false)) {
                destroyRewarded();
            }
        }
    }

    /**
     * Show listener for rewarded ads. It reports display, click, failure, reward and hide to the
     * current rewardedAdListener.
     */
    private class UnityAdsShowListener implements IUnityAdsShowListener
    {

        @Override
        public void onUnityAdsShowStart(final String creativeId)
        {
            if ( rewardedAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowStart: rewardedAdListener is null, not proceeding: " ).append( creativeId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowStart: " ).append( creativeId );
            rewardedAdListener.onRewardedAdDisplayed();
        }

        @Override
        public void onUnityAdsShowClick(final String creativeId)
        {
            if ( rewardedAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowClick: rewardedAdListener is null, not proceeding: " ).append( creativeId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowClick: " ).append( creativeId );
            rewardedAdListener.onRewardedAdClicked();
        }

        @Override
        public void onUnityAdsShowFailure(final String creativeId, final UnityAds.UnityAdsShowError error, final String message)
        {
            if ( rewardedAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowFailure: rewardedAdListener is null, not proceeding: " ).append( creativeId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowFailure: " ).append( creativeId ).append( " " ).append( message );
            // Uses the show-error overload. The display-failed call takes no boolean, so a show
            // failure never triggers destroyRewarded here.
            final MaxAdapterError adapterError = toMaxError( error, message );
            rewardedAdListener.onRewardedAdDisplayFailed( adapterError );
        }

        @Override
        public void onUnityAdsShowComplete(final String creativeId, final UnityAds.UnityAdsShowCompletionState state)
        {
            if ( rewardedAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowComplete: rewardedAdListener is null, not proceeding: " ).append( creativeId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowComplete: " ).append( creativeId );
            // The reward is granted only when Unity reports COMPLETED; any other completion state
            // closes the ad without a reward.
            if ( state == UnityAds.UnityAdsShowCompletionState.COMPLETED )
            {
                rewardedAdListener.onUserRewarded( MaxRewardImpl.createDefault() );
            }

            // Hidden is reported in every completion state, and after the reward when one is
            // given, so the listener sees the reward before the hide.
            rewardedAdListener.onRewardedAdHidden();
        }
    }

    /**
     * Interstitial load listener. It matches the rewarded one but reads interstitialAdListener and
     * clears it through destroyInterstitial on a false result.
     */
    private class UnityAdsInterstitialLoadListener implements IUnityAdsLoadListener
    {

        @Override
        public void onUnityAdsAdLoaded(final String creativeId)
        {
            if ( interstitialAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsAdLoaded: interstitialAdListener is null, not proceeding: " ).append( creativeId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsAdLoaded: " ).append( creativeId );
            if ( !interstitialAdListener.onInterstitialAdLoaded( "unity", creativeId ) )
            {
                destroyInterstitial();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(final String creativeId, final UnityAds.UnityAdsLoadError error, final String message)
        {
            if ( interstitialAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsFailedToLoad: interstitialAdListener is null, not proceeding: " ).append( creativeId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsFailedToLoad: " ).append( creativeId ).append( " " ).append( message );
            final MaxAdapterError maxError = toMaxError( error, message );
            if ( !interstitialAdListener.onInterstitialAdLoadFailed( maxError, false ) )
            {
                destroyInterstitial();
            }
        }
    }

    /**
     * Interstitial show listener. It maps start, click, failure and completion onto
     * interstitialAdListener.
     */
    private class UnityAdsInterstitialShowListener implements IUnityAdsShowListener
    {

        @Override
        public void onUnityAdsShowStart(final String adUnitId)
        {
            if ( interstitialAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowStart: interstitialAdListener is null, not proceeding: " ).append( adUnitId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowStart: " ).append( adUnitId );
            interstitialAdListener.onInterstitialAdDisplayed();
        }

        @Override
        public void onUnityAdsShowClick(final String adUnitId)
        {
            if ( interstitialAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowClick: interstitialAdListener is null, not proceeding: " ).append( adUnitId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowClick: " ).append( adUnitId );
            interstitialAdListener.onInterstitialAdClicked();
        }

        @Override
        public void onUnityAdsShowFailure(final String adUnitId, final UnityAds.UnityAdsShowError error, final String message)
        {
            if ( interstitialAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowFailure: interstitialAdListener is null, not proceeding: " ).append( adUnitId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowFailure: " ).append( adUnitId ).append( " " ).append( message );
            final MaxAdapterError adapterError = toMaxError( error, message );
            // As with rewarded ads, a show failure is forwarded without any teardown.
            interstitialAdListener.onInterstitialAdDisplayFailed( adapterError );
        }

        @Override
        public void onUnityAdsShowComplete(final String adUnitId, final UnityAds.UnityAdsShowCompletionState state)
        {
            if ( interstitialAdListener == null )
            {

                new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowComplete: interstitialAdListener is null, not proceeding: " ).append( adUnitId );
                return;
            }
            new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowComplete: " ).append( adUnitId );
            // The completion state is ignored: interstitials grant no reward, so every completion
            // just reports hidden.
            interstitialAdListener.onInterstitialAdHidden();
        }
    }

    /**
     * Maps Unity load errors. For example, TIMEOUT becomes MaxAdapterError.TIMEOUT's code and
     * message, carrying Unity's TIMEOUT ordinal and Unity's message; values not listed stay
     * UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final UnityAds.UnityAdsLoadError error, final String message)
    {
        MaxErrorImpl maxError = MaxAdapterError.UNSPECIFIED;
        switch ( error )
        {
            case INITIALIZE_FAILED: maxError = MaxAdapterError.NOT_INITIALIZED; break;
            case INVALID_ARGUMENT: maxError = MaxAdapterError.INVALID_CONFIGURATION; break;
            case INTERNAL_ERROR: maxError = MaxAdapterError.INTERNAL_ERROR; break;
            case TIMEOUT: maxError = MaxAdapterError.TIMEOUT; break;
            case NO_FILL: maxError = MaxAdapterError.NO_FILL; break;
        }
        return new MaxAdapterError( maxError.getErrorCode(),
                maxError.getErrorMessage(),
                error.ordinal(),
                message );
    }

    /**
     * Maps Unity show errors. VIDEO_PLAYER_ERROR becomes WEBVIEW_ERROR, ALREADY_SHOWING becomes
     * INVALID_LOAD_STATE and NOT_READY becomes AD_NOT_READY; values not listed stay UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final UnityAds.UnityAdsShowError error, final String message)
    {
        MaxErrorImpl maxError = MaxAdapterError.UNSPECIFIED;
        switch ( error )
        {
            case NOT_INITIALIZED: maxError = MaxAdapterError.NOT_INITIALIZED; break;
            case INVALID_ARGUMENT: maxError = MaxAdapterError.INVALID_CONFIGURATION; break;
            case VIDEO_PLAYER_ERROR: maxError = MaxAdapterError.WEBVIEW_ERROR; break;
            case NO_CONNECTION: maxError = MaxAdapterError.NO_CONNECTION; break;
            case ALREADY_SHOWING: maxError = MaxAdapterError.INVALID_LOAD_STATE; break;
            case NOT_READY: maxError = MaxAdapterError.AD_NOT_READY; break;
            case INTERNAL_ERROR: maxError = MaxAdapterError.INTERNAL_ERROR; break;
        }
        return new MaxAdapterError( maxError.getErrorCode(),
                maxError.getErrorMessage(),
                error.ordinal(),
                message );
    }


    /**
     * The listener is cleared before the view is touched, so any BannerAdListener callback that
     * still arrives returns at its null check. A second call finds bannerView null and only sets
     * the field to null again.
     */
    public void destroyBanner()
    {
        bannerAdListener = null;
        if ( bannerView != null ) {
            bannerView.setListener(null);
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Only clears the listener, since no interstitial object is kept here. Pending Unity callbacks
     * for earlier loads are then dropped.
     */
    public void destroyInterstitial()
    {
        interstitialAdListener = null;
    }

    public void destroyRewarded()
    {
        // Only clears the listener, as for interstitials. Pending rewarded callbacks are then
        // dropped.
        rewardedAdListener = null;
    }

    /**
     * Sent to Unity as adapter_version in the mediation metadata during initialize.
     */
    public String getAdapterVersion()
    {
        return "4.9.2.0";
    }

    /**
     * Returns early, without reporting, when the activity is null, Unity is already initialized,
     * the app id config is missing or the game id is empty. Otherwise it writes privacy and
     * mediation metadata and then starts Unity initialization.
     */
    public void initialize(final Activity activity, final MaxAdapterInitializationParameters parameters)
    {
        if ( activity == null ) return;
        // Once Unity is initialized, the metadata writes below are skipped, so only the first
        // successful call writes the mediation metadata; each load call rewrites the privacy
        // settings.
        if ( UnityAds.isInitialized() ) return;

        final AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
        if(appIdConfig==null) return;


        final String gameId = appIdConfig.getUnityAppId();
        // A null or empty game id is counted through Track and Unity is left uninitialized. Every
        // later load or show then fails with NOT_INITIALIZED.
        if ( gameId == null || gameId.equals( "" ) )
        {
            Track.trackCounter( "ad_tracking_dev", "ps_custom_adapter", "unity", "no_app_id", "", "", "", "", "" );
            return;
        }

        final Context context = getContext( activity );
        // Privacy values are committed before UnityAds.initialize runs.
        updateUserPrivacySettings( parameters, context );

        // Tells Unity the mediation name, the AppLovin SDK version and this adapter's version.
        final MediationMetaData mediationMetaData = new MediationMetaData( context );
        mediationMetaData.setName( "MAX" );
        mediationMetaData.setVersion( AppLovinSdk.VERSION );
        mediationMetaData.set( "adapter_version", getAdapterVersion() );
        mediationMetaData.commit();

        // The false argument turns test mode off. The callbacks only send tracking and never
        // notify MAX, and loads started before completion fail with NOT_INITIALIZED because each
        // load checks UnityAds.isInitialized.
        UnityAds.initialize( context, gameId, false, new IUnityAdsInitializationListener()
        {
            @Override
            public void onInitializationComplete()
            {
                new StringBuilder().append( "mediation log: max: customAdapter: unity: init success: " ).append( UnityAds.isInitialized() );
                CustomAdapterController.sendCustomAdapterTracking("","init_callback","unity","success","","");
            }

            @Override
            public void onInitializationFailed(final UnityAds.UnityAdsInitializationError initializationError, final String message)
            {
                new StringBuilder().append( "mediation log: max: customAdapter: unity: init fail: " ).append( message );
                CustomAdapterController.sendCustomAdapterTracking("","init_callback","unity","fail","","");
            }
        } );
    }

    /**
     * The checks run in order: no listener (silent return), SDK not initialized, missing activity,
     * then placement lookup. Each failure after the first is reported with a false second
     * argument.
     */
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity)
    {
        if ( bannerAdListener == null ) return;

        // Unity Ads SDK is not initialized
        if ( !UnityAds.isInitialized() )
        {
            bannerAdListener.onAdViewAdLoadFailed( MaxAdapterError.NOT_INITIALIZED, false );
            return;
        }

        if ( activity == null )
        {
            bannerAdListener.onAdViewAdLoadFailed( MaxAdapterError.MISSING_ACTIVITY, false );
            return;
        }
        String psId = parameters.getThirdPartyAdPlacementId();
        new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: loading banner ad for psId: " ).append( psId );
        // Looks up the Unity placement mapped to the MAX third-party id for the "unity" network. A
        // null result or a null or empty placement id fails with INVALID_CONFIGURATION.
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFBannerPlacementInfoForPSPlacementIdAndNetwork(psId,"unity");
        if(placementInfo==null || placementInfo.getPlacementId()==null || placementInfo.getPlacementId().equals(""))
        {
            bannerAdListener.onAdViewAdLoadFailed( MaxAdapterError.INVALID_CONFIGURATION, false );
            return;
        }
        new StringBuilder().append( "mediation log: max: customAdapter: banner: unity: loading banner ad for placement: " ).append( placementInfo.getPlacementId() );

        updateUserPrivacySettings( parameters, getContext( activity ) );
        final UnityBannerSize size = new UnityBannerSize( 320, 50 );
        // Only LEADER gets 728x90; every other format, MREC included, gets the 320x50 size.
        final UnityBannerSize mrecSize = adFormat == MaxAdFormat.LEADER ? new UnityBannerSize( 728, 90 ) : size;

        // The view is built with the activity itself, not the application context, and the new
        // view replaces whatever bannerView held before.
        bannerView = new BannerView(activity, placementInfo.getPlacementId(), mrecSize);
        // The listener is attached before load so the load result reaches BannerAdListener.
        bannerView.setListener(new BannerAdListener());
        bannerView.load();
    }

    /**
     * Follows the same check order as the banner path, but uses the interstitial placement lookup.
     */
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity)
    {
        if ( interstitialAdListener == null ) return;

        // Unity Ads SDK is not initialized
        if ( !UnityAds.isInitialized() )
        {
            interstitialAdListener.onInterstitialAdLoadFailed( MaxAdapterError.NOT_INITIALIZED, false );
            return;
        }

        if ( activity == null )
        {
            interstitialAdListener.onInterstitialAdLoadFailed( MaxAdapterError.MISSING_ACTIVITY, false );
            return;
        }

        String psId = parameters.getThirdPartyAdPlacementId();
        new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: loading interstitial ad for psId: " ).append( psId );
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(psId,"unity");
        if(placementInfo==null || placementInfo.getPlacementId()==null || placementInfo.getPlacementId().equals(""))
        {
            interstitialAdListener.onInterstitialAdLoadFailed( MaxAdapterError.INVALID_CONFIGURATION, false );
            return;
        }

        new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: loading interstitial ad for placement: " ).append( placementInfo.getPlacementId() );

        updateUserPrivacySettings( parameters, getContext( activity ) );

        // No ad object is kept. The result arrives through UnityAdsInterstitialLoadListener, and
        // showing later relies only on the placement id.
        UnityAds.load( placementInfo.getPlacementId(), new UnityAdsInterstitialLoadListener() );
    }

    /**
     * Follows the same check order as the interstitial path, but uses the video placement lookup
     * and the rewarded listener.
     */
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity)
    {
        if ( rewardedAdListener == null ) return;

        // Unity Ads SDK is not initialized
        if ( !UnityAds.isInitialized() )
        {
            rewardedAdListener.onRewardedAdLoadFailed( MaxAdapterError.NOT_INITIALIZED, false );
            return;
        }

        if ( activity == null )
        {
            rewardedAdListener.onRewardedAdLoadFailed( MaxAdapterError.MISSING_ACTIVITY, false );
            return;
        }

        String psId = parameters.getThirdPartyAdPlacementId();
        new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: loading rewarded ad for psId: " ).append( psId );
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFVideoPlacementInfoForPSPlacementIdAndNetwork(psId,"unity");
        if(placementInfo==null || placementInfo.getPlacementId()==null || placementInfo.getPlacementId().equals(""))
        {
            rewardedAdListener.onRewardedAdLoadFailed( MaxAdapterError.INVALID_CONFIGURATION, false );
            return;
        }

        new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: loading rewarded ad for placement: " ).append( placementInfo.getPlacementId() );
        updateUserPrivacySettings( parameters, getContext( activity ) );

        // The result arrives through UnityAdsLoadListener, which reports to rewardedAdListener.
        UnityAds.load( placementInfo.getPlacementId(), new UnityAdsLoadListener() );
    }

    /**
     * Must be called before loadAdViewAd; otherwise that load returns without reporting.
     */
    public void setBannerAdListener(final PSCustomAdapterBannerAdListener listener)
    {
        this.bannerAdListener = listener;
    }

    /**
     * Must be called before loading or showing an interstitial; otherwise those calls return
     * silently.
     */
    public void setInterstitialAdListener(final PSCustomAdapterInterstitialAdListener listener)
    {
        this.interstitialAdListener = listener;
    }

    /**
     * Must be called before loading or showing a rewarded ad; otherwise those calls return
     * silently.
     */
    public void setRewardedAdListener(final PSCustomAdapterRewardedAdListener listener)
    {
        this.rewardedAdListener = listener;
    }

    /**
     * placementId goes straight to UnityAds.show with no CustomAdapterController lookup, so the
     * caller must pass the Unity placement id itself. A null listener makes the call return
     * silently.
     */
    public void showInterstitialAd(final Activity activity, final String placementId)
    {
        if ( interstitialAdListener == null ) return;

        if ( !UnityAds.isInitialized() )
        {
            interstitialAdListener.onInterstitialAdDisplayFailed( MaxAdapterError.NOT_INITIALIZED );
            return;
        }

        if ( activity == null )
        {
            interstitialAdListener.onInterstitialAdDisplayFailed( MaxAdapterError.MISSING_ACTIVITY );
            return;
        }

        new StringBuilder().append( "mediation log: max: customAdapter: interstitial: unity: showing interstitial ad for placement: " ).append( placementId );

        UnityAds.show( activity, placementId, new UnityAdsInterstitialShowListener() );
    }

    /**
     * Same checks as showInterstitialAd. The reward and the hide come later through
     * UnityAdsShowListener.onUnityAdsShowComplete.
     */
    public void showRewardedAd(final Activity activity, final String placementId)
    {
        if ( rewardedAdListener == null ) return;

        if ( !UnityAds.isInitialized() )
        {
            rewardedAdListener.onRewardedAdDisplayFailed( MaxAdapterError.NOT_INITIALIZED );
            return;
        }

        if ( activity == null )
        {
            rewardedAdListener.onRewardedAdDisplayFailed( MaxAdapterError.MISSING_ACTIVITY );
            return;
        }

        new StringBuilder().append( "mediation log: max: customAdapter: rewarded: unity: showing rewarded ad for placement: " ).append( placementId );

        UnityAds.show( activity, placementId, new UnityAdsShowListener() );
    }
}
