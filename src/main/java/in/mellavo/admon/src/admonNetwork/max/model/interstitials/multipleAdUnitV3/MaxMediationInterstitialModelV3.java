/*
 * Holds MAX interstitial ad objects by ad unit ID for one owner and handles their availability
 * check, load, dynamic price bounds and show. Objects are stored through updateAdUnitIdToAdObjMap
 * or the returned map, then read by isAdUnitAvailable and showAdForAdUnit. load either fetches
 * Amazon video bids or loads the ad directly, then logs the request. A floor switch, off by
 * default, decides whether setDynamicBidForAdView sends a floor to the ad object. Showing leaves
 * the unit's loaded flag and CPM unchanged.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnitV3;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.Locale;

/**
 * Class is managing all MAX Mediation Interstitial Ads related data.
 */
public class MaxMediationInterstitialModelV3 {
    private final MaxAds _maxAds;
    /**
     * Per instance, so each owner keeps its own set of ad objects.
     */
    private final HashMap<String, MaxInterstitialAd> _adUnitIdToAdObjMap = new HashMap<>();
    /**
     * Off by default; while it is off, no floor parameter reaches the ad object.
     */
    private boolean floorSwitch = false;

    protected MaxMediationInterstitialModelV3(MaxAds _maxAds) {
        this._maxAds = _maxAds;
    }

    protected MaxInterstitialAd getAdObjForAdUnitId(String adUnitId) {
        if (!_adUnitIdToAdObjMap.containsKey(adUnitId)) {
            return null;
        }
        return _adUnitIdToAdObjMap.get(adUnitId);
    }

    protected HashMap<String, MaxInterstitialAd> getAdUnitIdToAdObjMap() {
        return _adUnitIdToAdObjMap;
    }

    protected boolean getFloorSwitch() {
        return floorSwitch;
    }

    /**
     * True only if the unit is flagged loaded, an object is stored for its ID and the SDK reports
     * that object ready.
     */
    protected boolean isAdUnitAvailable(AdUnit adUnit) {
        MaxInterstitialAd adObj = getAdObjForAdUnitId(adUnit.getAdUnitId());
        if (adUnit.getLoaded() && adObj != null) {
            return adObj.isReady();
        }
        return false;
    }

    /**
     * Returns false for a null ad object or an ID the interstitial model does not know; true once
     * a request has been issued.
     */
    protected boolean load(MaxInterstitialAd maxInterstitialAd, String reloadReason) {
        if (maxInterstitialAd == null) {
            return false;
        }
        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(maxInterstitialAd.getAdUnitId());
        if (adUnit == null) {
            return false;
        }
        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

        // Amazon video bids replace the direct load only when APS is initialised, video
        // interstitials are enabled and the unit's PS ad type is 1.
        if (_maxAds.maxMediationAPS.getInitDone() && _maxAds.maxMediationAPS.isAmazonVIAdsEnabled() && adUnit.getPsAdType() == 1) {
            _maxAds.maxMediationAPSVideoInterstitials.getAmazonVideoInterstitialBids(maxInterstitialAd);
        } else {
            maxInterstitialAd.loadAd();
        }
        //tracking
        {
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, reloadReason);
        }
        return true;
    }

    /**
     * A null argument other than activity, or an unknown unit, ends the call with nothing changed.
     * A ceiling that isStringValid rejects falls back to "1000.0"; the floor falls back to "0.0"
     * only while the switch is on.
     */
    protected void setDynamicBidForAdView(Activity activity, MaxInterstitialAd adObj, String dynamicCeil, String dynamicFloor) {
        if (adObj == null || dynamicCeil == null || dynamicFloor == null) {
            return;
        }
        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        // Both values are parsed before anything is set, so a string that passes isStringValid but
        // is not a number throws NumberFormatException and leaves the ad object untouched.
        String formattedCeil = MediationUtil.isStringValid(dynamicCeil) ? String.format(Locale.US, "%5f", Double.parseDouble(dynamicCeil)) : "";
        String formattedFloor = MediationUtil.isStringValid(dynamicFloor) ? String.format(Locale.US, "%5f", Double.parseDouble(dynamicFloor)) : "";

        //set dynamic ceil
        dynamicCeil = MediationUtil.isStringValid(dynamicCeil) ? dynamicCeil : "1000.0";
        adObj.setExtraParameter("mCv4b", dynamicCeil);

        //set dynamic floor only when the floor switch is on
        if (floorSwitch) {
            dynamicFloor = MediationUtil.isStringValid(dynamicFloor) ? dynamicFloor : "0.0";
            adObj.setExtraParameter("jC7Fp", dynamicFloor);
        }
        //update model
        adUnit.setCpmCeil(dynamicCeil);
        // With the switch off, the model stores the floor exactly as passed while the ad object
        // gets none; for example, with the switch off and a floor of "", the ad gets a ceiling of
        // "1000.0" and the model keeps an empty floor.
        adUnit.setCpmFloor(dynamicFloor);
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    protected void setFloorSwitch(boolean floorSwitch) {
        this.floorSwitch = floorSwitch;
    }

    /**
     * Returns false after a debug counter when no object is stored; otherwise the show is posted
     * to the UI thread and tracking runs at once.
     */
    protected boolean showAdForAdUnit(AdUnit adUnit) {
        MaxInterstitialAd maxInterstitialAd = getAdObjForAdUnitId(adUnit.getAdUnitId());

        if (maxInterstitialAd == null) {
            try {
                String adType = MediationUtil.getAdTypeNameForGamePlacement(adUnit.getCurrentlyUsedAs());
                Track.trackCounter("ad_tracking_debug", adType, "null_value_tracking", "", adUnit.getName(), "adObj_null", "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        } else {
            Mediation.getInstance().getMActivity().runOnUiThread(() -> maxInterstitialAd.showAd(adUnit.getName(), Mediation.getInstance().getMActivity()));
            Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);
            //tracking
            {
                _maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_request", "", PSUtil.isOnline() + "", adUnit.getAdUnitId());
            }
            return true;
        }

        return false;
    }

    /**
     * Replaces any earlier object stored under the same ID.
     */
    protected void updateAdUnitIdToAdObjMap(String adUnitId, MaxInterstitialAd adObj) {
        _adUnitIdToAdObjMap.put(adUnitId, adObj);
    }

}
