/*
 * Runs a set of AppLovin MAX app-open ad units named app_open_0, app_open_1 and so on, kept in the
 * shared AppOpenAdModel of the Mediation singleton. init reads a JSON config stored by
 * updateAdUnit and registers every listed unit, but gives only app_open_0 an ad object and a load
 * request at once. The other units are parked with a null ad object, and
 * scheduleAppOpenAdUnitInitializer brings them up one at a time. Each step is gated by a memory
 * check and a shrinking allowance, and the chain continues 30 seconds after each success. load
 * sets a CPM floor from the historic average passed to setCachingMultipleAppOpenDynamicBid and
 * from the best loaded CPM, then asks MaxMediationAppOpenModel to load. The on* handlers take MAX
 * ad data, update the shared records, send tracking, retry failed loads with back-off, and may
 * recreate the first unit when another unit is hidden.
 */
package in.mellavo.admon.src.admonNetwork.max.model.appOpen.multipleAdUnit;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import in.mellavo.admon.model.adTypeModel.AppOpenAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitAo;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.features.appOpen.caching.AppOpenAdUnitCaching;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is shared through getMaxMediationAppOpenControllerInstance, so every field
 * below holds process-wide state for all app-open units.
 */
public class MaxMediationAppOpenController {
    private static MaxMediationAppOpenController _maxMediationAppOpenController;
    /**
     * Holds the map from ad unit id to MaxAppOpenAd. A null value there marks a unit that is
     * registered but still waiting for the scheduler to initialise it.
     */
    private final MaxMediationAppOpenModel _maxMediationMultipleAppOpen;
    private final MaxAds _maxAds;
    /**
     * Number of extra units the scheduler may still initialise. init sets it to the caching
     * runtime's maxAdUnitsAllowed minus one, for app_open_0, so an allowance of 3 gives 2. Each
     * successful scheduled init lowers it by one, and at zero or below the scheduler stops.
     */
    int _maxAppOpenAdUnitsAllowed = 0;
    /**
     * Config stored by updateAdUnit and read by init through its MULTIPLE_APPOPEN string. While it
     * is null, init does nothing.
     */
    JSONObject adUnitIdObj = null;
    /**
     * Set true in onAdDisplayed and false in onAdHidden. Read through getIsAdPlaying.
     */
    private boolean _isAdPlaying = false;
    /**
     * Counts back-to-back failed memory checks in scheduleAppOpenAdUnitInitializer. At zero the
     * next attempt has no delay, and each success resets it to zero.
     */
    private int _initRetryCount = 0;
    /**
     * Historic average CPM set by setCachingMultipleAppOpenDynamicBid. load multiplies it by
     * cpmFloorMultiplier1 to get one bound of the floor, and records it on every request. Its
     * start value of 0.0 makes that bound zero for any finite multiplier.
     */
    private double historicAvgValue = 0.0d;

    /**
     * Takes the model instance tied to the same MaxAds, so the controller and the model share one
     * ad-object map.
     */
    private MaxMediationAppOpenController(MaxAds maxAds) {
        this._maxMediationMultipleAppOpen = MaxMediationAppOpenModel.getMaxMediationMultipleAppOpenInstance(maxAds);
        this._maxAds = maxAds;
    }

    /**
     * Reports the end of unit initialisation as "allowed@initialised", for example "3@3" once
     * three units hold ad objects. Called when the allowance runs out or no pending unit is left.
     */
    private void fireAdUnitInitCompletedTracking() {
        AppOpenAdUnitCaching appOpenCachingInstance = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
        int maxAdUnitsAllowed = appOpenCachingInstance.getAppOpenCachingRuntime().maxAdUnitsAllowed;
        this._maxAds.sendAdTracking("app_open", "ad_unit_init", maxAdUnitsAllowed + "@" + getNumberOfAdUnitsInitialised(), "completed", "", "");
    }

