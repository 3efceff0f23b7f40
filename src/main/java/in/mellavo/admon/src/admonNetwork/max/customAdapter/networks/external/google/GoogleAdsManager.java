/*
 * Adapts Google Mobile Ads banner, interstitial and rewarded ads to a custom mediation layer by
 * forwarding load, display, click and dismissal events to the shared listener singletons held at
 * the bottom of the class. The static initialize method sets up the SDK once per process on the UI
 * thread. Each load method checks its listener, the SDK status, the placement and the current
 * activity, then posts the request to the UI thread and returns true right away, so the real
 * outcome only arrives through callbacks. Loaded ads live in instance fields until a show method
 * presents them or a destroy method releases them along with the listener. Timestamps, the
 * creative-id bundle, the reward flag and the request id are per-instance state that the callbacks
 * read back.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance holds at most one banner view, one interstitial and one rewarded ad; a new
 * successful load of a format overwrites the field for that format.
 */
public class GoogleAdsManager implements NetworkInterface {

    /**
     * Static, so it is shared by every instance; compareAndSet in initialize claims it, and the
     * load and show methods only query the SDK status once it is set.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Set to a one-entry bundle holding "creative_id" by whichever format loaded most recently
     * with a valid response id; a failed load leaves the previous value in place, and it stays
     * null until a valid id arrives.
     */
    private Bundle extraInfo = null;
    /**
     * Milliseconds from MediationUtil; every load result carries this value, so the receiver can
     * subtract it from its own clock to get the load duration.
     */
    private long loadRequestTime=0;
    private long loadSuccessTime=0;
    /**
     * Only incremented by incrementNotShownCount and only read through getNotShowCount; nothing in
     * this class acts on its value.
     */
    private int notShowCount = 0;
    /**
     * Set by the reward callback while a rewarded ad is showing and read when that ad is dismissed
     * to decide whether onUserRewarded is sent.
     */
    private boolean hasGrantedReward=false;
    /**
     * Passed back with every load success or failure, so the receiver can match asynchronous
     * results to the request that started them.
     */
    final int requestId;

    public GoogleAdsManager(int reqId) {
        requestId = reqId;
    }

    /**
     * Builds the request that all three formats use: the request agent plus an AdMob extras bundle
     * filled from the consent flags held by CustomAdapterController.
     */
    private AdRequest createAdRequestWithParameters()
    {
        AdRequest.Builder builder = new AdRequest.Builder();

        builder.setRequestAgent("applovin");

        Bundle networkExtrasBundle = new Bundle();
        // A null consent status is treated as unknown; like true, it leaves "npa" out, so only an
        // explicit false adds it.
        Boolean isAgeRestrictedUser = CustomAdapterController.getInstance().getUserConsentStatus();
        if ( isAgeRestrictedUser != null && ! isAgeRestrictedUser )
        {
            // "npa" = "1" requests non-personalized ads when the user has not given consent.
            networkExtrasBundle.putString( "npa", "1" );
        }
        // Only an explicit true adds "rdp"; null or false leaves the bundle unchanged.
        Boolean doNotSellStatus = CustomAdapterController.getInstance().getDoNotSellStatus();
        if ( doNotSellStatus!=null && doNotSellStatus )
        {
            // "rdp" = 1 requests restricted data processing.
            networkExtrasBundle.putInt("rdp", 1);
        }

        // The extras bundle is attached even when neither flag added an entry.
        builder.addNetworkExtrasBundle( AdMobAdapter.class, networkExtrasBundle );

        return builder.build();
    }

