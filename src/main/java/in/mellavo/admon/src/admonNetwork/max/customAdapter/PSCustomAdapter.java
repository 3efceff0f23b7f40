/*
 * Connects AppLovin MAX mediation calls to three internal network managers (InMobi, Vungle,
 * Unity), gated by flags on the CustomAdapterController singleton. Each load call records request
 * data with the controller, wraps MAX's listener in a per-format wrapper kept in a field, creates
 * fresh managers that all load with that one wrapper, and posts a main-thread timeout against it.
 * The show calls read which network and placement the wrapper reports as loaded, send a tracking
 * event, and dispatch to the matching manager. onDestroy detaches and drops the wrappers, then
 * destroys every format on each manager. The manager and wrapper fields are shared state: loads
 * overwrite them, and show and onDestroy read whatever the latest load left.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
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
import com.inmobi.sdk.InMobiSdk;
import com.unity3d.ads.UnityAds;
import com.vungle.ads.VungleAds;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.model.MaxAdUnitIdData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.inMobi.InMobiAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.unity.UnityAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.vungle.VungleAdsManager;

import java.util.concurrent.TimeUnit;

/**
 * One instance serves banner, interstitial and rewarded through the three MAX interfaces, but it
 * holds at most one wrapper and one manager set per field. The show methods therefore depend on a
 * prior load of the same format having filled these fields, and a second load of a format replaces
 * the first one's wrapper.
 */