    /**
     * Walks unit names in sorted string order and returns the first unit whose id has no ad
     * object, that is, one parked by initialiseAdUnit with createAdObjs false. String order puts
     * app_open_10 before app_open_2. If every unit has an ad object, the final lookup uses an
     * empty id, and the scheduler takes a null result to mean nothing is pending.
     */
    private AdUnitAo getAdUnitWithNullAdObj() {
        String adUnitId = "";
        AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
        ArrayList sortedKeys = new ArrayList(appOpenAdModel.getNameToAdUnitMap(1).keySet());
        Collections.sort(sortedKeys);
        Iterator it = sortedKeys.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AdUnit adUnitForName = appOpenAdModel.getAdUnitForName((String) it.next());
            if (adUnitForName != null) {
                if (this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitForName.getAdUnitId()) == null) {
                    adUnitId = adUnitForName.getAdUnitId();
                    break;
                }
            }
        }
        return appOpenAdModel.getAdUnitForAdUnitId(adUnitId);
    }

    private String getAllAppOpenAvailableCpm() {
        ArrayList<String> loadedCpms = new ArrayList<>();
        TreeMap<String, AdUnitAo> treeMap = new TreeMap<>(Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1));
        for (Map.Entry<String, AdUnitAo> entry : treeMap.entrySet()) {
            AdUnitAo adUnitAo = (AdUnitAo) entry.getValue();
            if (adUnitAo != null && adUnitAo.getLoaded()) {
                loadedCpms.add(String.valueOf(adUnitAo.getCpm()));
            }
        }
        return String.join("@", loadedCpms);
    }

    /**
     * Highest CPM among loaded units, or 0.0 when none is loaded. load uses it as the competing
     * price in the floor formula.
     */
    private double getMaxLoadedCpmForAppOpen() {
        double maxCpm = 0.0d;
        for (Map.Entry<String, AdUnitAo> entry : Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitAo adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                maxCpm = Double.max(maxCpm, adUnit.getCpm());
            }
        }
        return maxCpm;
    }

    /**
     * Lazily creates the instance, so only the first caller's maxAds is used and later calls
     * return that same instance.
     */
    public static MaxMediationAppOpenController getMaxMediationAppOpenControllerInstance(MaxAds maxAds) {
        if (_maxMediationAppOpenController == null) {
            _maxMediationAppOpenController = new MaxMediationAppOpenController(maxAds);
        }
        return _maxMediationAppOpenController;
    }

    /**
     * Registers _maxAds as the revenue, event and review listener, so MAX events for this ad go to
     * MaxAds. The caller must put the returned object into the model map, because load and the
     * handlers look it up there.
     */
    public MaxAppOpenAd createAppOpenAdObj(Activity activity, String adUnitId) {
        MaxAppOpenAd maxAppOpenAd = new MaxAppOpenAd(adUnitId, activity);
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: init logic: ad object is created: ");
        sb.append(adUnitId);
        maxAppOpenAd.setRevenueListener(this._maxAds);
        maxAppOpenAd.setListener(this._maxAds);
        maxAppOpenAd.setAdReviewListener(this._maxAds);
        return maxAppOpenAd;
    }

    /**
     * Creates only the bookkeeping record for the unit, with fixed type values. No MAX ad object
     * is made here.
     */
    public AdUnitAo createAppOpenAdUnit(String adUnitName, String adUnitId) {
        return new AdUnitAo(6, adUnitName, 4, adUnitId, "app_open", "max_app_open", 4, 1);
    }

    /**
     * Names of non-null units in sorted order, joined by "@" with the trailing separator cut, for
     * example "app_open_0@app_open_1". The result is empty when there are none.
     */
    public String getDefaultAppOpenAdUnitNames() {
        StringBuilder sb = new StringBuilder();
        TreeMap<String, AdUnitAo> treeMap = new TreeMap<>(Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1));
        for (Map.Entry<String, AdUnitAo> entry : treeMap.entrySet()) {
            Object adUnit = entry.getValue();
            String adUnitName = (String) entry.getKey();
            if (adUnit != null) {
                sb.append(adUnitName);
                sb.append("@");
            }
        }
        if (!sb.toString().isEmpty()) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }
        return sb.toString();
    }

    /**
     * Always gives "app_open_0". load falls back to this unit for an empty id, and onAdHidden and
     * reLoadAppOpenAd treat it apart from the others.
     */
    public String getFirstAppOpenName() {
        return "APP_OPEN".toLowerCase() + "_0";
    }

    /**
     * Names of units that hold a non-null ad object, in the map's own iteration order. Only one
     * trailing character is dropped, so separator is expected to be a single character.
     */
    public String getInitializedAdUnitNames(String separator) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, AdUnitAo> entry : Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitAo adUnit = entry.getValue();
            if (adUnit != null && this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnit.getAdUnitId()) != null) {
                sb.append(entry.getKey());
                sb.append(separator);
            }
        }
        if (!sb.toString().isEmpty()) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("mediation log: max: multiple appOpen: getInitializedAdUnitNames: ");
        sb2.append(sb);
        return sb.toString();
    }

    public boolean getIsAdPlaying() {
        return this._isAdPlaying;
    }

    /**
     * Counts non-null ad objects whose id still resolves to a record in AppOpenAdModel, so parked
     * null entries are not counted. The keys are copied into a list before the walk. Any exception
     * is logged and the count reached so far is returned.
     */
    public int getNumberOfAdUnitsInitialised() {
        ArrayList adUnitIds = new ArrayList(this._maxMediationMultipleAppOpen.getAdUnitIdToAdObjMap().keySet());
        int count = 0;
        try {
            AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
            Iterator it = adUnitIds.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MaxAppOpenAd adObjForAdUnitId = this._maxMediationMultipleAppOpen.getAdObjForAdUnitId((String) it.next());
                if (!(adObjForAdUnitId == null || appOpenAdModel.getAdUnitForAdUnitId(adObjForAdUnitId.getAdUnitId()) == null)) {
                    count++;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return count;
    }

    /**
     * Number of loaded units. load uses it to decide on the floor, and load and onAdLoaded use it
     * to build their "hasLoaded@count" tracking string.
     */
    public int getNumberOfLoadedAdUnits() {
        int count = 0;
        for (Map.Entry<String, AdUnitAo> entry : Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitAo adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Needs updateAdUnit to have stored a config holding MULTIPLE_APPOPEN, a JSON string that maps
     * app_open_0, app_open_1 and so on to ad unit ids. Without it the method returns at once.
     */
    public void init() {
        String adUnitName;
        JSONObject adUnitConfig = this.adUnitIdObj;
        if (adUnitConfig != null) {
            if (adUnitConfig.has("MULTIPLE_APPOPEN")) {
                Track.trackCounter("ad_tracking_max", "app_open_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("mediation log: max: multiple appOpen: init adUnits ");
                    sb.append(this.adUnitIdObj.getString("MULTIPLE_APPOPEN"));
                    String multipleAppOpenStr = this.adUnitIdObj.getString("MULTIPLE_APPOPEN");
                    // A string that fails MediationUtil.isStringValid turns off app-open caching
                    // eligibility and stops init. That also stops later scheduling, because the
                    // scheduler checks eligibility.
                    if (!MediationUtil.isStringValid(multipleAppOpenStr)) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("mediation log: max: multiple appOpen: null config received: ");
                        sb2.append(multipleAppOpenStr.isEmpty());
                        sb2.append(" ");
                        sb2.append(multipleAppOpenStr.equals("null"));
                        this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().setFeatureEligibility(false);
                        return;
                    }
                    // Reserves one unit of the allowance for app_open_0, which is started directly
                    // below rather than by the scheduler.
                    this._maxAppOpenAdUnitsAllowed = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getAppOpenCachingRuntime().maxAdUnitsAllowed - 1;
                    JSONObject multipleAppOpenJson = new JSONObject(multipleAppOpenStr);
                    // Clears earlier APP_OPEN data before the numbered units are registered.
                    Mediation.getInstance().getAppOpenAdModel().removeAdUnitData("APP_OPEN");
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("mediation log: max: multiple appOpen: updateAdUnits object: ");
                    sb3.append(multipleAppOpenJson);
                    int i = 0;
                    while (true) {
                        StringBuilder adUnitNameBuilder = new StringBuilder();
                        adUnitNameBuilder.append("APP_OPEN".toLowerCase());
                        adUnitNameBuilder.append("_");
                        adUnitNameBuilder.append(i);
                        adUnitName = adUnitNameBuilder.toString();
                        AdUnitAo adUnitForName = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(adUnitName);
                        // The walk ends at the first missing index, so a gap stops it. A config
                        // with only app_open_0 and app_open_2 handles app_open_0 alone.
                        if (!multipleAppOpenJson.has(adUnitName)) {
                            return;
                        }
                        String adUnitId = multipleAppOpenJson.getString(adUnitName);
                        if (adUnitForName == null) {
                            // Passed as createAdObjs, so only app_open_0 gets an ad object and a
                            // request now. It also starts the 30-second chain because
                            // scheduleNextAdUnit is true. Later names are parked with a null ad
                            // object.
                            boolean isFirstAppOpen = adUnitName.equals(getFirstAppOpenName());
                            // A unit that fails the selective-init check is not registered, and
                            // the walk moves on to the next index.
                            if (this._maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitId)) {
                                initialiseAdUnit(Mediation.getInstance().getMActivity(), adUnitName, adUnitId, isFirstAppOpen, true);
                            }
                        } else {
                            // A name that is already registered keeps its record, takes the new id
                            // and is asked to load again.
                            adUnitForName.setAdUnitId(adUnitId);
                            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitName, adUnitForName);
                            load(adUnitForName.getAdUnitId(), "initial_request");
                        }
                        i++;
                    }
                } catch (JSONException e) {
                    // A malformed JSON string or a non-string value is logged, and the units not
                    // yet handled are skipped.
                    Analytics.logException(e);
                }
            }
        }
    }

    /**
     * When createAdObjs is true, an ad object is created, stored and requested. When createAdObjs
     * is false, the id is stored with a null ad object so getAdUnitWithNullAdObj can pick it up
     * later. scheduleNextAdUnit decides whether initialising more units continues from here.
     */
    public void initialiseAdUnit(final Activity activity, String adUnitName, String adUnitId, boolean createAdObjs, boolean scheduleNextAdUnit) {
        // Both maps are updated so the unit can be found by name (showAd, scheduler) and by id
        // (load and the MAX handlers).
        AdUnitAo adUnitAo = createAppOpenAdUnit(adUnitName, adUnitId);
        AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
        appOpenAdModel.updateNameToAdUnitMap(adUnitName, adUnitAo);
        appOpenAdModel.updateAdUnitIdToNameMap(adUnitId, adUnitName);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("mediation log: max: multiple appOpen: init logic: initialiseAdUnit: ");
        sb2.append(adUnitAo.getJSONObject().toString());
        if (createAdObjs) {
            // The ad object must be in the model map before load, because load reads it from there
            // and returns false without it.
            MaxAppOpenAd maxAppOpenAd = createAppOpenAdObj(activity, adUnitId);
            this._maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(adUnitId, maxAppOpenAd);
            load(adUnitId, "initial_request");
            if (scheduleNextAdUnit) {
                // With no allowance left the chain ends with completion tracking. Otherwise the
                // scheduler runs 30 seconds later.
                if (this._maxAppOpenAdUnitsAllowed <= 0) {
                    fireAdUnitInitCompletedTracking();
                    return;
                } else {
                    // new Handler() binds to the calling thread's Looper, so this path must run on
                    // a thread that has one, such as the main thread.
                    new Handler().postDelayed(() -> scheduleAppOpenAdUnitInitializer(activity), TimeUnit.SECONDS.toMillis(30));
                    return;
                }
            } else {
                return;
            }
        } else {
            // The null entry is what getAdUnitWithNullAdObj looks for when picking the next unit
            // to initialise.
            this._maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(adUnitId, null);
        }
    }

    /**
     * A null unit is reported as unavailable. Otherwise the model decides, based on its own ad
     * object.
     */
    public boolean isAdUnitAvailable(AdUnit adUnit) {
        if (adUnit == null) {
            return false;
        }
        return this._maxMediationMultipleAppOpen.isAdUnitAvailable(adUnit);
    }

    /**
     * Caching eligibility can be turned off by init when the config is invalid. When it is off,
     * scheduling stops, load applies no floor and reLoadAppOpenAd does nothing.
     */
    public boolean isCachingMultipleAppOpenOn() {
        return this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getFeatureEligibility();
    }

    /**
     * An empty id resolves to the app_open_0 record, and any other id is looked up directly.
     * Returns false, with no request made, when no record exists, when the id has no ad object
     * (tracked as request_fail), or when the unit is already loaded and its ad is ready. Otherwise
     * it returns the model's load result.
     */
    public boolean load(String adUnitId, String requestSource) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: calling to load appOpen ");
        sb.append(adUnitId);
        AdUnitAo adUnitAo = adUnitId.isEmpty() ? Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(getFirstAppOpenName()) : Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnitAo == null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("mediation log: max: multiple appOpen: appOpen adUnit is null for ");
            sb2.append(adUnitId);
            return false;
        }
        MaxAppOpenAd adObjForAdUnitId = this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitId);
        if (adObjForAdUnitId == null) {
            this._maxAds.sendAdTrackingWithAdUnitId(adUnitAo, "request_fail", "", "");
            return false;
        } else if (adUnitAo.getLoaded() && adObjForAdUnitId.isReady()) {
            return false;
        } else {
            // runOnUiThread runs the bookkeeping at once when already on the UI thread and queues
            // it otherwise. The model's load below can therefore run before this block does.
            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                boolean isFloorApplied = false;
                adUnitAo.updateDataBeforeRequest(requestSource);
                adUnitAo.setAdRequestTime();
                adUnitAo.setLoadInProgress(true);
                adUnitAo.setUserAvgCpmAtRequest(String.valueOf(this.historicAvgValue));
                Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitAo.getName(), adUnitAo);
                StringBuilder loadLog = new StringBuilder();
                loadLog.append("mediation log: max: multiple appOpen: load call for ");
                loadLog.append(adObjForAdUnitId.getAdUnitId());
                loadLog.append(" ");
                loadLog.append(adUnitId);
                // Picks the weight for the IT CPM. If the compare switch is on, the configured
                // multiplier is used; otherwise the backfill switch gives 1.0, and with both off
                // it is 0.0, which drops the IT CPM from the floor.
                double itAsAppOpenMultiplierValue = Mediation.getInstance().getMediationAoHandler().getIsItCompareSwitchOnForAppOpen() ? Mediation.getInstance().getMediationAoHandler().getItAsAppOpenMultiplierValue() : Mediation.getInstance().getMediationAoHandler().getIsAppOpenBackfillSwitchEnabled() ? 1.0d : 0.0d;
                AppOpenAdUnitCaching appOpenCachingInstance = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
                // floor = min(historicAvg * m1, max(bestLoadedCpm, itCpm * weight) * m2). With
                // historic 2.0 and m1 1.5 the first bound is 3.0. With best loaded 1.0, itCpm 2.5,
                // weight 1.0 and m2 0.5 the second is 1.25, so the floor is "1.25".
                String cpmFloorValueToSet = String.valueOf(Math.min(this.historicAvgValue * appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier1, Math.max(getMaxLoadedCpmForAppOpen(), this._maxAds.getMaxITCpm() * itAsAppOpenMultiplierValue) * appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier2));
                boolean isCachingMultipleAppOpenOn = isCachingMultipleAppOpenOn();
                String trackedCpmFloor = "";
                // With caching off or the floor switch off, the unit is tagged no_floor with zero
                // values and tracking reports "0@false".
                if (!isCachingMultipleAppOpenOn || !appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorSwitch) {
                    adUnitAo.setCpmFloor("0.0");
                    adUnitAo.setCpmFloorMultiplier("0.0");
                    adUnitAo.setFloorType("no_floor");
                } else {
                    // With no loaded unit the floor sent to MAX is an empty string and is tracked
                    // as "0".
                    if (getNumberOfLoadedAdUnits() < 1) {
                        cpmFloorValueToSet = "";
                    }
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("mediation log: max: multiple appOpen: _cpmFloorValueToSet: ");
                    sb2.append(cpmFloorValueToSet);
                    this._maxMediationMultipleAppOpen.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), adObjForAdUnitId, cpmFloorValueToSet);
                    adUnitAo.setCpmFloor(cpmFloorValueToSet);
                    // The floor type comes from comparing strings. A floor equal to the
                    // multiplier-1 bound, including a tie with the other bound, is tagged
                    // floor_multiplier_1. Everything else, including an empty floor, is tagged
                    // floor_multiplier_2.
                    if (cpmFloorValueToSet.equals(String.valueOf(this.historicAvgValue * appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier1))) {
                        adUnitAo.setFloorType("floor_multiplier_1");
                        adUnitAo.setCpmFloorMultiplier(String.valueOf(appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier1));
                    } else {
                        adUnitAo.setFloorType("floor_multiplier_2");
                        adUnitAo.setCpmFloorMultiplier(String.valueOf(appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier2));
                    }
                    isFloorApplied = true;
                    trackedCpmFloor = cpmFloorValueToSet;
                }
                // Gives "true@2" with two loaded units and "false@0" with none.
                int numberOfLoadedAdUnits = getNumberOfLoadedAdUnits();
                StringBuilder sb3 = new StringBuilder();
                sb3.append(numberOfLoadedAdUnits > 0);
                sb3.append("@");
                sb3.append(numberOfLoadedAdUnits);
                String loadedState = sb3.toString();
                StringBuilder sb5 = new StringBuilder();
                if (trackedCpmFloor.isEmpty()) {
                    trackedCpmFloor = "0";
                }
                sb5.append(trackedCpmFloor);
                sb5.append("@");
                sb5.append(isFloorApplied);
                // The floor field reads "floor@applied", for example "1.25@true".
                this._maxAds.sendAdTracking("app_open", "request", Mediation.getInstance().getScreen(), loadedState, sb5.toString(), adUnitId);
                Mediation.getInstance().getUnifiedTracking().requestTracking(adUnitAo, requestSource);
            });
            return this._maxMediationMultipleAppOpen.load(adObjForAdUnitId);
        }
    }

    /**
     * Builds a message only and changes no state.
     */
    public void onAdClicked(MaxAd maxAd) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: ");
        sb.append(maxAd.getPlacement());
        sb.append(": onAdClicked");
    }

    /**
     * Builds a message only. It neither clears the playing flag nor triggers a reload.
     */
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: ");
        sb.append(maxAd.getPlacement());
        sb.append(": onAdDisplayFailed: error: ");
        sb.append(maxError.getMessage());
    }

    /**
     * Sets the playing flag before any lookup, so it is set even when no record is found. The
     * record comes from AppOpenAdModel when present and from MaxAds otherwise.
     */
    public void onAdDisplayed(MaxAd maxAd) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: ");
        sb.append(maxAd.getPlacement());
        sb.append(": onAdDisplayed, network ");
        sb.append(maxAd.getNetworkName());
        this._isAdPlaying = true;
        AdUnitAo adUnitForAdUnitId = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        AdUnit adUnit = adUnitForAdUnitId;
        if (adUnit != null) {
            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnitForAdUnitId);
        } else {
            adUnit = this._maxAds.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        }
        if (adUnit != null) {
            String cpmData = this._maxAds.getMaxITCpm() + "@" + getAllAppOpenAvailableCpm();
            String networkRevenue = maxAd.getNetworkName() + "@";
            try {
                // Locale.US keeps a dot as the decimal mark, so revenue is sent as for example
                // "0.002500".
                Formatter formatter = new Formatter(Locale.US);
                formatter.format("%.6f", Double.valueOf(maxAd.getRevenue()));
                networkRevenue = networkRevenue + formatter.toString();
                formatter.close();
            } catch (Exception e) {
                Analytics.logException(e);
            }
            // adUnitData is "id@networkPlacement@" plus the waterfall name when MAX supplies one.
            String adUnitData = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@";
            if (maxAd.getWaterfall() != null) {
                adUnitData = adUnitData + maxAd.getWaterfall().getName();
            }
            this._maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_cpm", cpmData, networkRevenue, adUnitData);
        }
    }

    /**
     * Clears the playing flag and the unit's current use. Hiding any unit other than app_open_0
     * may recreate app_open_0 through reLoadAppOpenAd. getBids then runs for the hidden unit's
     * name in every case.
     */
    public void onAdHidden(MaxAd maxAd) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: ");
        sb.append(maxAd.getPlacement());
        sb.append(": onAdHidden");
        this._isAdPlaying = false;
        AdUnit adUnitForAdUnitId = this._maxAds.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnitForAdUnitId != null) {
            adUnitForAdUnitId.resetCurrentlyUsedAs();
            if (!adUnitForAdUnitId.getName().equals(getFirstAppOpenName())) {
                reLoadAppOpenAd(maxAd);
            }
            this._maxAds.getBids(adUnitForAdUnitId.getName());
        }
    }

    /**
     * Failures for ids with no record are dropped with no retry.
     */
    public void onAdLoadFailed(String adUnitId, final MaxError maxError) {
        final AdUnitAo adUnitForAdUnitId = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnitForAdUnitId == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: max: multiple appOpen: onAdLoadFailed: adUnit is null ");
            sb.append(adUnitId);
            return;
        }
        // The record is written back into the name map before tracking and before the retry is
        // scheduled.
        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitForAdUnitId.getName(), adUnitForAdUnitId);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("mediation log: max: multiple appOpen: ");
        sb2.append(adUnitForAdUnitId.getName());
        sb2.append(": appOpen failed to load: ");
        sb2.append(maxError);
        // Retry delay doubles with each attempt, capped at 64 seconds
        final long millis = TimeUnit.SECONDS.toMillis((long) Math.min(64.0d, Math.pow(2.0d, (double) adUnitForAdUnitId.getRetryAttempt())));
        StringBuilder sb3 = new StringBuilder();
        sb3.append("mediation log: max: multiple appOpen: ");
        sb3.append(adUnitForAdUnitId.getName());
        sb3.append(": load failure, retry after: ");
        sb3.append(millis);
        sb3.append(" ");
        sb3.append(adUnitForAdUnitId.getRetryAttempt());
        String adUnitData = adUnitForAdUnitId.getAdUnitId() + "@";
        if (maxError.getWaterfall() != null) {
            adUnitData = adUnitData + maxError.getWaterfall().getName();
        }
        // Attempts 0, 3 and 6 give delays of 1, 8 and 64 seconds. Any attempt above 6 also waits
        // 64 seconds.
        this._maxAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, "load_fail", "" + adUnitForAdUnitId.getAdTimeToLoad(), maxError.toString().substring(0, 50), adUnitData);
        // The delayed task tracks the retry and calls load with retry_request. load returns false
        // with no request if the unit has become ready by then.
        new Handler().postDelayed(() -> {
            String adUnitIdPrefix = adUnitForAdUnitId.getAdUnitId() + "@";
            String waterfallInfo = maxError.getWaterfall() != null ? adUnitIdPrefix + maxError.getWaterfall().getName() : adUnitIdPrefix;
            _maxAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, "retry", "" + adUnitForAdUnitId.getRetryAttempt(), "", waterfallInfo);
            load(adUnitForAdUnitId.getAdUnitId(), "retry_request");
        }, millis);
    }

    /**
     * A null ad is ignored. The CPM is revenue times 1000, so revenue 0.0025 gives CPM 2.5.
     */
    public void onAdLoaded(MaxAd maxAd) {
        String eventType;
        if (maxAd == null) {
            return;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("mediation log: max: multiple appOpen: onAdLoaded: id ");
        sb2.append(maxAd.getAdUnitId());
        sb2.append(", network ");
        sb2.append(maxAd.getNetworkName());
        sb2.append(" revenue ");
        Locale locale = Locale.US;
        // The six-decimal US-format CPM is parsed back into a double and only added to the
        // message.
        double revenueCpm = Double.parseDouble(new Formatter(locale).format("%.6f", Double.valueOf(maxAd.getRevenue() * 1000.0d)).toString());
        sb2.append(revenueCpm);
        AdUnitAo adUnitForAdUnitId = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnitForAdUnitId == null) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("mediation log: max: multiple appOpen: onAdLoaded: adUnit is null ");
            sb3.append(maxAd.getAdUnitId());
            return;
        }
        MaxAppOpenAd adObjForAdUnitId = this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitForAdUnitId.getAdUnitId());
        // Without an ad object for the id nothing is updated or tracked.
        if (adObjForAdUnitId != null) {
            boolean ready = adObjForAdUnitId.isReady();
            // Only a ready ad sets the CPM and the loaded flag. A ready check that fails is
            // tracked as load_s_fail and leaves the record unloaded.
            if (ready) {
                adUnitForAdUnitId.setCpm(maxAd.getRevenue() * 1000.0d);
                adUnitForAdUnitId.setLoaded(true);
                Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitForAdUnitId.getName(), adUnitForAdUnitId);
                eventType = "load";
            } else {
                eventType = "load_s_fail";
                StringBuilder sb4 = new StringBuilder();
                sb4.append("mediation log: max: multiple appOpen: ");
                sb4.append(adUnitForAdUnitId.getName());
                sb4.append(": is loaded: fail");
                sb4.append(maxAd.getNetworkName());
                sb4.append(" - ");
                sb4.append(adUnitForAdUnitId.getAdUnitId());
            }
            // Mediation is told the result whether or not the ad is ready.
            Mediation.getInstance().updateAdUnitLoadStatus(ready, adUnitForAdUnitId);
            String adUnitIdAndPlacement = adUnitForAdUnitId.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@";
            String adUnitData = maxAd.getWaterfall() != null ? adUnitIdAndPlacement + maxAd.getWaterfall().getName() : adUnitIdAndPlacement;
            int numberOfLoadedAdUnits = getNumberOfLoadedAdUnits();
            // loadData is "timeToLoad@timeFromLastLoad@requestCount@", and loadedState such as
            // "true@1" is appended to it.
            String loadData = adUnitForAdUnitId.getAdTimeToLoad() + "@" + adUnitForAdUnitId.getTimeFromLastLoad() + "@" + adUnitForAdUnitId.getRequestCount() + "@";
            StringBuilder sb5 = new StringBuilder();
            sb5.append(numberOfLoadedAdUnits > 0) ;
            sb5.append("@");
            sb5.append(numberOfLoadedAdUnits);
            String loadedState = sb5.toString();
            String networkRevenue = maxAd.getNetworkName() + "@";
            try {
                Formatter formatter = new Formatter(locale);
                formatter.format("%.6f", Double.valueOf(maxAd.getRevenue()));
                networkRevenue = networkRevenue + formatter.toString();
                formatter.close();
            } catch (Exception e) {
                Analytics.logException(e);
            }
            this._maxAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, eventType, loadData + loadedState, networkRevenue, adUnitData);
            // Writes the record back again once tracking is done.
            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitForAdUnitId.getName(), adUnitForAdUnitId);
        }
    }

    /**
     * Acts only when caching is on, destroySwitch is on, and app_open_0 exists, has no load in
     * progress and holds an ad object. maxAd is used only for the waterfall name in the tracking
     * data.
     */
    public void reLoadAppOpenAd(MaxAd maxAd) {
        if (isCachingMultipleAppOpenOn()) {
            AppOpenAdUnitCaching appOpenCachingInstance = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
            if (appOpenCachingInstance.getAppOpenCachingRuntime().destroySwitch) {
                AdUnitAo adUnitForName = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(getFirstAppOpenName());
                if (adUnitForName != null && !adUnitForName.getLoadInProgress()) {
                    MaxAppOpenAd adObjForAdUnitId = this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitForName.getAdUnitId());
                    if (adObjForAdUnitId != null) {
                        Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnitForName, "appOpenCaching", "RELOAD_SWITCH", 4);
                        // The record is reset before the ad object is destroyed, so the unit no
                        // longer counts as loaded for floors or loaded counts.
                        adUnitForName.setCpm(0.0d);
                        adUnitForName.setLoaded(false);
                        adUnitForName.incDestroyCount();
                        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitForName.getName(), adUnitForName);
                        adObjForAdUnitId.destroy();
                        String adUnitData = adUnitForName.getAdUnitId() + "@";
                        if (maxAd.getWaterfall() != null) {
                            adUnitData = adUnitData + maxAd.getWaterfall().getName();
                        }
                        this._maxAds.sendAdTrackingWithAdUnitId(adUnitForName, "ad_destroy", "" + adUnitForName.getDestroyCount(), "", adUnitData);

                        // The fresh object replaces the destroyed one in the map before load,
                        // because load reads the object from the map.
                        MaxAppOpenAd maxAppOpenAd = createAppOpenAdObj(Mediation.getInstance().getMActivity(), adUnitForName.getAdUnitId());
                        _maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(adUnitForName.getAdUnitId(), maxAppOpenAd);
                        load(adUnitForName.getAdUnitId(), "RELOAD_SWITCH");
                    }
                }
            }
        }
    }

    /**
     * Does nothing while caching is off. Otherwise it schedules one attempt to give a parked unit
     * an ad object.
     */
    public void scheduleAppOpenAdUnitInitializer(final Activity activity) {
        long delay;
        if (isCachingMultipleAppOpenOn()) {
            AppOpenAdUnitCaching appOpenCachingInstance = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
            // First attempt runs immediately; later ones back off from 10s, doubling up to 320s
            if (this._initRetryCount == 0) {
                delay = 0;
            } else {
                // Retry counts 1, 2, 3, 4 and 5 give 10, 20, 40, 80 and 160 seconds. Counts from 6
                // up give 320 seconds.
                delay = TimeUnit.SECONDS.toMillis((long) Math.min(320.0d, Math.pow(2.0d, ((double) this._initRetryCount) - 1.0d) * 10.0d));
            }
            // Memory and the candidate unit are read now and kept for the delayed task. The check
            // therefore uses memory as it was when the attempt was scheduled.
            final long availableMemory = DeviceInfo.getAvailableMemory(activity);
            final int minMemoryAvailable = appOpenCachingInstance.getAppOpenCachingRuntime().minMemoryAvailable;
            final AdUnitAo adUnitWithNullAdObj = getAdUnitWithNullAdObj();
            String adLoadData = this._initRetryCount + "@" + delay + "@" + availableMemory;
            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: max: multiple appOpen: init logic: _maxAppOpenAdUnitsAllowed: ");
            sb.append(this._maxAppOpenAdUnitsAllowed);
            sb.append(" ");
            sb.append(this._maxMediationMultipleAppOpen);
            // Stops when the allowance is used up or no parked unit remains. Completion tracking
            // fires only in the second case.
            if (this._maxAppOpenAdUnitsAllowed <= 0 || adUnitWithNullAdObj == null) {
                if (adUnitWithNullAdObj == null) {
                    fireAdUnitInitCompletedTracking();
                }
                return;
            }
            // Raised before posting, so a failed attempt that calls back here gets the next,
            // longer delay.
            this._initRetryCount++;
            new Handler().postDelayed(() -> {
                StringBuilder memoryLog = new StringBuilder();
                memoryLog.append("mediation log: max: multiple appOpen: init logic: availableMemory: ");
                memoryLog.append(availableMemory);
                memoryLog.append(" ");
                memoryLog.append(minMemoryAvailable);
                // abTestData is "allowed@(initialised + 1)", for example "3@2" when the second
                // unit is being tried.
                String abTestData = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getAppOpenCachingRuntime().maxAdUnitsAllowed + "@" + (getNumberOfAdUnitsInitialised() + 1);
                String bidData = adUnitWithNullAdObj.getAdUnitId() + "@" + adUnitWithNullAdObj.getName();
                // A minMemoryAvailable of -1 turns the memory check off. Otherwise available
                // memory must be strictly greater than the minimum.
                if (minMemoryAvailable == -1 || availableMemory > ((long) minMemoryAvailable)) {
                    // On success the allowance drops by one and the back-off resets.
                    // initialiseAdUnit with scheduleNextAdUnit true then chains the next attempt
                    // after 30s.
                    this._maxAppOpenAdUnitsAllowed--;
                    this._initRetryCount = 0;
                    this._maxAds.sendAdTracking("app_open", "ad_unit_init", abTestData, "success", adLoadData, bidData);
                    this._maxAds.sendCustomAdUnitInitTracking("app_open_init");
                    initialiseAdUnit(activity, adUnitWithNullAdObj.getName(), adUnitWithNullAdObj.getAdUnitId(), true, true);
                    return;
                }
                // Low memory is tracked as failed, and the same pending unit is tried again after
                // the next back-off step.
                this._maxAds.sendAdTracking("app_open", "ad_unit_init", abTestData, "failed", adLoadData, bidData);
                scheduleAppOpenAdUnitInitializer(activity);
            }, delay);
        }
    }

    /**
     * Reads historicAvg as a string. A missing or null argument leaves the value as it was, and a
     * non-numeric or non-string value is logged and also leaves it as it was.
     */
    public void setCachingMultipleAppOpenDynamicBid(MethodCall argumentSource) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: setCachingMultipleAppOpenDynamicBid: ");
        sb.append((Object) argumentSource.arguments);

        try {
            if (argumentSource.hasArgument("historicAvg")) {
                String historicAvg = (String) argumentSource.argument("historicAvg");
                if (historicAvg != null) {
                    this.historicAvgValue = Double.parseDouble(historicAvg);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("mediation log: max: multiple appOpen: historicAverageValue: ");
                    sb2.append(this.historicAvgValue);
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
    /**
     * Looks the unit up by name. A missing record returns false, and an unavailable one sends
     * view_error with the current online state and returns false.
     */
    public boolean showAd(String adUnitName) {
        AdUnitAo adUnitForName = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(adUnitName);
        if (adUnitForName == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: max: multiple appOpen: ");
            sb.append(adUnitName);
            sb.append(": ad unit is null");
            return false;
        } else if (isAdUnitAvailable(adUnitForName)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("mediation log: max: multiple appOpen: ");
            sb2.append(adUnitName);
            sb2.append(": is ready and is shown");
            return this._maxMediationMultipleAppOpen.showAdForAdUnit(adUnitForName);
        } else {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("mediation log: max: multiple appOpen: ");
            sb3.append(adUnitName);
            sb3.append(": is not ready and not shown");
            this._maxAds.sendAdTrackingWithAdUnitId(adUnitForName, "view_error", "", "" + PSUtil.isOnline(), adUnitForName.getAdUnitId());
            return false;
        }
    }

    /**
     * A null config is ignored so the stored one is kept. This only stores the config, and init
     * must be called afterwards to act on it.
     */
    public void updateAdUnit(JSONObject adUnitConfig) {
        if (adUnitConfig != null) {
            this.adUnitIdObj = adUnitConfig;
        }
    }
}
