/*
 * Plugs the app's own placement routing into AppLovin MAX as a mediation adapter. MAX calls
 * initialize, then the load and show methods for each ad. Each call is either refused through the
 * MAX listener or handed to a per-format singleton listener object. Loads need two flags from the
 * CustomAdapterController singleton: a per-format external-flow switch and whether the custom
 * adapter config has loaded. Shows only need the per-format singleton to exist. Every forwarded
 * request carries the third-party placement id (called psId) and the MAX ad unit id, both read
 * from the response parameters.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.chartboost.ChartboostAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.fyber.FyberAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.google.GoogleAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.inMobi.InMobiAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource.IronSourceAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.unity.UnityAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.vungle.VungleAdsManager;
import in.mellavo.admon.src.supplemental.MediationUtil;

/**
 * MAX custom adapter that forwards banner, interstitial and rewarded requests
 * to the external flow listeners.
 */
public class PSCustomAdapter2 extends MediationAdapterBase
        implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Reported to MAX through getSdkVersion; it is fixed text and is not read from any network
     * SDK.
     */
    String SDK_VERSION = "1.0.0.0";
    String ADAPTER_VERSION = "1.0.0.0";

    public PSCustomAdapter2(AppLovinSdk appLovinSdk) {
        super(appLovinSdk);
    }

    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters maxAdapterInitializationParameters,
            Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        // Initialization goes ahead only when the controller reports some external flow active for
        // this user and its config already loaded; otherwise no network manager is touched and MAX
        // is told NOT_INITIALIZED.
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        if (customAdapterController.isAnyExternalFlowLogicRunningForUser()
                && customAdapterController.getIsCustomAdapterConfigLoaded()) {

            // Init inMobi for external flow
            InMobiAdsManager.initialize(activity);
            // Init vungle for external flow
            VungleAdsManager.initialize(activity);
            // Init unity for external flow
            UnityAdsManager.initialize(activity);
            // Init fyber for external flow
            FyberAdsManager.initialize(activity);
            // Init ironSource for external flow
            IronSourceAdsManager.initialize(activity);
            // Init chartBoost for external flow
            ChartboostAdsManager.initialize(activity);
            // Init gam for external flow
            GoogleAdsManager.initialize(activity);

            // Success is reported as soon as the seven initialize calls above return. Nothing here
            // waits on a callback from those managers, and the error message argument is null.
            onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
        } else {

            // error
            onCompletionListener.onCompletion(InitializationStatus.NOT_INITIALIZED, null);
        }
    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters maxAdapterResponseParameters,
            final MaxAdFormat maxAdFormat, Activity activity,
            final MaxAdViewAdapterListener maxAdViewAdapterListener) {
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        // Both checks must pass: the banner-specific external flow switch and the loaded config.
        // Failing either reports NOT_INITIALIZED, the same code used when the banner listener
        // singleton is missing.
        if (customAdapterController.isExternalFlowRunningForBanners()
                && customAdapterController.getIsCustomAdapterConfigLoaded()) {

            // getInstance can return null here; the next check turns that into a load failure
            // instead of creating a listener.
            PSCustomAdapterBannerAdListener banner = PSCustomAdapterBannerAdListener.getInstance();

            if (banner == null) {
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            } else {
                // The psId comes from MAX's third-party placement id and is checked before the ad
                // unit id. An empty string fails the same way as null, with BAD_REQUEST.
                String psId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
                if (psId == null || psId.isEmpty()) {
                    // error
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                    return;
                }
                String adUnitId = maxAdapterResponseParameters.getAdUnitId();
                if (adUnitId == null || adUnitId.isEmpty()) {
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                } else {
                    // The start time is captured before the load call so that appendPsIdLoadStatus
                    // can record when the attempt began, together with the boolean the listener
                    // returned. The status is recorded for both true and false results.
                    long loadStartTime = MediationUtil.getCurrentTimestampMs();
                    // The MAX listener is passed along and this method makes no further MAX
                    // callback on this path.
                    boolean status = banner.processMaxLoadRequest(maxAdViewAdapterListener, psId, adUnitId);
                    banner.appendPsIdLoadStatus(adUnitId, psId, status, loadStartTime);
                }
            }
        } else {
            maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        }
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity,
            final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        // Same gating as banners but keyed on the interstitial switch; the rest of the load path
        // mirrors loadAdViewAd step for step.
        if (customAdapterController.isExternalFlowRunningForInterstitial()
                && customAdapterController.getIsCustomAdapterConfigLoaded()) {

            PSCustomAdapterInterstitialAdListener interstitial = PSCustomAdapterInterstitialAdListener.getInstance();

            if (interstitial == null) {
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            } else {
                String psId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
                if (psId == null || psId.isEmpty()) {
                    // error
                    maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                    return;
                }
                String adUnitId = maxAdapterResponseParameters.getAdUnitId();
                if (adUnitId == null || adUnitId.isEmpty()) {
                    maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                } else {
                    long loadStartTime = MediationUtil.getCurrentTimestampMs();
                    boolean status = interstitial.processMaxLoadRequest(maxInterstitialAdapterListener, psId, adUnitId);
                    interstitial.appendPsIdLoadStatus(adUnitId, psId, status, loadStartTime);
                }
            }
        } else {
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        }
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity,
            final MaxRewardedAdapterListener maxRewardedAdapterListener) {
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        // Rewarded loads are gated on the rewarded switch. This method returns early on a bad ad
        // unit id instead of using an else branch, with the same outcome as the other two load
        // methods.
        if (customAdapterController.isExternalFlowRunningForRewarded()
                && customAdapterController.getIsCustomAdapterConfigLoaded()) {

            PSCustomAdapterRewardedAdListener rewarded = PSCustomAdapterRewardedAdListener.getInstance();
            if (rewarded == null) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            } else {
                String psId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
                if (psId == null || psId.isEmpty()) {
                    // error
                    maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                    return;
                }
                String adUnitId = maxAdapterResponseParameters.getAdUnitId();
                if (adUnitId == null || adUnitId.isEmpty()) {
                    maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                    return;
                }

                long loadStartTime = MediationUtil.getCurrentTimestampMs();
                boolean status = rewarded.processMaxLoadRequest(maxRewardedAdapterListener, psId, adUnitId);
                rewarded.appendPsIdLoadStatus(adUnitId, psId, status, loadStartTime);
            }
        } else {
            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        }
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity,
            final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        // Showing does not consult CustomAdapterController; it only needs the interstitial
        // listener singleton. A missing singleton is reported as a display failure with
        // BAD_REQUEST rather than NOT_INITIALIZED.
        PSCustomAdapterInterstitialAdListener interstitial = PSCustomAdapterInterstitialAdListener.getInstance();
        if (interstitial == null) {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
        } else {
            String psId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
            if (psId == null || psId.isEmpty()) {
                // error
                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }
            String adUnitId = maxAdapterResponseParameters.getAdUnitId();
            if (adUnitId == null || adUnitId.isEmpty()) {
                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            } else {
                // Display is delegated with the same psId and ad unit id pair; unlike loads, no
                // load status or start time is recorded.
                interstitial.processMaxDisplayRequest(maxInterstitialAdapterListener, psId, adUnitId);
            }
        }
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity,
            final MaxRewardedAdapterListener maxRewardedAdapterListener) {
        // Rewarded display runs the same three checks as showInterstitialAd, with every failure
        // reported through onRewardedAdDisplayFailed as BAD_REQUEST.
        PSCustomAdapterRewardedAdListener rewarded = PSCustomAdapterRewardedAdListener.getInstance();

        if (rewarded == null) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
        } else {
            String psId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
            if (psId == null || psId.isEmpty()) {
                // error
                maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }
            String adUnitId = maxAdapterResponseParameters.getAdUnitId();
            if (adUnitId == null || adUnitId.isEmpty()) {
                maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }
            rewarded.processMaxDisplayRequest(maxRewardedAdapterListener, psId, adUnitId);
        }
    }

    @Override
    public void onDestroy() {
    }
}