public class PSCustomAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Returned unchanged by getAdapterVersion and getSdkVersion. These fields are package-private
     * and not final, so code in the same package could change what those methods report.
     */
    String ADAPTER_VERSION = "1.0.0.0";
    String SDK_VERSION = "1.0.0.0";

    /**
     * Set by initialize and then replaced with new instances by every load call, whatever its
     * format. After loads of different formats, each field points at the manager from the most
     * recent load, and that is the one show and onDestroy use.
     */
    private InMobiAdsManager inMobiAdsManager;
    private VungleAdsManager vungleAdsManager;
    private UnityAdsManager unityAdsManager;

    /**
     * Each is assigned by its load method before the per-format flow check and nulled only by
     * onDestroy. Timeout lambdas and show methods test these fields for null to tell whether the
     * adapter has been torn down.
     */
    private PSCustomAdapterBannerAdListener bannerAdListener;
    private PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private PSCustomAdapterRewardedAdListener rewardedAdListener;

    public PSCustomAdapter(AppLovinSdk appLovinSDK) {
        super(appLovinSDK);
    }

    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Reports NOT_INITIALIZED and creates no managers unless the controller gate passes. When the
     * gate passes, it creates and initializes the three managers in turn and reports
     * INITIALIZED_SUCCESS as soon as those calls return, without checking any result from them.
     */
    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {
        Log.d("mediation log", "max: customAdapter: initialize: " + parameters.getAdUnitId() + " " + InMobiSdk.isSDKInitialized() + " " + VungleAds.isInitialized()+" "+UnityAds.isInitialized());

        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        // The gate needs both flags to be true: some internal flow running for the user, and the
        // custom adapter config loaded. Either one false gives an early return. Every load method
        // repeats this exact check.
        if(!customAdapterController.isAnyInternalFlowLogicRunningForUser() || !customAdapterController.getIsCustomAdapterConfigLoaded()) {
            onCompletionListener.onCompletion(InitializationStatus.NOT_INITIALIZED, null);
            return;
        }

        inMobiAdsManager = new InMobiAdsManager();
        inMobiAdsManager.initialize(activity, parameters);

        vungleAdsManager = new VungleAdsManager();
        vungleAdsManager.initialize(activity, parameters);

        unityAdsManager = new UnityAdsManager();
        unityAdsManager.initialize(activity, parameters);

        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    /**
     * Loads one banner by starting all three networks against a single shared wrapper, which then
     * receives every network result plus the timeout. The boolean the wrapper returns from a
     * failure call tells the caller whether that call was the one that acknowledged the request.
     */
    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters maxAdapterResponseParameters, MaxAdFormat maxAdFormat, Activity activity, MaxAdViewAdapterListener maxAdViewAdapterListener) {
        Log.d("mediation log", "max: customAdapter: banner: loadAdViewAd: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());

        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        if(!customAdapterController.isAnyInternalFlowLogicRunningForUser() || !customAdapterController.getIsCustomAdapterConfigLoaded()) {
            // This failure goes directly to MAX's listener because no wrapper exists yet, and the
            // wrapper and manager fields are left untouched.
            maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        // The third-party placement id is used as the PS id for the wrappers. The MAX ad unit id
        // is the key into the controller's request data map.
        String bannerAdUnitPSAdId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        String selectedAdUnitId = maxAdapterResponseParameters.getAdUnitId();

        // The entry is recorded under the "banner" type before the lookup on the next lines, so
        // that lookup can find data for this ad unit id.
        customAdapterController.updateAdUnitIdToRequestDataMap("banner", selectedAdUnitId, bannerAdUnitPSAdId);

        // Falls back to a default object built with -1 and false unless the pair and both of its
        // elements are non-null. Only the second element is used; the first is only null-checked.
        Pair<?, MaxAdUnitIdData> requestData = customAdapterController.getRequestDataForAdUnitId(selectedAdUnitId);
        MaxAdUnitIdData maxAdUnitIdData = new MaxAdUnitIdData(-1, false);
        if(requestData != null && requestData.first != null && requestData.second != null) {
            maxAdUnitIdData = requestData.second;
        }

        // The wrapper is built before the flow check, so even the not-running branch below reports
        // its failure through the wrapper and not through MAX's listener directly.
        bannerAdListener = new PSCustomAdapterBannerAdListener(maxAdViewAdapterListener, bannerAdUnitPSAdId, selectedAdUnitId, maxAdUnitIdData.getRequestId());
        // Reads the singleton again instead of using the local variable. It is the same instance,
        // so the behaviour does not change.
        if(CustomAdapterController.getInstance().isInternalFlowRunningForBanners()) {

            // New managers replace those created by initialize or an earlier load. Each receives
            // the wrapper before its load call, so callbacks from that load reach this wrapper.
            inMobiAdsManager = new InMobiAdsManager();
            inMobiAdsManager.setBannerAdListener(bannerAdListener);
            inMobiAdsManager.loadAdViewAd(maxAdapterResponseParameters, maxAdFormat, activity);

            vungleAdsManager = new VungleAdsManager();
            vungleAdsManager.setBannerAdListener(bannerAdListener);
            vungleAdsManager.loadAdViewAd(maxAdapterResponseParameters, maxAdFormat, activity);

            unityAdsManager = new UnityAdsManager();
            unityAdsManager.setBannerAdListener(bannerAdListener);
            unityAdsManager.loadAdViewAd(maxAdapterResponseParameters, maxAdFormat, activity);

            // Timeout on the main thread. The delay is the per-type value in seconds, e.g. 15
            // becomes 15000 ms. The lambda checks the field when it fires, so after onDestroy has
            // nulled it nothing happens. Otherwise the wrapper created by this load is the one
            // timed out.
            final PSCustomAdapterBannerAdListener timedBannerAdListener = bannerAdListener;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Log.d("mediation log", "max: customAdapter: banner: loadAdViewAd: timing out now for psId: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                if(bannerAdListener != null) {
                    // The timeout goes through the same wrapper as the network results, with the
                    // same true flag. A false return means a network result had already been
                    // acknowledged, so the timeout only logs.
                    boolean acknowledgeRequest =  timedBannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.TIMEOUT, true);
                    if(acknowledgeRequest) {
                        Log.d("mediation log", "max: customAdapter: banner: loadAdViewAd: timed out for psId: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                    } else {
                        Log.d("mediation log", "max: customAdapter: banner: loadAdViewAd: request already acknowledged: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                    }
                }
            }, TimeUnit.SECONDS.toMillis(getInternalFlowRequestTimeoutTime("banner")));
        } else {
            // The gate passed but the banner flow is off, so no network is asked. The failure is
            // NOT_INITIALIZED through the wrapper, and no timeout is posted.
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, true);
        }
    }

    /**
     * Same sequence as the banner load, keyed by the "interstitial" type for the request map and
     * the timeout. It uses the local controller for the interstitial flow check.
     */
    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        Log.d("mediation log", "max: customAdapter: interstitial: loadInterstitialAd: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());

        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        if(!customAdapterController.isAnyInternalFlowLogicRunningForUser() || !customAdapterController.getIsCustomAdapterConfigLoaded()) {
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        String interstitialAdUnitPSAdId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        String selectedAdUnitId = maxAdapterResponseParameters.getAdUnitId();

        // Must run before getRequestDataForAdUnitId so the entry for this ad unit id exists when
        // it is read.
        customAdapterController.updateAdUnitIdToRequestDataMap("interstitial", selectedAdUnitId, interstitialAdUnitPSAdId);

        Pair<?, MaxAdUnitIdData> requestData = customAdapterController.getRequestDataForAdUnitId(selectedAdUnitId);
        MaxAdUnitIdData maxAdUnitIdData = new MaxAdUnitIdData(-1, false);
        if(requestData != null && requestData.first != null && requestData.second != null) {
            maxAdUnitIdData = requestData.second;
        }

        // Assigned before the flow check, so the later show call finds this wrapper only if this
        // load succeeded and onDestroy has not run since.
        interstitialAdListener = new PSCustomAdapterInterstitialAdListener(maxInterstitialAdapterListener, interstitialAdUnitPSAdId, selectedAdUnitId, maxAdUnitIdData.getRequestId());
        if(customAdapterController.isInternalFlowRunningForInterstitial()) {

            inMobiAdsManager = new InMobiAdsManager();
            inMobiAdsManager.setInterstitialAdListener(interstitialAdListener);
            inMobiAdsManager.loadInterstitialAd(maxAdapterResponseParameters, activity);

            vungleAdsManager = new VungleAdsManager();
            vungleAdsManager.setInterstitialAdListener(interstitialAdListener);
            vungleAdsManager.loadInterstitialAd(maxAdapterResponseParameters, activity);

            unityAdsManager = new UnityAdsManager();
            unityAdsManager.setInterstitialAdListener(interstitialAdListener);
            unityAdsManager.loadInterstitialAd(maxAdapterResponseParameters, activity);

            // Captured so the timeout fails this load's wrapper even if a later interstitial load
            // has replaced the field. The field check inside the lambda skips the timeout once
            // onDestroy has nulled it.
            final PSCustomAdapterInterstitialAdListener timedInterstitialAdListener = interstitialAdListener;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Log.d("mediation log", "max: customAdapter: interstitial: loadInterstitialAd: timing out now for psId: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                if(interstitialAdListener != null) {
                    // A false return means some network's result already settled this request, so
                    // the timeout changes nothing.
                    boolean acknowledgeRequest = timedInterstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.TIMEOUT, true);
                    if(acknowledgeRequest) {
                        Log.d("mediation log", "max: customAdapter: interstitial: loadInterstitialAd: timed out for psId: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                    } else {
                        Log.d("mediation log", "max: customAdapter: interstitial: loadInterstitialAd: request already acknowledged: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                    }
                }
            }, TimeUnit.SECONDS.toMillis(getInternalFlowRequestTimeoutTime("interstitial")));
        } else {
            // No networks were started and no timeout was posted, so this wrapper call is the only
            // outcome of the load.
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, true);
        }
    }

    /**
     * Rewarded loads use the "w2e" type for the request map, the timeout lookup and the show
     * tracking, not "rewarded".
     */
    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        Log.d("mediation log", "max: customAdapter: rewarded: loadRewardedAd: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());

        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        if(!customAdapterController.isAnyInternalFlowLogicRunningForUser() || !customAdapterController.getIsCustomAdapterConfigLoaded()) {
            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        String rewardedAdUnitPSAdId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        String selectedAdUnitId = maxAdapterResponseParameters.getAdUnitId();

        // The type string here must match the one passed to getInternalFlowRequestTimeoutTime
        // below. Both are "w2e".
        customAdapterController.updateAdUnitIdToRequestDataMap("w2e", selectedAdUnitId, rewardedAdUnitPSAdId);

        Pair<?, MaxAdUnitIdData> requestData = customAdapterController.getRequestDataForAdUnitId(selectedAdUnitId);
        MaxAdUnitIdData maxAdUnitIdData = new MaxAdUnitIdData(-1, false);
        if(requestData != null && requestData.first != null && requestData.second != null) {
            maxAdUnitIdData = requestData.second;
        }

        // The request id comes from the looked-up data, or from the default object when the lookup
        // gave nothing usable.
        rewardedAdListener = new PSCustomAdapterRewardedAdListener(maxRewardedAdapterListener, rewardedAdUnitPSAdId, selectedAdUnitId, maxAdUnitIdData.getRequestId());
        if(customAdapterController.isInternalFlowRunningForRewarded()) {

            inMobiAdsManager = new InMobiAdsManager();
            inMobiAdsManager.setRewardedAdListener(rewardedAdListener);
            inMobiAdsManager.loadRewardedAd(maxAdapterResponseParameters, activity);

            vungleAdsManager = new VungleAdsManager();
            vungleAdsManager.setRewardedAdListener(rewardedAdListener);
            vungleAdsManager.loadRewardedAd(maxAdapterResponseParameters, activity);

            unityAdsManager = new UnityAdsManager();
            unityAdsManager.setRewardedAdListener(rewardedAdListener);
            unityAdsManager.loadRewardedAd(maxAdapterResponseParameters, activity);

            // Pinned for the same reason as the banner and interstitial timeouts: the lambda fails
            // this load's wrapper, while the null test on the field lets onDestroy cancel it.
            final PSCustomAdapterRewardedAdListener timedRewardedAdListener = rewardedAdListener;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Log.d("mediation log", "max: customAdapter: rewarded: loadRewardedAd: timing out now for psId: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                if(rewardedAdListener != null) {
                    boolean acknowledgeRequest = timedRewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.TIMEOUT, true);
                    if(acknowledgeRequest) {
                        Log.d("mediation log", "max: customAdapter: rewarded: loadRewardedAd: timed out for psId: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                    } else {
                        Log.d("mediation log", "max: customAdapter: rewarded: loadRewardedAd: request already acknowledged: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());
                    }
                }
            }, TimeUnit.SECONDS.toMillis(getInternalFlowRequestTimeoutTime("w2e")));
        } else {
            // With the flow off, the load fails at once through the wrapper and the managers keep
            // their earlier instances.
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, true);
        }
    }

    /**
     * Order matters. Wrappers are detached and their fields nulled first, so any pending timeout
     * lambda finds null and does nothing. Then every manager gets all three destroy calls,
     * whatever format it actually loaded.
     */
    @Override
    public void onDestroy() {
        if(bannerAdListener != null) {
            Log.d("mediation log", "max: customAdapter: banner: onDestroy: banner: " + bannerAdListener.getPlacementIdLoaded());
            // setListener(null) is called on the wrapper itself because the managers were handed
            // their own references to it, and nulling the field below does not clear those.
            bannerAdListener.setListener(null);
        }
        if(interstitialAdListener != null) {
            Log.d("mediation log", "max: customAdapter: interstitial: onDestroy: interstitial: " + interstitialAdListener.getPlacementIdLoaded());
            interstitialAdListener.setListener(null);
        }
        if(rewardedAdListener != null) {
            Log.d("mediation log", "max: customAdapter: rewarded: onDestroy: rewarded video: " + rewardedAdListener.getPlacementIdLoaded());
            rewardedAdListener.setListener(null);
        }

        // After this, both show methods fail with BAD_REQUEST through MAX's listener until a new
        // load sets the field again.
        bannerAdListener = null;
        interstitialAdListener = null;
        rewardedAdListener = null;

        // Only the managers referenced now are destroyed. Instances replaced by earlier loads are
        // no longer reachable from this adapter.
        if(inMobiAdsManager != null) {
            inMobiAdsManager.destroyBanner();
            inMobiAdsManager.destroyInterstitial();
            inMobiAdsManager.destroyRewarded();
            inMobiAdsManager = null;
        }
        if(vungleAdsManager != null) {
            vungleAdsManager.destroyBanner();
            vungleAdsManager.destroyInterstitial();
            vungleAdsManager.destroyRewarded();
            vungleAdsManager = null;
        }
        if(unityAdsManager != null) {
            unityAdsManager.destroyBanner();
            unityAdsManager.destroyInterstitial();
            unityAdsManager.destroyRewarded();
            unityAdsManager = null;
        }
    }

    /**
     * Checks run in order: wrapper present, PS placement id, loaded network placement id, loaded
     * network name. The first failure goes to the listener passed to this method because no
     * wrapper exists; the later failures go through the wrapper.
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        Log.d("mediation log", "max: customAdapter: interstitial: showInterstitialAd: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());

        if(interstitialAdListener == null) {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;
        }

        String psPlacementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        // Null and empty string are both rejected with BAD_REQUEST, and no tracking event is sent.
        if(psPlacementId == null || psPlacementId.equals("")) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;
        }

        // The network placement id and the network name are read from the wrapper, and are
        // whatever it reports as the loaded ad.
        String networkPlacementId = interstitialAdListener.getPlacementIdLoaded();
        if(networkPlacementId == null || networkPlacementId.equals("")) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;
        }

        String network = interstitialAdListener.getNetworkLoaded();
        if(network == null || network.equals("")) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;
        }

        // For ad unit "u1", PS id "ps_9" and network placement "n7", this gives "u1@ps_9@n7".
        String params = maxAdapterResponseParameters.getAdUnitId()+"@"+psPlacementId+"@"+networkPlacementId;

        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        // Sent before dispatch, so a view_request is recorded even when the switch below matches
        // no network.
        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "interstitial", "view_request", network, "", "", params);

        // Matches only the exact lowercase names "inmobi", "vungle" and "unity". Any other name is
        // just logged, and no display-failed callback is sent. InMobi's show takes only the
        // placement id, while the other two also take the activity.
        switch (network) {
            case "inmobi":
                inMobiAdsManager.showInterstitialAd(networkPlacementId);
                break;
            case "vungle":
                vungleAdsManager.showInterstitialAd(activity, networkPlacementId);
                break;
            case "unity":
                unityAdsManager.showInterstitialAd(activity, networkPlacementId);
                break;
            default:
                Log.d("mediation log", "max: customAdapter: interstitial: no match found for network name in show interstitial ad call: "+network);
                break;
        }
    }

    /**
     * Uses the same validation chain and tracking as showInterstitialAd, but with the rewarded
     * wrapper and the "w2e" type, and configureReward runs before dispatch.
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        Log.d("mediation log", "max: customAdapter: rewarded: showRewardedAd: " + maxAdapterResponseParameters.getThirdPartyAdPlacementId());

        if(rewardedAdListener == null) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;
        }

        String psPlacementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        if(psPlacementId == null || psPlacementId.equals("")) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;
        }

        String networkPlacementId = rewardedAdListener.getPlacementIdLoaded();
        if(networkPlacementId == null || networkPlacementId.equals("")) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;
        }

        String network = rewardedAdListener.getNetworkLoaded();
        if(network == null || network.equals("")) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;
        }

        String params = maxAdapterResponseParameters.getAdUnitId()+"@"+psPlacementId+"@"+networkPlacementId;

        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "w2e", "view_request", network, "", "", params);

        // Inherited from MediationAdapterBase and given the response parameters. It runs before
        // the network show call, so it runs even when the network name matches no case.
        configureReward(maxAdapterResponseParameters);

        // If the named network's manager field was nulled by onDestroy, this dispatch calls a null
        // reference, because only the wrapper field is checked above.
        switch (network) {
            case "inmobi":
                inMobiAdsManager.showRewardedAd(networkPlacementId);
                break;
            case "vungle":
                vungleAdsManager.showRewardedAd(activity, networkPlacementId);
                break;
            case "unity":
                unityAdsManager.showRewardedAd(activity, networkPlacementId);
                break;
            default:
                Log.d("mediation log", "max: customAdapter: rewarded: no match found for network name in show rewarded ad call: "+network);
                break;
        }
    }

    /**
     * Returns seconds, which callers convert to milliseconds. If the controller or its runtimes is
     * null it falls back to 15, so the timeout posts after 15000 ms. Otherwise the per-type value
     * from the runtimes is used unchanged.
     */
    private int getInternalFlowRequestTimeoutTime(String type){
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        if(customAdapterController == null || customAdapterController.getCustomAdapterRuntimes() == null) {
            return 15;
        }

        return customAdapterController.getCustomAdapterRuntimes().getInternalFlowRequestTimeOut(type);
    }

    /**
     * Splits on "_" and parses only the second segment. "pid_2.5_x" gives 2.5, and "pid" with no
     * underscore gives 0.0. A non-numeric second segment throws NumberFormatException, and a null
     * argument throws NullPointerException at split.
     */
    private double getCpmForPsPlacementId(String psPlacementId) {
        String[] arr = psPlacementId.split("_");
        if (arr.length < 2) {
            return 0.0;
        }
        return Double.parseDouble(arr[1]);
    }
}
