/*
 * Keeps MAX interstitial ad objects by ad unit ID and drives their load, show and removal, with
 * per-unit state held in the mediation interstitial model. Objects are stored through
 * updateAdUnitIdToAdObjMap or the map returned by getAdUnitIdToAdObjMap. load finds the matching
 * AdUnit, runs pre-load hooks, either fetches Amazon video bids or loads the ad directly, and logs
 * the request. isAdUnitAvailable and showAdForAdUnit read the same map, and showing clears the
 * unit's loaded flag, so a new load must mark it loaded before the next show. The map is static,
 * so every instance shares it.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnit;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.HashMap;

/**
 * Class is managing all MAX Mediation Interstitial Ads related data.
 */
public class MaxMediationInterstitialModel {
    /**
     * Filled on the first call of getMaxMediationMultipleInterstitialsInstance; each later call
     * returns that same instance.
     */
    private static MaxMediationInterstitialModel _maxMediationMultipleInterstitials;
    private final MaxAds _maxAds;
    /**
     * Static, so objects stored through any instance, including ones made with the public
     * constructor, are seen by all of them.
     */
    private static final HashMap<String, MaxInterstitialAd> _adUnitIdToAdObjMap = new HashMap<>();

    public MaxMediationInterstitialModel(MaxAds _maxAds) {
        this._maxAds = _maxAds;
    }

    /**
     * Only the first call's MaxAds is kept; arguments on later calls are ignored.
     */
    public static MaxMediationInterstitialModel getMaxMediationMultipleInterstitialsInstance(MaxAds _maxAds) {
        if (_maxMediationMultipleInterstitials == null) {
            _maxMediationMultipleInterstitials = new MaxMediationInterstitialModel(_maxAds);
        }
        return _maxMediationMultipleInterstitials;
    }

    public MaxInterstitialAd getAdObjForAdUnitId(String adUnitId) {
        if (!_adUnitIdToAdObjMap.containsKey(adUnitId)) {
            return null;
        }
        return _adUnitIdToAdObjMap.get(adUnitId);
    }

    public HashMap<String, MaxInterstitialAd> getAdUnitIdToAdObjMap() {
        return _adUnitIdToAdObjMap;
    }

    /**
     * Needs both the unit's loaded flag and a stored ad object before the SDK's isReady decides;
     * an ID with no stored object gives false.
     */
    public boolean isAdUnitAvailable(AdUnit adUnit) {
        MaxInterstitialAd adObj = getAdObjForAdUnitId(adUnit.getAdUnitId());
        if (adUnit.getLoaded() && adObj != null) {
            return adObj.isReady();
        }
        return false;
    }

    /**
     * Returns false without any request when the ad object is null or the interstitial model knows
     * no unit for its ID; true means a request was started, not that an ad arrived.
     */
    public boolean load(MaxInterstitialAd maxInterstitialAd, String reloadReason) {
        if (maxInterstitialAd == null) {
            return false;
        }
        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(maxInterstitialAd.getAdUnitId());
        if (adUnit == null) {
            return false;
        }
        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

        if (CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("interstitial")) {
            // Only when the custom adapter controller asks for it is this unit's ID written to the
            // SDK-wide disable_b2b_ad_unit_ids extra parameter.
            AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());
        }
        ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "interstitial");
        // Amazon video bids are fetched instead of a direct load only when APS is initialised,
        // video interstitials are enabled and the unit's PS ad type is 1; every other case calls
        // loadAd directly.
        if (_maxAds.maxMediationAPS.getInitDone() && _maxAds.maxMediationAPS.isAmazonVIAdsEnabled() && adUnit.getPsAdType() == 1) {
            _maxAds.maxMediationAPSVideoInterstitials.getAmazonVideoInterstitialBids(maxInterstitialAd);
        } else {
            maxInterstitialAd.loadAd();
        }
        //tracking
        {
            // Request tracking runs after either path, with the unit's request count sent as a
            // string.
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, reloadReason);
        }
        return true;
    }

    public void removeAdUnitFromMaps(String adUnitId) {
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        // The name is read first because the interstitial model removes the unit's data by name
        // rather than by ID.
        String currentAdUnitName = interstitialAdModel.getNameForAdUnitId(adUnitId);
        _adUnitIdToAdObjMap.remove(adUnitId);
        _adUnitIdToAdObjMap.remove(adUnitId);
        interstitialAdModel.removeAdUnitData(currentAdUnitName);
    }

    /**
     * Returns with nothing changed if the ad object, ceiling or floor is null, or if the unit is
     * unknown. Empty strings get defaults: a ceiling of "" with a floor of "2.5" sends "1000.0"
     * and "2.5".
     */
    public void setDynamicBidForAdView(Activity activity, MaxInterstitialAd adObj, String dynamicCeil, String dynamicFloor) {
        if (adObj == null || dynamicCeil == null || dynamicFloor == null) {
            return;
        }
        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());
        if (adUnit == null) {
            return;
        }
        dynamicCeil = dynamicCeil.isEmpty() ? "1000.0" : dynamicCeil;
        adObj.setExtraParameter("mCv4b", dynamicCeil);

        dynamicFloor = dynamicFloor.isEmpty() ? "0.0" : dynamicFloor;
        adObj.setExtraParameter("jC7Fp", dynamicFloor);


        // Set on the SDK-wide settings for this unit's ID, not on the ad object.
        AppLovinSdk.getInstance(activity).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());
        //update model
        adUnit.setCpmCeil(dynamicCeil);
        // The model stores the same strings that were sent to the ad object, then the unit is
        // filed again under its name so later lookups see them.
        adUnit.setCpmFloor(dynamicFloor);
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    /**
     * Returns false when no object is stored, after recording a debug counter; an exception while
     * building that counter is logged and not rethrown.
     */
    public boolean showAdForAdUnit(AdUnitIt adUnit) {
        MaxInterstitialAd maxInterstitialAd = getAdObjForAdUnitId(adUnit.getAdUnitId());

        if (maxInterstitialAd == null) {
            try {
                String adType = MediationUtil.getAdTypeNameForGamePlacement(adUnit.getCurrentlyUsedAs());
                Track.trackCounter("ad_tracking_debug", adType, "null_value_tracking", "", adUnit.getName(), "adObj_null", "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        } else {
            // The show is posted to the UI thread, so this method returns, and the tracking below
            // runs, without waiting for the ad to appear.
            Mediation.getInstance().getMActivity().runOnUiThread(() -> maxInterstitialAd.showAd(adUnit.getName(), Mediation.getInstance().getMActivity()));
            Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);
            // Zeroing the CPM and clearing the loaded flag makes isAdUnitAvailable return false
            // until a new load marks the unit loaded.
            adUnit.setCpm(0.0);
            adUnit.setLoaded(false);
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
            {
                {
                    _maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_request", "", PSUtil.isOnline() + "", adUnit.getAdUnitId());
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Replaces any object already stored under this ID.
     */
    public void updateAdUnitIdToAdObjMap(String adUnitId, MaxInterstitialAd adObj) {
        _adUnitIdToAdObjMap.put(adUnitId, adObj);
    }

}