    /**
     * compareAndSet flips the flag before the UI runnable runs, so concurrent or repeated callers
     * return at once and the SDK is initialized at most once per process; any exception is logged
     * rather than thrown.
     */
    public static void initialize(final Activity activity) {
        try {
            if (initialized.compareAndSet(false, true)) {
                activity.runOnUiThread(() -> {
                            // Must run before MobileAds.initialize so that the SDK starts without
                            // initializing its own mediation adapters.
                            MobileAds.disableMediationAdapterInitialization(activity);
                            initialized.set(true);
                            MobileAds.initialize(activity, initializationStatus -> {
                                // The tracking event is sent whenever the init callback fires; the
                                // status object it receives is not inspected, so "success" is
                                // reported whatever it contains.
                                ExternalCustomAdapterController.sendCustomAdapterTracking("","init_callback","gam","success","","");
                            });
                        }
                );
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }


    @Override
    public boolean loadAdViewAd(final PlacementInfo placementInfo) {
        // A null listener means destroyBanner has run for this instance, so no callbacks could be
        // delivered and the load is refused.
        if (bannerAdListener == null) {
            return false;
        }

        // The SDK status is only queried after initialize has claimed the flag; a null status
        // refuses the load.
        if(initialized.get()) {
            InitializationStatus status = MobileAds.getInitializationStatus();
            if(status==null){
                return false;
            }
        }

        if (placementInfo == null
                || placementInfo.getPlacementId() == null
                || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        // Activity to start ad loading
        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null)
            return false;

        // True means only that the load was posted to the UI thread; success or failure is
        // reported later through BannerAdListener.
        activity.runOnUiThread(() -> {
            // Tablets get a 728x90 leaderboard and everything else a 320x50 banner, based on the
            // controller's isTablet flag.
            AdSize adSize = AdSize.BANNER;
            if (CustomAdapterController.getInstance().getIsTablet())
                adSize = AdSize.LEADERBOARD;

            // Create the ad view, set ad unit ID, and set the ad view listener.
            bannerAd = new AdView(activity);
            bannerAd.setAdUnitId(placementInfo.getPlacementId());
            bannerAd.setAdSize(adSize);
            bannerAd.setAdListener(new BannerAdListener(placementInfo.getPlacementId()));

            // Unlike the interstitial and rewarded paths, the banner stamps its request time
            // inside the UI runnable, so its measured duration excludes the wait in the UI queue.
            setLoadRequestTime();
            AdRequest adRequest = createAdRequestWithParameters();
            bannerAd.loadAd(adRequest);
        });

        return true;
    }

    @Override
    public void setLoadRequestTime() {
        loadRequestTime= MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void showInterstitialAd(String placementId) {
        // A destroyed listener makes this call a silent no-op; every other failure below is
        // reported through onInterstitialAdDisplayFailed.
        if (interstitialAdListener == null) {
            return;
        }

        if(initialized.get()) {
            InitializationStatus status = MobileAds.getInitializationStatus();
            if (status == null) {
                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
                return;
            }
        }

        // Activity to show the ad
        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(com.applovin.mediation.adapter.MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        // interstitialAd is read on the UI thread, so a destroy posted earlier has already cleared
        // it, and the call then reports AD_DISPLAY_FAILED.
        activity.runOnUiThread(() -> {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            } else {
                interstitialAdListener.onInterstitialAdDisplayFailed(com.applovin.mediation.adapter.MaxAdapterError.AD_DISPLAY_FAILED);
            }
        });

    }

    @Override
    public long getLoadSuccessTime() {
        return loadSuccessTime;
    }

    @Override
    public void setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    @Override
    public void destroyInterstitial() {
        try {
            // The ad reference is cleared on the UI thread, but the listener is nulled right away
            // on the calling thread; any exception, such as a missing activity, is logged instead
            // of propagated.
            CustomAdapterController.getInstance().getActivity().runOnUiThread(() -> {
                if (interstitialAd != null) {
                    // Detaching the callback stops InterstitialAdListener from receiving further
                    // events from this ad object.
                    interstitialAd.setFullScreenContentCallback(null);
                    interstitialAd = null;
                }
            });
            interstitialAdListener = null;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /*
    Get load requested time so that we can calculate time taken by load request on success and failure
    */
    @Override
    public long getLoadRequestTime() {
        return loadRequestTime;
    }

    @Override
    public void destroyBanner() {
        try {
            // destroy() releases the AdView's resources before the reference is dropped, so
            // getBannerView returns null afterwards.
            CustomAdapterController.getInstance().getActivity().runOnUiThread(() -> {
                if (bannerAd != null) {
                    bannerAd.destroy();
                    bannerAd = null;
                }
            });
            // release listeners
            bannerAdListener = null;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public void destroyRewarded() {
        try {
            // Same pattern as destroyInterstitial: the callback is detached and the ad cleared on
            // the UI thread, while the listener is nulled on the calling thread.
            CustomAdapterController.getInstance().getActivity().runOnUiThread(() -> {
                if (rewardedAd != null) {
                    rewardedAd.setFullScreenContentCallback(null);
                    rewardedAd = null;
                }
            });
            rewardedAdListener = null;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public View getBannerView() {
        // Returns null until the posted load runnable has created the view, and again after
        // destroyBanner has run.
        return bannerAd;
    }

    @Override
    public int getNotShowCount() {
        return notShowCount;
    }

    @Override
    public void incrementNotShownCount() {
        notShowCount++;
    }

    @Override
    public void showRewardedAd(String placementId) {
        // Mirrors showInterstitialAd: a destroyed listener returns silently, and every other
        // failure goes to onRewardedAdDisplayFailed.
        if (rewardedAdListener == null) {
            return;
        }


        if(initialized.get()) {
            InitializationStatus status = MobileAds.getInitializationStatus();
            if (status == null) {
                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
                return;
            }
        }

        // Activity to show the ad
        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        activity.runOnUiThread(() -> {
            if (rewardedAd != null) {
                // The reward callback fires during playback, before the dismissal callback that
                // reads the flag.
                rewardedAd.show(activity, rewardItem -> {
                    // The reward is reported when the ad is dismissed
                    hasGrantedReward = true;
                });
            } else {
                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        });

    }

    /**
     * Same flow as loadRewardedAd, except that the activity is checked before the placement; true
     * only means the load was posted.
     */
    @Override
    public boolean loadInterstitialAd(final PlacementInfo placementInfo) {
        if (interstitialAdListener == null) {
            return false;
        }
        if(initialized.get()) {
            InitializationStatus status = MobileAds.getInitializationStatus();
            if(status==null){
                return false;
            }
        }

        // Activity to start ad loading
        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        if (placementInfo == null
                || placementInfo.getPlacementId() == null
                || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        // Stamped before posting to the UI thread, so the measured duration includes the time the
        // request waits in the UI queue.
        setLoadRequestTime();


        activity.runOnUiThread(() -> {
                AdRequest adRequest = createAdRequestWithParameters();
                InterstitialAd.load(activity, placementInfo.getPlacementId(), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        try {
                            setLoadSuccessTime();
                            interstitialAd = ad;
                            // The full-screen callback is attached before the success is reported,
                            // so a show triggered by onInterstitialAdLoaded already routes its
                            // events.
                            interstitialAd.setFullScreenContentCallback(new InterstitialAdListener(placementInfo.getPlacementId()));


                            // Save the response id as creative id if available.
                            if (interstitialAd != null) {
                                String creativeId = interstitialAd.getResponseInfo().getResponseId();
                                if (MediationUtil.isStringValid(creativeId)) {
                                    extraInfo = new Bundle(1);
                                    extraInfo.putString("creative_id", creativeId);
                                }
                            }

                            // loadRequestTime is read when the callback fires, so if another load
                            // on this instance stamps it first, the later timestamp is the one
                            // reported.
                            interstitialAdListener.onInterstitialAdLoaded(placementInfo.getPlacementId(), requestId, loadRequestTime);
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        try {
                            // Only the message of the converted error is passed on, whereas the
                            // banner path passes the whole MaxAdapterError.
                            interstitialAdListener.onInterstitialAdLoadFailed(placementInfo.getPlacementId(), requestId, loadRequestTime, toMaxError(loadAdError).getMessage());
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                });
            });

        return true;
    }

    @Override
    public boolean loadRewardedAd(final PlacementInfo placementInfo) {
        if (rewardedAdListener == null) {
            return false;
        }

        if(initialized.get()) {
            InitializationStatus status = MobileAds.getInitializationStatus();
            if (status == null) {
                return false;
            }
        }

        if (placementInfo == null
                || placementInfo.getPlacementId() == null
                || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        // Activity to start ad loading
        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        // Stamped on the calling thread before posting, as in loadInterstitialAd.
        setLoadRequestTime();

        activity.runOnUiThread(() -> {
            AdRequest adRequest = createAdRequestWithParameters();
            RewardedAd.load(activity, placementInfo.getPlacementId(), adRequest, new RewardedAdLoadCallback()
            {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad)
                {
                    try {
                    setLoadSuccessTime();
                    rewardedAd = ad;

                    // Attached before the loaded callback so that display, click and dismissal
                    // events from a show are routed to RewardedAdListener.
                    rewardedAd.setFullScreenContentCallback(new RewardedAdListener(placementInfo.getPlacementId()));

                    // Save the response id as creative id if available.
                    if (rewardedAd != null) {
                        String creativeId = rewardedAd.getResponseInfo().getResponseId();
                        if (MediationUtil.isStringValid(creativeId)) {
                            extraInfo = new Bundle(1);
                            extraInfo.putString("creative_id", creativeId);
                        }
                    }
                    // The receiver gets the placement, the request id and the request timestamp;
                    // the creative id travels separately through extraInfo at display time.
                    rewardedAdListener.onRewardedAdLoaded(placementInfo.getPlacementId(), requestId, loadRequestTime);
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError)
                {
                    try {
                        // If the listener has been destroyed, the resulting NullPointerException
                        // is caught and logged, so a late load result is dropped.
                        rewardedAdListener.onRewardedAdLoadFailed(placementInfo.getPlacementId(), requestId, loadRequestTime, toMaxError(adError).getMessage());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            });
        });

        return true;
    }

    // region Error conversion
    private MaxAdapterError toMaxError(final LoadAdError googleError)
    {
        // Codes that are not listed stay UNSPECIFIED, and the result still carries Google's own
        // code and message. For example, ERROR_CODE_NO_FILL becomes NO_FILL wrapping that same
        // code and its message text.
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

        switch ( googleError.getCode() )
        {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case 8:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
        }

        return new MaxAdapterError( adapterError, googleError.getCode(), googleError.getMessage() );
    }

    /**
     * Same mapping for show-time AdError values, which arrive through the full-screen callbacks
     * rather than the load callbacks.
     */
    private MaxAdapterError toMaxError(final AdError googleError)
    {
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

        switch(googleError.getCode()) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case 8:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
        }

        return new MaxAdapterError( adapterError, googleError.getCode(), googleError.getMessage() );
    }
    // endregion

    private class BannerAdListener
            extends com.google.android.gms.ads.AdListener {
        /**
         * Captured when the listener is built, so load results name the placement this view was
         * created for.
         */
        private final String placementId;

        BannerAdListener(String placeId) {
            super();
            placementId = placeId;
        }

        /**
         * AdMob banner events map one to one: clicked to clicked, closed to collapsed, opened to
         * expanded, impression to displayed.
         */
        @Override
        public void onAdClicked() {
            try {
                bannerAdListener.onAdViewAdClicked();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClosed() {
            try {
                bannerAdListener.onAdViewAdCollapsed();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdFailedToLoad(final LoadAdError adError) {
            try {
                // Unlike the full-screen formats, the banner failure passes the full
                // MaxAdapterError object rather than just its message.
                bannerAdListener.onAdViewAdLoadFailed(placementId, requestId, loadRequestTime, toMaxError(adError));
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdImpression() {
            try {
                bannerAdListener.onAdViewAdDisplayed();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdOpened() {
            try {
                bannerAdListener.onAdViewAdExpanded();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            try {
                setLoadSuccessTime();
                // Reads the bannerAd field, which is the most recently created view; a null
                // ResponseInfo gives a null creative id, which isStringValid rejects, so extraInfo
                // keeps its previous value.
                ResponseInfo responseInfo = bannerAd.getResponseInfo();

                String creativeId = (responseInfo != null) ? responseInfo.getResponseId() : null;
                if (MediationUtil.isStringValid(creativeId)) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", creativeId);
                }
                bannerAdListener.onAdViewAdLoaded(placementId, requestId, loadRequestTime);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Translates full-screen events for a loaded interstitial into calls on the shared
     * interstitial listener; display is signalled from the impression callback.
     */
    private class InterstitialAdListener extends FullScreenContentCallback
    {
        private final String placementId;

        InterstitialAdListener(String placementId)
        {
            super();

            this.placementId = placementId;
        }

        @Override
        public void onAdClicked()
        {
            try {
                interstitialAdListener.onInterstitialAdClicked();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent()
        {
            try {
                interstitialAdListener.onInterstitialAdHidden();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
        {
            try {
                interstitialAdListener.onInterstitialAdDisplayFailed(toMaxError(adError));
            } catch (Exception e) {
                Analytics.logException(e);
            }

        }

        @Override
        public void onAdImpression()
        {
            try {
                // Passes whatever extraInfo holds at impression time, which is the creative id
                // from this instance's most recent successful load of any format.
                interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Display is reported from onAdImpression
        }
    }

    /**
     * Counterpart of InterstitialAdListener for rewarded ads; it also turns the reward flag into
     * onUserRewarded when the ad is dismissed.
     */
    private class RewardedAdListener extends FullScreenContentCallback
    {
        private final String placementId;

        RewardedAdListener(String placementId)
        {
            super();

            this.placementId = placementId;
        }

        @Override
        public void onAdClicked()
        {
            try {
                rewardedAdListener.onRewardedAdClicked();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
        {
            try {
                rewardedAdListener.onRewardedAdDisplayFailed(toMaxError(adError));
            }catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdImpression()
        {
            try {
                // extraInfo is shared with the other formats, so it carries the creative id from
                // this instance's most recent successful load.
                rewardedAdListener.onRewardedAdDisplayed(extraInfo);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdShowedFullScreenContent()
        {
            // Display is reported from onAdImpression
        }

        @Override
        public void onAdDismissedFullScreenContent()
        {
            try {
                // The reward is sent before the hidden event, so the receiver learns of the reward
                // before it treats the ad as closed; if the reward callback never set the flag,
                // only hidden is sent.
                if(hasGrantedReward){
                    rewardedAdListener.onUserRewarded();
                }
                rewardedAdListener.onRewardedAdHidden();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

    }

    /**
     * Set to the singletons when the object is built and nulled by the destroy methods; volatile
     * because they are nulled on the calling thread but read in callbacks that run on the UI
     * thread. After a destroy, later load or show calls return early.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

}
