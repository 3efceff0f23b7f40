/*
 * Runs AppLovin MAX app open ads for the mediation layer. It creates a MaxAppOpenAd for each ad
 * unit in the app open model, loads and shows them, and handles the MAX callbacks that MaxAds
 * passes on. checkAndInitAppOpenAdUnit chooses an ad unit id, registers it through initAdUnit, and
 * then calls init, which builds the ads and starts the first load through getBids. All state is
 * static and shared: the id-to-ad map, a load counter that blocks new loads in getBids and load, a
 * one-time init flag, and a playing flag that is set on display and cleared on hide. Each load
 * request raises the counter and each load or failure callback lowers it. A failed load is retried
 * after a doubling delay.
 */
package in.mellavo.admon.src.admonNetwork.max.model.appOpen.singleAdUnit;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import in.mellavo.Constants;
import in.mellavo.admon.model.adTypeModel.AppOpenAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitAo;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationAppOpen {
    /**
     * Shared instance; checkAndInitAppOpenAdUnit registers ad units through it.
     */
    public static MaxMediationAppOpen maxAppOpenObj = new MaxMediationAppOpen();
    /**
     * Override id set by setUpdatedAdUnitId; empty or the literal "null" means fall back to
     * Constants.APPLOVIN_MAX_APP_OPEN.
     */
    public static String updatedAdUnitId = "";

    /**
     * Keyed by ad unit id, not name, so lookups by name first resolve the id through the app open
     * model.
     */
    private static final HashMap<String, MaxAppOpenAd>  _maxAppOpenAds = new HashMap<>();

    /**
     * Set before init so init runs at most once; updateAdUnit is a no-op while it is false.
     */
    private static boolean isInitDone = false;
    /**
     * Raised for each request in checkAndLoad and lowered in onAdLoaded and onAdLoadFailed; while
     * above zero, getBids and load start nothing, but retries call checkAndLoad directly and so
     * bypass this gate.
     */
    private static int _loadInProgressCount = 0;
    private static boolean isAdPlaying = false;

    // safe fetch the max app open ad for the given ad unit name
    private MaxAppOpenAd getObjectForAdUnitName(String adUnitName) {
        // Returns null when the name is unknown, when no ad exists for its id, or when the lookup
        // throws.
        try {
            AdUnit adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(adUnitName);
            if (adUnit == null) return null;

            return _maxAppOpenAds.get(adUnit.getAdUnitId());
        } catch (Exception e) {
            Analytics.logException(e);
            return null;
        }
    }

    // creates the max app open ad and attaches all listeners
    private void initAdUnitHelper(AdUnitAo adUnit) {

        Mediation.extaLogE("mediation log: max: AppOpen: initializing adunit: " + adUnit.getAdUnitId());

        // The ad is tied to the mediation activity at creation, and MaxAds receives its load,
        // revenue and review callbacks.
        MaxAppOpenAd maxAppOpenAd = new MaxAppOpenAd(adUnit.getAdUnitId(), Mediation.getInstance().getMActivity());
        maxAppOpenAd.setListener(MaxAds.getInstance());
        maxAppOpenAd.setRevenueListener(MaxAds.getInstance());
        maxAppOpenAd.setAdReviewListener(MaxAds.getInstance());

        // Replaces any earlier ad stored under the same id.
        _maxAppOpenAds.put(adUnit.getAdUnitId(),maxAppOpenAd);
    }

    // checks if the app open is initialised, and sets if required
    public void checkAndInitAppOpenAdUnit(){
        boolean isCallInitReq = false;
        String adUnitId = "";
        // With limited ad-type init enabled, nothing is initialised until an updated id arrives,
        // even if the constant is set.
        if(Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled() && updatedAdUnitId.isEmpty()) {
            isCallInitReq = false;
        } else if (!updatedAdUnitId.isEmpty() && !updatedAdUnitId.equals("null") || !Constants.APPLOVIN_MAX_APP_OPEN.isEmpty()) {
            isCallInitReq = true;
            if(!updatedAdUnitId.equals("null") && !updatedAdUnitId.isEmpty()) {
                adUnitId = updatedAdUnitId;
            }
            else {
                adUnitId = Constants.APPLOVIN_MAX_APP_OPEN;
            }
        }

        // If any condition fails, isInitDone stays false, so a later call can still initialise.
        if(isCallInitReq && Mediation.getInstance().getMediationAoHandler().getAppOpenExpEligible() && Mediation.getInstance().isDartUnitsComputed() && !isInitDone) {
            isInitDone = true;
            // Registration must come before init, because init reads the model's name-to-unit map
            // to decide which ads to create.
            maxAppOpenObj.initAdUnit(new AdUnitAo(6, "APP_OPEN", 4, adUnitId, "app_open", "max_app_open", 4, 1));
            init();
        }
    }

    // checks and loads app open
    public void checkAndLoad(final AdUnit adUnit,final String requestReason) {
        try {
            // Returns early when no ad exists for this id or the ad is already ready, so a ready
            // ad is never reloaded and the counter is left alone.
            final MaxAppOpenAd ad = _maxAppOpenAds.get(adUnit.getAdUnitId());
            if(ad == null) return;
            if(ad.isReady()) return;
            Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
            // Raised before the UI-thread post, so a getBids call in between already sees a load
            // in progress.
            _loadInProgressCount++;
            MaxAds.getInstance().sendDebugAdTrackingWithAdUnitId(adUnit, "" + _loadInProgressCount);
            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                // The request time is stamped just before loadAd on the UI thread.
                adUnit.setAdRequestTime();
                ad.loadAd();
                adUnit.updateDataBeforeRequest(requestReason);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "request", ""+adUnit.getRequestCount(),"");
                Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, requestReason);
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    // starts a load unless one is already in progress
    public boolean getBids(int psAdType,String requestReason) {
        // False means nothing was requested; true only means load ran, and load may still skip
        // every unit.
        if(_loadInProgressCount > 0) {
            Mediation.extaLogE("mediation log: max: AppOpen: load already in progress - for psAdType:" + psAdType +" - "+_loadInProgressCount);
            return false;
        }
        load(psAdType,requestReason);
        return true;
    }

    // respective getter
    public boolean getIsAdPlaying() {
        return isAdPlaying;
    }

    // init
    public void init() {
        // Records id-to-name for each created ad so callbacks that carry only an ad unit id can be
        // resolved back to a unit.
        Map<String, AdUnitAo> nameToAdUnitAoMap = Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1);
        for(Map.Entry<String, AdUnitAo> entry : nameToAdUnitAoMap.entrySet()) {
            AdUnitAo adUnit = entry.getValue();
            initAdUnitHelper(adUnit);
            Mediation.getInstance().getAppOpenAdModel().updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
        }
        Track.trackCounter("ad_tracking_max", "app_open_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
        // psAdType 0 means no type filter, so every registered unit is loaded.
        getBids(0, "initial_request");
    }

    // registers the ad unit in the app open model
    public void initAdUnit(AdUnitAo adUnit) {
        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    // checks if the ad for the given ad unit name is ready
    public boolean isAdUnitAvailable(String adUnitName){
        MaxAppOpenAd ad = getObjectForAdUnitName(adUnitName);
        if(ad != null) return ad.isReady();
        return false;
    }

    // load
    public void load(int psAdType,String requestReason) {
        // Repeats the getBids guard so direct callers also respect an in-progress load.
        if(_loadInProgressCount > 0) return;
        Map<String, AdUnitAo> nameToAdUnitAoMap = Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1);
        for(Map.Entry<String, AdUnitAo> entry : nameToAdUnitAoMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            // Example: psAdType 4 loads only units whose getPsAdType is 4, while 0 loads all of
            // them.
            if(psAdType != 0 && adUnit.getPsAdType() != psAdType) continue;
            checkAndLoad(adUnit,requestReason);
        }
    }

    // onAdClicked
    public void onAdClicked(MaxAd ad) {
        Mediation.extaLogE("mediation log: appOpen: AdClick: " + ad.getPlacement() + ": clicked");
    }

    // onAdDisplayFailed
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Mediation.extaLogE("mediation log: appOpen: display failed for  " + ad.getPlacement() + ": onAdDisplayFailed with error : " + error);
    }

    // onAdDisplayed
    public void onAdDisplayed(MaxAd ad) {
        Mediation.extaLogE("mediation log: max: appOpen: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        // Only onAdHidden clears this flag; a display failure neither sets nor clears it.
        isAdPlaying = true;
    }

    // onAdHidden - request a new ad
    public void onAdHidden(MaxAd ad) {
        // Unknown ids return early and leave isAdPlaying and the unit's usage state unchanged.
        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        isAdPlaying = false;
        adUnit.resetCurrentlyUsedAs();
        // The replacement ad is requested by name through MaxAds, not through this class's load.
        MaxAds.getInstance().getBids(adUnit.getName());
        return;
    }

    // onAdLoadFailed - tracks the failure and retries with exponential backoff
    public void onAdLoadFailed(final String adUnitId, final MaxError errorCode) {
        // Unknown ids are tracked and ignored without lowering the load counter.
        final AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "app_open", "fail", "ad_unit_null", "", "", "","");
            return;
        }

        // log error
        _loadInProgressCount--;
        Mediation.extaLogE("mediation log: appOpen: " + adUnit.getName() +": appOpen failed to load:" + _loadInProgressCount+" - "+errorCode);
        String adInfo = adUnit.getAdUnitId() + "@";
        if (errorCode.getWaterfall() != null) {
            adInfo += errorCode.getWaterfall().getName();
        }
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(),errorCode.toString().substring(0, 50), adInfo);
        String event_name = ("ad_tracking_max" + "-" + adUnit.getTrackP() + "-" + "load_fail");
        Track.trackCounter("exception", "", errorCode.toString(), event_name, "", "", "", "", "");

        // Delay is 2^min(6, retryAttempt) seconds; for example, attempt 3 gives 8 s = 8000 ms, and
        // any attempt of 6 or more is capped at 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        Mediation.extaLogE("mediation log: appOpen: " +adUnit.getName() +": load failure, retry after: " + delayMillis +" "+adUnit.getRetryAttempt());

        // new Handler() binds to the calling thread's Looper, so the retry runs on the thread that
        // delivered this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String adInfo = adUnit.getAdUnitId() + "@";
                if (errorCode.getWaterfall() != null) {
                    adInfo += errorCode.getWaterfall().getName();
                }
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "retry", adUnit.getRetryAttempt() + "", "", adInfo);
                // The retry raises the counter again and is skipped if the ad became ready in the
                // meantime.
                checkAndLoad(adUnit,"retry_request");
            }
        }, delayMillis);

    }

    // onAdLoaded
    public void onAdLoaded(MaxAd ad) {
        AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "app_open", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        // Revenue is per impression, so times 1000 gives CPM; for example, 0.002 becomes 2.0.
        adUnit.setCpm(ad.getRevenue() * 1000);

        // Lowered before the map lookup, so the counter drops even if no ad is found for this id.
        _loadInProgressCount--;
        MaxAppOpenAd maxAppAdOpenAd = _maxAppOpenAds.get(adUnit.getAdUnitId());
        if(maxAppAdOpenAd == null) return;
        String key = "load";
        // The unit is marked loaded only when the ad reports ready; otherwise the event is tracked
        // as load_s_fail.
        if(maxAppAdOpenAd.isReady()) {
            adUnit.setLoaded(true);
        }
        else {
            key = "load_s_fail";
            Mediation.extaLogE("mediation log: appOpen: " +adUnit.getName() + ": is loaded: fail" +ad.getNetworkName()+" - "+adUnit.getAdUnitId());
        }
        String adInfo = adUnit.getAdUnitId() +"@" + ad.getNetworkPlacement()+"@";
        if(ad.getWaterfall() != null) {
            adInfo += ad.getWaterfall().getName();
        }
        String text1 = "" + adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String text2 = "" + ad.getNetworkName() +"@";

        try {
            // Locale.US fixes the decimal point; six places turn 0.0015 into "0.001500".
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            text2 += "" + formatter.toString();
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, key, text1, text2, adInfo);
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), adInfo);
    }

    // setup updatedId
    public void setUpdatedAdUnitId(String updatedAdUnitId) {
        MaxMediationAppOpen.updatedAdUnitId = updatedAdUnitId;
    }

    // show AD
    public boolean showAd(String adUnitName){
        AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(adUnitName);
        try {
            if(isAdUnitAvailable(adUnitName)){
                // Runs later on the UI thread, looks the ad up again by id, and passes the unit
                // name as the placement.
                Runnable runnableCode = () -> {
                    if (adUnit == null) {
                        return;
                    }

                    try {
                        MaxAppOpenAd appOpenAd = _maxAppOpenAds.get(adUnit.getAdUnitId());
                        if(appOpenAd != null) {
                            appOpenAd.showAd(adUnit.getName());
                        }
                    } catch(Exception e) {
                        Analytics.logException(e);
                    }
                };

                // The show is only posted; tracking and the CPM reset happen at once, so true
                // means the show was requested, not that the ad was displayed.
                Mediation.getInstance().getMActivity().runOnUiThread(runnableCode);
                Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);
                adUnit.setCpm(0);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_request","", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
                return true;
            }else{
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_error","", "" + PSUtil.isOnline(),adUnit.getAdUnitId());
            }
        } catch (Exception e){
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit,"exception" ,"","");
            Analytics.logException(e);
        }
        return false;
    }

    // reinitialises an updated ad unit once init is done
    public void updateAdUnit(AdUnit adUnit) {
        // Before init, updates are dropped entirely, including the model map updates.
        if(!isInitDone) return;
        // Callers must pass an AdUnitAo, or the cast throws ClassCastException.
        AdUnitAo adUnitAo = (AdUnitAo) adUnit;

        // Replaces the ad for this id with a new, unloaded one; no load is started here.
        initAdUnitHelper(adUnitAo);

        AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
        appOpenAdModel.updateAdUnitIdToNameMap(adUnitAo.getAdUnitId(), adUnitAo.getName());
        appOpenAdModel.updateNameToAdUnitMap(adUnitAo.getName(), adUnitAo);
    }
}
