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

public class MaxMediationAppOpenController {
    private static MaxMediationAppOpenController _maxMediationAppOpenController;
    private final MaxMediationAppOpenModel _maxMediationMultipleAppOpen;
    private final MaxAds _maxAds;
    int _maxAppOpenAdUnitsAllowed = 0;
    JSONObject adUnitIdObj = null;
    private boolean _isAdPlaying = false;
    private int _initRetryCount = 0;
    private double historicAvgValue = 0.0d;

    private MaxMediationAppOpenController(MaxAds maxAds) {
        this._maxMediationMultipleAppOpen = MaxMediationAppOpenModel.getMaxMediationMultipleAppOpenInstance(maxAds);
        this._maxAds = maxAds;
    }

    /**
     * Sent as "allowed@initialised", for example "3@3".
     */
    private void fireAdUnitInitCompletedTracking() {
        AppOpenAdUnitCaching appOpenCachingInstance = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
        int i = appOpenCachingInstance.getAppOpenCachingRuntime().maxAdUnitsAllowed;
        this._maxAds.sendAdTracking("app_open", "ad_unit_init", i + "@" + getNumberOfAdUnitsInitialised(), "completed", "", "");
    }

    /**
     * Names are sorted as strings, so "app_open_10" comes before "app_open_2". The result is the
     * first unit whose ad object is still null. When none qualifies, the lookup uses an empty id,
     * and the scheduler treats a null result as all units initialised.
     */
    private AdUnitAo getAdUnitWithNullAdObj() {
        String str = "";
        AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
        ArrayList arrayList = new ArrayList(appOpenAdModel.getNameToAdUnitMap(1).keySet());
        Collections.sort(arrayList);
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AdUnit adUnitForName = appOpenAdModel.getAdUnitForName((String) it.next());
            if (adUnitForName != null) {
                if (this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitForName.getAdUnitId()) == null) {
                    str = adUnitForName.getAdUnitId();
                    break;
                }
            }
        }
        return appOpenAdModel.getAdUnitForAdUnitId(str);
    }

    /**
     * Only loaded units are included, in name order, with CPMs joined by "@". Nothing loaded gives
     * an empty string.
     */
    private String getAllAppOpenAvailableCpm() {
        ArrayList<String> arrayList = new ArrayList<>();
        TreeMap<String, AdUnitAo> treeMap = new TreeMap<>(Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1));
        for (Map.Entry<String, AdUnitAo> entry : treeMap.entrySet()) {
            AdUnitAo adUnitAo = (AdUnitAo) entry.getValue();
            if (adUnitAo != null && adUnitAo.getLoaded()) {
                arrayList.add(String.valueOf(adUnitAo.getCpm()));
            }
        }
        return String.join("@", arrayList);
    }

    private double getMaxLoadedCpmForAppOpen() {
        double d = 0.0d;
        for (Map.Entry<String, AdUnitAo> entry : Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitAo value = entry.getValue();
            if (value != null && value.getLoaded()) {
                d = Double.max(d, value.getCpm());
            }
        }
        return d;
    }

    /**
     * This is a lazy singleton with no locking. maxAds is used only on the first call, and later
     * arguments are ignored.
     */
    public static MaxMediationAppOpenController getMaxMediationAppOpenControllerInstance(MaxAds maxAds) {
        if (_maxMediationAppOpenController == null) {
            _maxMediationAppOpenController = new MaxMediationAppOpenController(maxAds);
        }
        return _maxMediationAppOpenController;
    }

    public MaxAppOpenAd createAppOpenAdObj(Activity activity, String str) {
        MaxAppOpenAd maxAppOpenAd = new MaxAppOpenAd(str, activity);
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: init logic: ad object is created: ");
        sb.append(str);
        maxAppOpenAd.setRevenueListener(this._maxAds);
        maxAppOpenAd.setListener(this._maxAds);
        maxAppOpenAd.setAdReviewListener(this._maxAds);
        return maxAppOpenAd;
    }

    public AdUnitAo createAppOpenAdUnit(String str, String str2) {
        return new AdUnitAo(6, str, 4, str2, "app_open", "max_app_open", 4, 1);
    }

    /**
     * TreeMap gives a stable name order, for example "app_open_0@app_open_1". The trailing "@" is
     * trimmed.
     */
    public String getDefaultAppOpenAdUnitNames() {
        StringBuilder sb = new StringBuilder();
        TreeMap<String, AdUnitAo> treeMap = new TreeMap<>(Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1));
        for (Map.Entry<String, AdUnitAo> entry : treeMap.entrySet()) {
            Object value = entry.getValue();
            String str = (String) entry.getKey();
            if (value != null) {
                sb.append(str);
                sb.append("@");
            }
        }
        if (!sb.toString().isEmpty()) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }
        return sb.toString();
    }

    public String getFirstAppOpenName() {
        return "APP_OPEN".toLowerCase() + "_0";
    }

    /**
     * The trim drops exactly one character, so the separator must be a single character. Order
     * follows the model's map and is not sorted.
     */
    public String getInitializedAdUnitNames(String str) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, AdUnitAo> entry : Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitAo value = entry.getValue();
            if (value != null && this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(value.getAdUnitId()) != null) {
                sb.append(entry.getKey());
                sb.append(str);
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
     * This counts only stored ad objects whose id still maps to an app-open unit. Null
     * placeholders are not counted. On an exception, the count reached so far is returned.
     */
    public int getNumberOfAdUnitsInitialised() {
        ArrayList arrayList = new ArrayList(this._maxMediationMultipleAppOpen.getAdUnitIdToAdObjMap().keySet());
        int i = 0;
        try {
            AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
            Iterator it = arrayList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MaxAppOpenAd adObjForAdUnitId = this._maxMediationMultipleAppOpen.getAdObjForAdUnitId((String) it.next());
                if (!(adObjForAdUnitId == null || appOpenAdModel.getAdUnitForAdUnitId(adObjForAdUnitId.getAdUnitId()) == null)) {
                    i++;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return i;
    }

    public int getNumberOfLoadedAdUnits() {
        int i = 0;
        for (Map.Entry<String, AdUnitAo> entry : Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitAo value = entry.getValue();
            if (value != null && value.getLoaded()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Nothing happens until updateAdUnit has stored a config containing MULTIPLE_APPOPEN. An
     * invalid value turns app-open caching off. A JSONException is logged, and units set up before
     * it stay in place.
     */
    public void init() {
        String str;
        JSONObject jSONObject = this.adUnitIdObj;
        if (jSONObject != null) {
            if (jSONObject.has("MULTIPLE_APPOPEN")) {
                Track.trackCounter("ad_tracking_max", "app_open_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("mediation log: max: multiple appOpen: init adUnits ");
                    sb.append(this.adUnitIdObj.getString("MULTIPLE_APPOPEN"));
                    String string = this.adUnitIdObj.getString("MULTIPLE_APPOPEN");
                    if (!MediationUtil.isStringValid(string)) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("mediation log: max: multiple appOpen: null config received: ");
                        sb2.append(string.isEmpty());
                        sb2.append(" ");
                        sb2.append(string.equals("null"));
                        this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().setFeatureEligibility(false);
                        return;
                    }
                    // This is one less than the configured limit because app_open_0 is created
                    // directly by init. For example, a limit of 3 leaves 2 units for
                    // scheduleAppOpenAdUnitInitializer to bring up.
                    this._maxAppOpenAdUnitsAllowed = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getAppOpenCachingRuntime().maxAdUnitsAllowed - 1;
                    JSONObject jSONObject2 = new JSONObject(string);
                    Mediation.getInstance().getAppOpenAdModel().removeAdUnitData("APP_OPEN");
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("mediation log: max: multiple appOpen: updateAdUnits object: ");
                    sb3.append(jSONObject2);
                    int i = 0;
                    // This walks app_open_0, app_open_1, ... and stops at the first name missing
                    // from the config. A gap hides every later entry: with keys _0 and _2 only, _2
                    // is never read.
                    while (true) {
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("APP_OPEN".toLowerCase());
                        sb4.append("_");
                        sb4.append(i);
                        str = sb4.toString();
                        AdUnitAo adUnitForName = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(str);
                        if (!jSONObject2.has(str)) {
                            return;
                        }
                        String string2 = jSONObject2.getString(str);
                        if (adUnitForName == null) {
                            // Only app_open_0 gets an ad object and a request here. Other new
                            // units are registered with a null ad object and are initialised
                            // later, one at a time, by the scheduler.
                            boolean equals = str.equals(getFirstAppOpenName());
                            if (this._maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(string2)) {
                                initialiseAdUnit(Mediation.getInstance().getMActivity(), str, string2, equals, true);
                            }
                        } else {
                            adUnitForName.setAdUnitId(string2);
                            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(str, adUnitForName);
                            load(adUnitForName.getAdUnitId(), "initial_request");
                        }
                        i++;
                    }
                } catch (JSONException e) {
                    Analytics.logException(e);
                }
            }
        }
    }

    /**
     * When z is true, an ad object is created, stored and requested. When z is false, the id is
     * stored with a null ad object so getAdUnitWithNullAdObj can pick it up later. z2 decides
     * whether initialising more units continues from here.
     */
    public void initialiseAdUnit(final Activity activity, String str, String str2, boolean z, boolean z2) {
        String str3 = str2;
        AdUnitAo createAppOpenAdUnit = createAppOpenAdUnit(str, str3);
        AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
        appOpenAdModel.updateNameToAdUnitMap(str, createAppOpenAdUnit);
        appOpenAdModel.updateAdUnitIdToNameMap(str3, str);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("mediation log: max: multiple appOpen: init logic: initialiseAdUnit: ");
        sb2.append(createAppOpenAdUnit.getJSONObject().toString());
        if (z) {
            MaxAppOpenAd createAppOpenAdObj = createAppOpenAdObj(activity, str3);
            this._maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(str3, createAppOpenAdObj);
            load(str3, "initial_request");
            if (z2) {
                if (this._maxAppOpenAdUnitsAllowed <= 0) {
                    fireAdUnitInitCompletedTracking();
                    return;
                } else {
                    // There is a fixed 30s gap between initialising units. new Handler() binds to
                    // the calling thread's Looper, so this must run on a thread that has one.
                    new Handler().postDelayed(() -> scheduleAppOpenAdUnitInitializer(activity), TimeUnit.SECONDS.toMillis(30));
                    return;
                }
            } else {
                return;
            }
        } else {
            this._maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(str3, null);
        }
    }

    public boolean isAdUnitAvailable(AdUnit adUnit) {
        if (adUnit == null) {
            return false;
        }
        return this._maxMediationMultipleAppOpen.isAdUnitAvailable(adUnit);
    }

    public boolean isCachingMultipleAppOpenOn() {
        return this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getFeatureEligibility();
    }

    public boolean load(String str, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: calling to load appOpen ");
        sb.append(str);
        // An empty id falls back to the unit named app_open_0.
        AdUnitAo adUnitAo = str.isEmpty() ? Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(getFirstAppOpenName()) : Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(str);
        if (adUnitAo == null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("mediation log: max: multiple appOpen: appOpen adUnit is null for ");
            sb2.append(str);
            return false;
        }
        MaxAppOpenAd adObjForAdUnitId = this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(str);
        // A unit registered with a null ad object, which is a placeholder awaiting the scheduler,
        // cannot load. It is tracked as request_fail.
        if (adObjForAdUnitId == null) {
            this._maxAds.sendAdTrackingWithAdUnitId(adUnitAo, "request_fail", "", "");
            return false;
        } else if (adUnitAo.getLoaded() && adObjForAdUnitId.isReady()) {
            return false;
        } else {
            // runOnUiThread runs the block at once on the UI thread and posts it from any other
            // thread. Off the UI thread, the load at the bottom can therefore start before this
            // request bookkeeping and tracking have run.
            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                boolean z = false;
                adUnitAo.updateDataBeforeRequest(str2);
                adUnitAo.setAdRequestTime();
                adUnitAo.setLoadInProgress(true);
                adUnitAo.setUserAvgCpmAtRequest(String.valueOf(this.historicAvgValue));
                Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitAo.getName(), adUnitAo);
                StringBuilder loadLog = new StringBuilder();
                loadLog.append("mediation log: max: multiple appOpen: load call for ");
                loadLog.append(adObjForAdUnitId.getAdUnitId());
                loadLog.append(" ");
                loadLog.append(str);
                // The IT CPM weight is the configured multiplier when the compare switch is on.
                // Otherwise it is 1.0 when backfill is enabled, and 0.0 otherwise, which drops IT
                // CPM out of the max().
                double itAsAppOpenMultiplierValue = Mediation.getInstance().getMediationAoHandler().getIsItCompareSwitchOnForAppOpen() ? Mediation.getInstance().getMediationAoHandler().getItAsAppOpenMultiplierValue() : Mediation.getInstance().getMediationAoHandler().getIsAppOpenBackfillSwitchEnabled() ? 1.0d : 0.0d;
                AppOpenAdUnitCaching appOpenCachingInstance = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
                // Floor = min(historicAvg × cpmFloorMultiplier1, max(highest loaded app-open CPM,
                // IT CPM × IT multiplier) × cpmFloorMultiplier2). For example, with historicAvg
                // 2.0 and m1 1.5 the first term is 3.0. With loaded CPM 4.0, IT 5.0 × 0.8 = 4.0
                // and m2 1.2, the second term is 4.8, so the floor is 3.0. With the default
                // historicAvg of 0.0, the floor is 0.0.
                String valueOf = String.valueOf(Math.min(this.historicAvgValue * appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier1, Math.max(getMaxLoadedCpmForAppOpen(), this._maxAds.getMaxITCpm() * itAsAppOpenMultiplierValue) * appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier2));
                boolean isCachingMultipleAppOpenOn = isCachingMultipleAppOpenOn();
                String str3 = "";
                if (!isCachingMultipleAppOpenOn || !appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorSwitch) {
                    adUnitAo.setCpmFloor("0.0");
                    adUnitAo.setCpmFloorMultiplier("0.0");
                    adUnitAo.setFloorType("no_floor");
                } else {
                    // With no loaded unit, the floor is cleared so the request carries no value
                    // taken from history or from other units.
                    if (getNumberOfLoadedAdUnits() < 1) {
                        valueOf = "";
                    }
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("mediation log: max: multiple appOpen: _cpmFloorValueToSet: ");
                    sb2.append(valueOf);
                    this._maxMediationMultipleAppOpen.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), adObjForAdUnitId, valueOf);
                    adUnitAo.setCpmFloor(valueOf);
                    // This tells which term won by comparing the strings of the same product
                    // computed again. A tie is labelled floor_multiplier_1. A cleared floor never
                    // matches, so it is labelled floor_multiplier_2.
                    if (valueOf.equals(String.valueOf(this.historicAvgValue * appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier1))) {
                        adUnitAo.setFloorType("floor_multiplier_1");
                        adUnitAo.setCpmFloorMultiplier(String.valueOf(appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier1));
                    } else {
                        adUnitAo.setFloorType("floor_multiplier_2");
                        adUnitAo.setCpmFloorMultiplier(String.valueOf(appOpenCachingInstance.getAppOpenCachingRuntime().cpmFloorMultiplier2));
                    }
                    z = true;
                    str3 = valueOf;
                }
                boolean z2 = z;
                int numberOfLoadedAdUnits = getNumberOfLoadedAdUnits();
                StringBuilder sb3 = new StringBuilder();
                // Loaded state is sent as "has any@count", for example "true@2". The floor is sent
                // as "floor@applied", for example "3.0@true" or "0@false".
                sb3.append(numberOfLoadedAdUnits > 0);
                sb3.append("@");
                sb3.append(numberOfLoadedAdUnits);
                String sb4 = sb3.toString();
                StringBuilder sb5 = new StringBuilder();
                if (str3.isEmpty()) {
                    str3 = "0";
                }
                sb5.append(str3);
                sb5.append("@");
                sb5.append(z2);
                this._maxAds.sendAdTracking("app_open", "request", Mediation.getInstance().getScreen(), sb4, sb5.toString(), str);
                Mediation.getInstance().getUnifiedTracking().requestTracking(adUnitAo, str2);
            });
            return this._maxMediationMultipleAppOpen.load(adObjForAdUnitId);
        }
    }

    public void onAdClicked(MaxAd maxAd) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: ");
        sb.append(maxAd.getPlacement());
        sb.append(": onAdClicked");
    }

    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: ");
        sb.append(maxAd.getPlacement());
        sb.append(": onAdDisplayFailed: error: ");
        sb.append(maxError.getMessage());
    }

    public void onAdDisplayed(MaxAd maxAd) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: ");
        sb.append(maxAd.getPlacement());
        sb.append(": onAdDisplayed, network ");
        sb.append(maxAd.getNetworkName());
        this._isAdPlaying = true;
        AdUnitAo adUnitForAdUnitId = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        AdUnit adUnit = adUnitForAdUnitId;
        // If the app-open model does not know the id, the unit is looked up through MaxAds.
        // view_cpm is sent only if one of the two finds it.
        if (adUnit != null) {
            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnitForAdUnitId);
        } else {
            adUnit = this._maxAds.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        }
        if (adUnit != null) {
            String str2 = this._maxAds.getMaxITCpm() + "@" + getAllAppOpenAvailableCpm();
            String str3 = maxAd.getNetworkName() + "@";
            try {
                // Revenue is formatted to six decimals with a dot, for example 0.0025 gives
                // "0.002500". A formatting error is logged and leaves "network@" alone.
                Formatter formatter = new Formatter(Locale.US);
                formatter.format("%.6f", Double.valueOf(maxAd.getRevenue()));
                str3 = str3 + formatter.toString();
                formatter.close();
            } catch (Exception e) {
                Analytics.logException(e);
            }
            String str4 = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@";
            if (maxAd.getWaterfall() != null) {
                str4 = str4 + maxAd.getWaterfall().getName();
            }
            this._maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_cpm", str2, str3, str4);
        }
    }

    public void onAdHidden(MaxAd maxAd) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: ");
        sb.append(maxAd.getPlacement());
        sb.append(": onAdHidden");
        this._isAdPlaying = false;
        AdUnit adUnitForAdUnitId = this._maxAds.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnitForAdUnitId != null) {
            adUnitForAdUnitId.resetCurrentlyUsedAs();
            // Hiding any unit other than app_open_0 triggers the destroy-and-reload of app_open_0
            // when the destroy switch is on.
            if (!adUnitForAdUnitId.getName().equals(getFirstAppOpenName())) {
                reLoadAppOpenAd(maxAd);
            }
            this._maxAds.getBids(adUnitForAdUnitId.getName());
        }
    }

    public void onAdLoadFailed(String str, final MaxError maxError) {
        final AdUnitAo adUnitForAdUnitId = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(str);
        if (adUnitForAdUnitId == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: max: multiple appOpen: onAdLoadFailed: adUnit is null ");
            sb.append(str);
            return;
        }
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
        String str2 = adUnitForAdUnitId.getAdUnitId() + "@";
        if (maxError.getWaterfall() != null) {
            str2 = str2 + maxError.getWaterfall().getName();
        }
        this._maxAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, "load_fail", "" + adUnitForAdUnitId.getAdTimeToLoad(), maxError.toString().substring(0, 50), str2);
        // The retry goes through load(), so a unit that is loaded and ready by then is not
        // requested again.
        new Handler().postDelayed(() -> {
            String str1 = adUnitForAdUnitId.getAdUnitId() + "@";
            String waterfallInfo = maxError.getWaterfall() != null ? str1 + maxError.getWaterfall().getName() : str1;
            _maxAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, "retry", "" + adUnitForAdUnitId.getRetryAttempt(), "", waterfallInfo);
            load(adUnitForAdUnitId.getAdUnitId(), "retry_request");
        }, millis);
    }

    public void onAdLoaded(MaxAd maxAd) {
        String sb;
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
        // Locale.US keeps a dot as the decimal mark. Double.parseDouble rejects a comma, which
        // some default locales would produce.
        double parseDouble = Double.parseDouble(new Formatter(locale).format("%.6f", Double.valueOf(maxAd.getRevenue() * 1000.0d)).toString());
        sb2.append(parseDouble);
        AdUnitAo adUnitForAdUnitId = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnitForAdUnitId == null) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("mediation log: max: multiple appOpen: onAdLoaded: adUnit is null ");
            sb3.append(maxAd.getAdUnitId());
            return;
        }
        MaxAppOpenAd adObjForAdUnitId = this._maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitForAdUnitId.getAdUnitId());
        // The unit is marked loaded only when the object reports ready. Otherwise the event is
        // tracked as load_s_fail and the loaded flag is left untouched.
        if (adObjForAdUnitId != null) {
            boolean ready = adObjForAdUnitId.isReady();
            if (ready) {
                // Revenue per impression is scaled to CPM, for example 0.0025 becomes 2.5.
                adUnitForAdUnitId.setCpm(maxAd.getRevenue() * 1000.0d);
                adUnitForAdUnitId.setLoaded(true);
                Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitForAdUnitId.getName(), adUnitForAdUnitId);
                sb = "load";
            } else {
                sb = "load_s_fail";
                StringBuilder sb4 = new StringBuilder();
                sb4.append("mediation log: max: multiple appOpen: ");
                sb4.append(adUnitForAdUnitId.getName());
                sb4.append(": is loaded: fail");
                sb4.append(maxAd.getNetworkName());
                sb4.append(" - ");
                sb4.append(adUnitForAdUnitId.getAdUnitId());
            }
            Mediation.getInstance().updateAdUnitLoadStatus(ready, adUnitForAdUnitId);
            String str2 = adUnitForAdUnitId.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@";
            String str3 = maxAd.getWaterfall() != null ? str2 + maxAd.getWaterfall().getName() : str2;
            int numberOfLoadedAdUnits = getNumberOfLoadedAdUnits();
            // This is load time, time since last load and request count, each followed by "@",
            // with "true@2"-style loaded state appended.
            String str4 = adUnitForAdUnitId.getAdTimeToLoad() + "@" + adUnitForAdUnitId.getTimeFromLastLoad() + "@" + adUnitForAdUnitId.getRequestCount() + "@";
            StringBuilder sb5 = new StringBuilder();
            sb5.append(numberOfLoadedAdUnits > 0) ;
            sb5.append("@");
            sb5.append(numberOfLoadedAdUnits);
            String sb6 = sb5.toString();
            String str5 = maxAd.getNetworkName() + "@";
            try {
                Formatter formatter = new Formatter(locale);
                formatter.format("%.6f", Double.valueOf(maxAd.getRevenue()));
                str5 = str5 + formatter.toString();
                formatter.close();
            } catch (Exception e) {
                Analytics.logException(e);
            }
            this._maxAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, sb, str4 + sb6, str5, str3);
            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitForAdUnitId.getName(), adUnitForAdUnitId);
        }
    }

    /**
     * This always acts on app_open_0, not on the unit that was hidden. It is skipped while
     * app_open_0 is mid-load or has no ad object. The waterfall name in the tracking comes from
     * the hidden ad.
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
                        // The unit is marked unloaded with CPM 0 before destroy, so loaded counts
                        // and floor maxima stop including it.
                        adUnitForName.setCpm(0.0d);
                        adUnitForName.setLoaded(false);
                        adUnitForName.incDestroyCount();
                        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitForName.getName(), adUnitForName);
                        adObjForAdUnitId.destroy();
                        String str = adUnitForName.getAdUnitId() + "@";
                        if (maxAd.getWaterfall() != null) {
                            str = str + maxAd.getWaterfall().getName();
                        }
                        this._maxAds.sendAdTrackingWithAdUnitId(adUnitForName, "ad_destroy", "" + adUnitForName.getDestroyCount(), "", str);

                        // The fresh object must be stored before load(), because load() looks up
                        // the ad object by id.
                        MaxAppOpenAd createAppOpenAdObj = createAppOpenAdObj(Mediation.getInstance().getMActivity(), adUnitForName.getAdUnitId());
                        _maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(adUnitForName.getAdUnitId(), createAppOpenAdObj);
                        load(adUnitForName.getAdUnitId(), "RELOAD_SWITCH");
                    }
                }
            }
        }
    }

    public void scheduleAppOpenAdUnitInitializer(final Activity activity) {
        long j;
        if (isCachingMultipleAppOpenOn()) {
            AppOpenAdUnitCaching appOpenCachingInstance = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
            // First attempt runs immediately; later ones back off from 10s, doubling up to 320s
            if (this._initRetryCount == 0) {
                j = 0;
            } else {
                j = TimeUnit.SECONDS.toMillis((long) Math.min(320.0d, Math.pow(2.0d, ((double) this._initRetryCount) - 1.0d) * 10.0d));
            }
            // Memory is sampled when the attempt is scheduled, not when the delayed block runs.
            final long availableMemory = DeviceInfo.getAvailableMemory(activity);
            final int i = appOpenCachingInstance.getAppOpenCachingRuntime().minMemoryAvailable;
            final AdUnitAo adUnitWithNullAdObj = getAdUnitWithNullAdObj();
            String str = this._initRetryCount + "@" + j + "@" + availableMemory;
            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: max: multiple appOpen: init logic: _maxAppOpenAdUnitsAllowed: ");
            sb.append(this._maxAppOpenAdUnitsAllowed);
            sb.append(" ");
            sb.append(this._maxMediationMultipleAppOpen);
            // Scheduling stops when the allowance is used up or no placeholder is left. Completed
            // tracking fires here only in the second case, because initialiseAdUnit already fires
            // it when the allowance reaches zero.
            if (this._maxAppOpenAdUnitsAllowed <= 0 || adUnitWithNullAdObj == null) {
                if (adUnitWithNullAdObj == null) {
                    fireAdUnitInitCompletedTracking();
                }
                return;
            }
            // This is incremented before the delayed run, so a failed memory check reschedules
            // with the next back-off step: 10s, 20s, 40s, ... up to 320s.
            this._initRetryCount++;
            new Handler().postDelayed(() -> {
                StringBuilder memoryLog = new StringBuilder();
                memoryLog.append("mediation log: max: multiple appOpen: init logic: availableMemory: ");
                memoryLog.append(availableMemory);
                memoryLog.append(" ");
                memoryLog.append(i);
                // The count adds 1 for the unit about to be initialised, for example "3@2" when
                // one unit is already up.
                String str1 = this._maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getAppOpenCachingRuntime().maxAdUnitsAllowed + "@" + (getNumberOfAdUnitsInitialised() + 1);
                String str2 = adUnitWithNullAdObj.getAdUnitId() + "@" + adUnitWithNullAdObj.getName();
                // A minimum of -1 turns the memory gate off. Otherwise free memory must be
                // strictly greater than the minimum.
                if (i == -1 || availableMemory > ((long) i)) {
                    // On success the allowance drops by one and the back-off resets.
                    // initialiseAdUnit with z2 true then chains the next attempt after 30s.
                    this._maxAppOpenAdUnitsAllowed--;
                    this._initRetryCount = 0;
                    this._maxAds.sendAdTracking("app_open", "ad_unit_init", str1, "success", str, str2);
                    this._maxAds.sendCustomAdUnitInitTracking("app_open_init");
                    initialiseAdUnit(activity, adUnitWithNullAdObj.getName(), adUnitWithNullAdObj.getAdUnitId(), true, true);
                    return;
                }
                this._maxAds.sendAdTracking("app_open", "ad_unit_init", str1, "failed", str, str2);
                scheduleAppOpenAdUnitInitializer(activity);
            }, j);
        }
    }

    /**
     * A missing, null or unparsable historicAvg keeps the previous value, which is 0.0 until first
     * set.
     */
    public void setCachingMultipleAppOpenDynamicBid(MethodCall argumentSource) {
        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: multiple appOpen: setCachingMultipleAppOpenDynamicBid: ");
        sb.append((Object) argumentSource.arguments);

        try {
            if (argumentSource.hasArgument("historicAvg")) {
                String str = (String) argumentSource.argument("historicAvg");
                if (str != null) {
                    this.historicAvgValue = Double.parseDouble(str);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("mediation log: max: multiple appOpen: historicAverageValue: ");
                    sb2.append(this.historicAvgValue);
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
    public boolean showAd(String str) {
        AdUnitAo adUnitForName = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(str);
        if (adUnitForName == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: max: multiple appOpen: ");
            sb.append(str);
            sb.append(": ad unit is null");
            return false;
        } else if (isAdUnitAvailable(adUnitForName)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("mediation log: max: multiple appOpen: ");
            sb2.append(str);
            sb2.append(": is ready and is shown");
            return this._maxMediationMultipleAppOpen.showAdForAdUnit(adUnitForName);
        } else {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("mediation log: max: multiple appOpen: ");
            sb3.append(str);
            sb3.append(": is not ready and not shown");
            // view_error records whether the device was online when the ad was not ready.
            this._maxAds.sendAdTrackingWithAdUnitId(adUnitForName, "view_error", "", "" + PSUtil.isOnline(), adUnitForName.getAdUnitId());
            return false;
        }
    }

    /**
     * A null config is ignored, so the last non-null one is kept.
     */
    public void updateAdUnit(JSONObject jSONObject) {
        if (jSONObject != null) {
            this.adUnitIdObj = jSONObject;
        }
    }
}
