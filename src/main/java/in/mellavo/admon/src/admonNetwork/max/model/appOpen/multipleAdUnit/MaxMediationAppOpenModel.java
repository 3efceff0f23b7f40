/*
 * Wraps loading, floor setting and showing of app-open ads across several MAX ad units, keeping
 * the matching AdUnit records in Mediation's app-open model in step. The id-to-ad map is static,
 * so instances made through the constructor and the lazy singleton share it. An ad object must be
 * registered through updateAdUnitIdToAdObjMap before isAdUnitAvailable or showAdForAdUnit can find
 * it.
 */
package in.mellavo.admon.src.admonNetwork.max.model.appOpen.multipleAdUnit;

import android.app.Activity;

import com.applovin.mediation.ads.MaxAppOpenAd;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitAo;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.common.PSUtil;

import java.util.HashMap;

public class MaxMediationAppOpenModel {
    private final MaxAds _maxAds;
    /**
     * Created on the first call to the getter; the MaxAds passed by later callers is ignored.
     */
    private static MaxMediationAppOpenModel _maxMediationMultipleAppOpen = null;
    private static final HashMap<String, MaxAppOpenAd> _adUnitIdToAdObjMap = new HashMap<>();

    public MaxMediationAppOpenModel(MaxAds maxAds) {
        _maxAds = maxAds;
    }

    public static MaxMediationAppOpenModel getMaxMediationMultipleAppOpenInstance(MaxAds maxAds){
        if(_maxMediationMultipleAppOpen == null){
            _maxMediationMultipleAppOpen = new MaxMediationAppOpenModel(maxAds);
        }
        return _maxMediationMultipleAppOpen;
    }

    public MaxAppOpenAd getAdObjForAdUnitId(String adUnitId) {
        // Returns null for an unregistered id.
        return _adUnitIdToAdObjMap.containsKey(adUnitId) ? _adUnitIdToAdObjMap.get(adUnitId) : null;
    }

    public HashMap<String, MaxAppOpenAd> getAdUnitIdToAdObjMap() {
        return _adUnitIdToAdObjMap;
    }

    /**
     * Available only when the unit is flagged loaded, an ad object is registered for its id and
     * the SDK reports that object ready.
     */
    public boolean isAdUnitAvailable(AdUnit adUnit){
        MaxAppOpenAd maxAppOpenAdObj = getAdObjForAdUnitId(adUnit.getAdUnitId());
        return adUnit.getLoaded() && maxAppOpenAdObj != null && maxAppOpenAdObj.isReady();
    }

    /**
     * Returns false for a null ad or for an id that the app-open model does not know. UID tokens
     * are pushed to the networks before loadAd so the request carries them. True means a request
     * was made, not that an ad has loaded.
     */
    public boolean load(MaxAppOpenAd appOpenAd) {
        if(appOpenAd == null){
            return false;
        }

        AdUnit currentAd = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(appOpenAd.getAdUnitId());
        if(currentAd == null){
            return false;
        }

        UidIntegration.getUidIntegrationObj().setUidTokenToNetworks();
        appOpenAd.loadAd();
        new StringBuilder().append("mediation log: max: multiple appOpen: request appOpen ")
                .append(currentAd.getName());
        return true;
    }

    /**
     * Does nothing for a null ad or price, or for an unknown ad unit.
     */
    public void setDynamicBidForAdView(Activity mActivity, MaxAppOpenAd appOpenAd, String adDynamicPrice) {
        if(appOpenAd == null || adDynamicPrice == null) {
            return;
        }

        AdUnitAo currentAd = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(appOpenAd.getAdUnitId());
        if(currentAd == null){
            return;
        }

        new StringBuilder().append("mediation log: max: multiple appOpen: setDynamicBid data ")
                .append(appOpenAd.getAdUnitId()).append(" floor: ").append(adDynamicPrice);
        // An empty price becomes "0.0". The same value is set on the ad as an extra parameter and
        // as the unit's floor, and the unit is then written back to the model's name map.
        adDynamicPrice =  adDynamicPrice.isEmpty()? "0.0" : adDynamicPrice;
        appOpenAd.setExtraParameter("jC7Fp", adDynamicPrice);
        currentAd.setCpmFloor(adDynamicPrice);
        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(currentAd.getName(), currentAd);
    }

    public boolean showAdForAdUnit(AdUnitAo currentAd) {
        MaxAppOpenAd appOpenAdObj = getAdObjForAdUnitId(currentAd.getAdUnitId());
        if(appOpenAdObj == null){
            return false;
        }

        // Only the show call is posted to the UI thread. Tracking and the state reset below run at
        // once on the calling thread.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> appOpenAdObj.showAd(currentAd.getName()));
        Mediation.getInstance().getUnifiedTracking().viewRequest(currentAd);
        // Resetting cpm to 0.0 and clearing the loaded flag makes isAdUnitAvailable return false
        // until the unit loads again.
        currentAd.setCpm(0.0);
        currentAd.setLoaded(false);
        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(currentAd.getName(), currentAd);
        _maxAds.sendAdTrackingWithAdUnitId(currentAd, "view_request", "", PSUtil.isOnline()+"", currentAd.getAdUnitId()); //track view-request
        return true;
    }

    public void updateAdUnitIdToAdObjMap(String adUnitId, MaxAppOpenAd maxAppOpenAd){
        // A second registration for the same id replaces the earlier ad object.
        _adUnitIdToAdObjMap.put(adUnitId, maxAppOpenAd);
        new StringBuilder().append("mediation log: max: multiple appOpen: updateAdUnitIdToAdObjMap: ").append(_adUnitIdToAdObjMap);
    }
}
