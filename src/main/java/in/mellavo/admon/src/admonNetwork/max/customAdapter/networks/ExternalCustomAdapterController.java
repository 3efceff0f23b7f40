/*
 * A lazily created singleton that drives the external network flow for banner, interstitial and
 * rewarded ads. startExternalWaterFall initializes seven network managers with the controller's
 * activity, then starts the waterfall on each ad type's listener singleton whose external flow is
 * on. The other methods route load, shown, request-tracking and cpm queries by the tracking name
 * "banner", "interstitial" or "w2e" to that type's listener. Each route first checks that the
 * type's external flow is running and that its listener exists. The instance also keeps, per ad
 * type, the network last recorded as shown, which sendBannerShowCall reads.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks;

import android.app.Activity;
import android.util.Log;

import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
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
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

/**
 * handles the external custom adapter flow: initializes the external networks, starts their waterfalls
 * and passes load and show events to the banner, interstitial and rewarded listeners.
 */
public class ExternalCustomAdapterController {

    /**
     * Set by the first getInstance call and returned by every later one.
     */
    private static ExternalCustomAdapterController instance;

    /**
     * network whose ad was shown, stored separately for banner, interstitial and rewarded.
     */
    private String networkShownForBanner, networkShownForInterstitial, networkShownForRewarded;

    /**
     * All three shown-network fields start as empty strings, so getNetworkShown returns "" and
     * sendBannerShowCall can call equals on networkShownForBanner before any ad has been shown.
     */
    public ExternalCustomAdapterController() {
        networkShownForBanner = "";
        networkShownForInterstitial = "";
        networkShownForRewarded = "";
    }

    /**
     * Creates the instance on first use; later calls return that same object.
     */
    public static ExternalCustomAdapterController getInstance() {
        if(instance == null) {
            instance = new ExternalCustomAdapterController();
        }
        return instance;
    }

    /**
     * initializes the external networks and starts the waterfall for each ad type running the external flow.
     */
    public void startExternalWaterFall() {
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

        // Both the user-level external flow check and the loaded config are required, so a call
        // made before the config loads initializes no network and starts no waterfall.
        if(!customAdapterController.isAnyExternalFlowLogicRunningForUser() || !customAdapterController.getIsCustomAdapterConfigLoaded()) {
            return;
        }

        // The same activity from CustomAdapterController is handed to each network manager, which
        // are initialized one after another in this fixed order before any waterfall starts.
        Activity activity = CustomAdapterController.getInstance().getActivity();
        InMobiAdsManager.initialize(activity);
        VungleAdsManager.initialize(activity);
        UnityAdsManager.initialize(activity);
        FyberAdsManager.initialize(activity);
        IronSourceAdsManager.initialize(activity);
        ChartboostAdsManager.initialize(activity);
        GoogleAdsManager.initialize(activity);

        // Sent as soon as the initialize calls return, with "success" passed as value2, so it
        // reports that initialization was started rather than each network's own result.
        sendCustomAdapterTracking("", "init_callback_eca", "", "success", "", "");

        // Each ad type is started in its own try block, so an exception while starting one type's
        // waterfall is logged and the remaining types still start.
        try {
            if(PSCustomAdapterBannerAdListener.getInstance() != null && customAdapterController.isExternalFlowRunningForBanners()) {
                PSCustomAdapterBannerAdListener.getInstance().startWaterfall(true);
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: " + e));
        }

        try {
            if(PSCustomAdapterInterstitialAdListener.getInstance() != null && customAdapterController.isExternalFlowRunningForInterstitial()) {
                PSCustomAdapterInterstitialAdListener.getInstance().startWaterfall(true);
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: " + e));
        }

        try {
            if(PSCustomAdapterRewardedAdListener.getInstance() != null && customAdapterController.isExternalFlowRunningForRewarded()) {
                PSCustomAdapterRewardedAdListener.getInstance().startWaterfall(true);
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: " + e));
        }

    }

    /**
     * handles a load ad call for an adunitId when external flow logic is running.
     * adunitId here can be for any ad type.
     */
    public void processLoadAdEvent(String adUnitId, String adTypeTrackingName) {
        // Returns before touching the request id when no external flow is running for the user at
        // all.
        if(!CustomAdapterController.getInstance().isAnyExternalFlowLogicRunningForUser()) {
            return;
        }

        // Null or empty ad unit ids and tracking names are dropped here, before the request id is
        // incremented.
        if(adTypeTrackingName == null || adTypeTrackingName.isEmpty() || adUnitId == null || adUnitId.isEmpty()) {
            return;
        }

        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

        //increase requestId for that adunit by one, as a new load request has been found.
        customAdapterController.incRequestIdForAdUnit(adUnitId);

        // The request id above is bumped for every non-empty tracking name, even one this switch
        // does not match or whose type has its external flow off; in those cases no listener is
        // called.
        switch (adTypeTrackingName) {
            case "banner":
                if(customAdapterController.isExternalFlowRunningForBanners() && PSCustomAdapterBannerAdListener.getInstance() != null) {
                    //pass max load call event to manger class.
                    //send onRequestCompare tracking and all other stuff that is related to onRequestCompare. tracking
                    PSCustomAdapterBannerAdListener.getInstance().sendRequestCompareTracking(adUnitId);
                }
                break;
            case "interstitial":
                //same for interstitial as above comment for banner.
                if(customAdapterController.isExternalFlowRunningForInterstitial() && PSCustomAdapterInterstitialAdListener.getInstance() != null) {
                    //pass max load call event to manger class.
                    //send onRequestCompare tracking and all other stuff that is related to onRequestCompare. tracking
                    PSCustomAdapterInterstitialAdListener.getInstance().sendRequestCompareTracking(adUnitId);
                }
                break;
            case "w2e":
                if(customAdapterController.isExternalFlowRunningForRewarded() && PSCustomAdapterRewardedAdListener.getInstance() != null) {
                    //pass max load call event to manger class.
                    //send onRequestCompare tracking and all other stuff that is related to onRequestCompare. tracking
                    PSCustomAdapterRewardedAdListener.getInstance().sendRequestCompareTracking(adUnitId);
                }
                break;
        }

    }

    /**
     * sends request tracking for the ps placement and resets its request data, for the given ad type.
     */
    public void fireRequestTrackingForExternalFlowLogic(String adTypeTrackingName, String psPlacementId, boolean isSuccess) {
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

        // A null adTypeTrackingName throws NullPointerException from this String switch, and an
        // unmatched name does nothing; unlike processLoadAdEvent there is no user-level flow
        // check, only the per-type one.
        switch (adTypeTrackingName) {
            case "banner":
                if(customAdapterController.isExternalFlowRunningForBanners() && PSCustomAdapterBannerAdListener.getInstance() != null) {
                    //send request tracking and reset the request data for the placement.
                    PSCustomAdapterBannerAdListener.getInstance().sendRequestTracking(psPlacementId, isSuccess);
                    // Both calls use the same psPlacementId, and the reset runs only after the
                    // request tracking has been sent.
                    PSCustomAdapterBannerAdListener.getInstance().resetPsIdRequestData(psPlacementId);
                }
                break;
            case "interstitial":
                //same for interstitial as above comment for banner.
                if(customAdapterController.isExternalFlowRunningForInterstitial() && PSCustomAdapterInterstitialAdListener.getInstance() != null) {
                    // Same pairing as the banner case, sending request tracking and then resetting
                    // the request data.
                    PSCustomAdapterInterstitialAdListener.getInstance().sendRequestTracking(psPlacementId, isSuccess);
                    PSCustomAdapterInterstitialAdListener.getInstance().resetPsIdRequestData(psPlacementId);
                }
                break;
            case "w2e":
                if(customAdapterController.isExternalFlowRunningForRewarded() && PSCustomAdapterRewardedAdListener.getInstance() != null) {
                    PSCustomAdapterRewardedAdListener.getInstance().sendRequestTracking(psPlacementId, isSuccess);
                    PSCustomAdapterRewardedAdListener.getInstance().resetPsIdRequestData(psPlacementId);
                }
                break;
        }

    }

    /**
     * Stores the network under the matching ad type; an unmatched tracking name is ignored and a
     * null one throws NullPointerException from the switch.
     */
    public void setNetworkShown(String adTypeTrackingName, String network) {

        switch (adTypeTrackingName) {
            case "banner":
                networkShownForBanner = network;
                break;
            case "interstitial":
                networkShownForInterstitial = network;
                break;
            case "w2e":
                networkShownForRewarded = network;
                break;
        }
    }

    /**
     * reset network for which ad was shown.
     */
    public void resetNetworkShown(String adTypeTrackingName) {

        // Resets to "" rather than null, so getNetworkShown keeps returning a string and
        // sendBannerShowCall's equals call keeps working.
        switch (adTypeTrackingName) {
            case "banner":
                networkShownForBanner = "";
                break;
            case "interstitial":
                networkShownForInterstitial = "";
                break;
            case "w2e":
                networkShownForRewarded = "";
                break;
        }


    }


    /**
     * Returns "" both for an unmatched tracking name and for a type with nothing recorded, so
     * callers cannot tell the two apart.
     */
    public String getNetworkShown(String adTypeTrackingName) {
        switch (adTypeTrackingName) {
            case "banner":
                return networkShownForBanner;
            case "interstitial":
                return networkShownForInterstitial;
            case "w2e":
                return networkShownForRewarded;
        }
        return "";
    }

    /**
     * load count for an adUnitId, as kept by MaxAds.
     */
    public int getLoadCountForAdUnit(String adUnitId) {
        // Plain delegation; the count is owned by MaxAds, not by this class.
        return MaxAds.getInstance().getLoadCountForAdUnit(adUnitId);
    }

    /**
     * get historic cpm average for an ad type tracking name.
     */
    public double getHistoricCpmAverage(String adTypeTrackingName) {
        // The tracking name is first mapped to an ad type, because the historic data is looked up
        // by ad type rather than by tracking name.
        String adType = MediationUtil.getAdTypeForTrackingName(adTypeTrackingName);

        return Mediation.getInstance().getFeatureController().getHistoricDataNative().getDartHistoricCpmAverageForAdType(adType);
    }

    /**
     * get cpm of the shown placement for the ad type of the given ad unit name, -1 if not available.
     */
    public double getAdShownNetworkCpm(String adUnitName) {

        // -1.0 marks "no cpm available", and the caller gets it whenever the user has no external
        // flow running.
        if(!CustomAdapterController.getInstance().isAnyExternalFlowLogicRunningForUser()) {
            return -1.0;
        }

        // Stays -1.0 when the mapped tracking name matches no case, when that type's external flow
        // is off, or when its listener does not exist.
        double cpm = -1.0;

        // The ad unit name is mapped to a tracking name so the switch can pick the listener for
        // that ad type.
        String adTypeTrackingName = MediationUtil.getAdTypeTrackingNameForAdUnitName(adUnitName);

        switch (adTypeTrackingName) {
            case "banner":

                if(CustomAdapterController.getInstance().isExternalFlowRunningForBanners() && PSCustomAdapterBannerAdListener.getInstance() != null) {
                    cpm = PSCustomAdapterBannerAdListener.getInstance().getShownPlacementCpm();
                }
                break;

            case "interstitial":
                if(CustomAdapterController.getInstance().isExternalFlowRunningForInterstitial() && PSCustomAdapterInterstitialAdListener.getInstance() != null) {
                    cpm = PSCustomAdapterInterstitialAdListener.getInstance().getShownPlacementCpm();
                }
                break;
            case "w2e":
                if(CustomAdapterController.getInstance().isExternalFlowRunningForRewarded() && PSCustomAdapterRewardedAdListener.getInstance() != null) {
                    cpm = PSCustomAdapterRewardedAdListener.getInstance().getShownPlacementCpm();
                }
                break;
        }

        return cpm;
    }

    public void sendBannerShowCall() {
        try {
            // The call is forwarded only when the network last recorded for banners is
            // "chartboost". For example, after setNetworkShown("banner", "chartboost") it is
            // forwarded, while after resetNetworkShown("banner") the stored "" fails the check and
            // nothing is sent.
            if(PSCustomAdapterBannerAdListener.getInstance() != null && networkShownForBanner.equals("chartboost")) {
                PSCustomAdapterBannerAdListener.getInstance().sendBannerShowCall();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }




    /**
     * get cpm from the ps placementId, the part after the first "_".
     */
    public double getCpmForPsPlacementId(String psPlacementId) {
        // Returns the piece between the first and second "_", not the whole rest of the id. For
        // example "x_2.5" gives 2.5, "x_2_3" gives 2.0, and both "x" and "x_" give 0, because
        // split drops trailing empty strings. A second piece that is not a number throws
        // NumberFormatException to the caller.
        String[] arr = psPlacementId.split("_");

        if(arr.length < 2) {
            return 0;
        }
        return Double.parseDouble(arr[1]);
    }

    /*--------------------------------------TRACKING FUNCTIONS---------------------------------*/

    public static void sendCustomAdapterTracking(String event, String type, String value1, String value2, String impressionCPM, String value3) {
        // Every external event is counted under the "ps_custom_adapter_external" group, with the
        // impression cpm in the sixth position and the last two fields always empty.
        Track.trackCounter("ps_custom_adapter_external", event, type, value1, value2, impressionCPM, value3, "", "");
    }

    public void handleAdShownEvent(String adUnitName, String adUnitId) {
        // The whole body is in a try block, so any exception here is logged through Analytics and
        // never reaches the caller.
        try {
            CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

            // Nothing is done unless an external flow is running for the user.
            if(!customAdapterController.isAnyExternalFlowLogicRunningForUser()) {
                return;
            }

            // The tracking name is mapped from the ad unit name, and the null check below runs
            // before the switch, so a failed mapping returns quietly.
            String adTypeTrackingName = MediationUtil.getAdTypeTrackingNameForAdUnitName(adUnitName);

            if(adTypeTrackingName == null || adTypeTrackingName.isEmpty() || adUnitId == null || adUnitId.isEmpty()) {
                return;
            }

            switch (adTypeTrackingName) {
                case "banner":

                    if(customAdapterController.isExternalFlowRunningForBanners()) {
                        if(PSCustomAdapterBannerAdListener.getInstance() != null) {
                            // Called for the shown ad unit only when the banner external flow is
                            // on and its listener exists; the interstitial and rewarded cases
                            // below follow the same rule.
                            PSCustomAdapterBannerAdListener.getInstance().incrementAdNotShownAndDestroy(adUnitId);
                        }
                    }
                    break;
                case "interstitial":
                    if(customAdapterController.isExternalFlowRunningForInterstitial()) {
                        if(PSCustomAdapterInterstitialAdListener.getInstance() != null) {
                            PSCustomAdapterInterstitialAdListener.getInstance().incrementAdNotShownAndDestroy(adUnitId);
                        }
                    }
                    break;
                case "w2e":
                    if(customAdapterController.isExternalFlowRunningForRewarded()) {
                        if(PSCustomAdapterRewardedAdListener.getInstance() != null) {
                            PSCustomAdapterRewardedAdListener.getInstance().incrementAdNotShownAndDestroy(adUnitId);
                        }
                    }
                    break;
                default:
                    // An unmatched tracking name is only logged at error level; no listener is
                    // called.
                    Log.e("admon", "mediation log: max: customAdapter: wrong ad type passed in ad shown event: " + adTypeTrackingName);
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: handleAdShownEvent: error: " + e));
        }
    }
}
