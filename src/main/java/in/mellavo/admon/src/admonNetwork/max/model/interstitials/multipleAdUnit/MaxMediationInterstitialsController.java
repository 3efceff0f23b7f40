/*
 * Manages a set of AppLovin MAX interstitial ad units, named interstitial_0, interstitial_1 and so
 * on, plus an optional RV_BACKFILL unit. It creates, loads, retries and frees these units as
 * device memory allows. Ad unit records live in the InterstitialAdModel reached through Mediation,
 * which holds the name-to-unit and id-to-name maps. MaxInterstitialAd objects live in
 * MaxMediationInterstitialModel, keyed by ad unit id; a unit whose object is null or absent counts
 * as not initialised. The two MethodCall setters store limits and bid values that later calls
 * read. updateAdUnit registers the units, gives the first interstitial its ad object and starts
 * the de-init loop. Thirty seconds after that object is created,
 * scheduleInterstitialAdUnitInitializer adds one object per step, and each new object schedules
 * the next step until the allowance or the candidates run out; the onAd* methods update load
 * state, the in-view name and tracking, and queue retries.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnit;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxMediationInterstitialsController
{
    /**
     * Receives the revenue, ad and review callbacks of every ad object made by
     * createInterstitialAdObj, and sends all tracking events.
     */
    private final MaxAds _maxAds;
    /**
     * Owns the ad unit id to MaxInterstitialAd map; this class reads and writes it but never
     * replaces the model itself.
     */
    private final MaxMediationInterstitialModel _maxMediationMultipleInterstitials;
    /**
     * Shared instance, set by getMaxMediationInterstitialsControllerInstance; onAdHidden and
     * checkDeInitialiseAdUnit read fields and methods through it rather than through this.
     */
    private static MaxMediationInterstitialsController _maxMediationInterstitialsController;

    /**
     * Becomes true once scheduleInterstitialAdUnitInitializer finds nothing more to create; after
     * that, checkDeInitialiseAdUnit restarts the scheduler itself whenever it frees a unit.
     */
    private boolean _isInitializationCompleted = false;
    /**
     * Number of scheduled init attempts since the last success; it drives the backoff in
     * scheduleInterstitialAdUnitInitializer and is reset to 0 when a unit is initialised.
     */
    private int _initRetryCount = 0;
    private final long _coolDownTime = 0;
    /**
     * Minimum available memory, as DeviceInfo.getAvailableMemory reports it, needed before the
     * scheduler creates another ad object; -1 turns the check off.
     */
    private int _memoryThreshold = 0;
    /**
     * Ad objects the scheduler may still create; it starts at the session total minus one, drops
     * by one per scheduled init and rises by one per low-memory de-init.
     */
    private int _maxInterstitialAdUnitsAllowed = 0;
    /**
     * Name of the unit being shown, or empty when none is shown; a unit with this name is never
     * freed by either de-init path.
     */
    private String _adUnitNameInView = "";
    /**
     * Counters for sampling memory tracking on load, view and close; -1 means no sample has been
     * taken yet, so the first event is always tracked.
     */
    private int _memoryTrackingLoadCount = -1;
    private int _memoryTrackingViewCount = -1;
    private int _memoryTrackingCloseCount = -1;
    /**
     * When at least this many interstitial units are loaded, a fresh request in load may get the
     * floor bid instead of the ceiling bid.
     */
    private int _interstitialThreshold = 0;
    /**
     * Compared in load against the mediation cooldown time minus the current timestamp to decide
     * whether a fresh request gets the floor bid.
     */
    private int _timeTillNextInterstitial = 0;
    private boolean _isAdPlaying = false;
    /**
     * Retry attempts allowed before onAdLoadFailed switches from an immediate retry to an
     * exponential delay.
     */
    private int _reloadCap = 0;
    /**
     * Only the value 1 enables the first-interstitial rebuild in reLoadInterstitialAd, as read by
     * getDestroySwitch.
     */
    private int _destroySwitch = 0;
    /**
     * Memory level below which checkDeInitialiseAdUnit frees a unit; -1 stops that loop at its
     * next run.
     */
    private int _memoryDeInit = 0;
    /**
     * Seconds between runs of checkDeInitialiseAdUnit.
     */
    private int _intervalDeInit = 0;
    /**
     * Bid strings taken as received from setCachingMultipleInterstitialsDynamicBid; an empty
     * string means no value is set, and load then skips that bid.
     */
    private String _cpmCeilValueToSet = "";
    private String _cpmFloorValueToSet = "";
    /**
     * Unit count from maxInterstitialAdUnits; it is used only in tracking strings.
     */
    private int _totalAdUnitsAllowedInSession = 0;

    public MaxMediationInterstitialsController(MaxAds maxAds)
    {
        // Both controller and model are shared instances, so every ad object reached here comes
        // from the one map.
        this._maxMediationMultipleInterstitials = MaxMediationInterstitialModel.getMaxMediationMultipleInterstitialsInstance(maxAds);
        this._maxAds = maxAds;
    }

    /*returns the shared controller, creating it on first use*/
    public static MaxMediationInterstitialsController getMaxMediationInterstitialsControllerInstance(MaxAds maxAds)
    {
        if (_maxMediationInterstitialsController == null)
            _maxMediationInterstitialsController = new MaxMediationInterstitialsController(maxAds);

        return _maxMediationInterstitialsController;
    }

    /**
     * Returns the first interstitial unit, in ascending string order of names, that is not of ad
     * type 3 and has no ad object, which makes it the next candidate for the scheduler. String
     * order puts interstitial_10 before interstitial_2. When nothing qualifies, the lookup at the
     * end runs with the id as it was first set.
     */
    private AdUnitIt getAdUnitWithNullAdObj()
    {
        InterstitialAdModel adModel = Mediation.getInstance().getInterstitialAdModel();

        List<String> values = new ArrayList<>(adModel.getNameToAdUnitMap(1).keySet());

        // sort the keys by ascending order.
        Collections.sort(values);

        String interstitialUnitId = "";
        AdUnit interstitialUnit;

        // return the first ad unit which has no ad object yet
        for (String value : values)
        {
            interstitialUnit = adModel.getAdUnitForName(value);

            if (interstitialUnit != null)
            {
                if(interstitialUnit.getPsAdType() != 3)
                {
                    if (_maxMediationMultipleInterstitials
                            .getAdObjForAdUnitId(interstitialUnit.getAdUnitId()) == null)
                    {
                        interstitialUnitId = interstitialUnit.getAdUnitId();
                        break;
                    }
                }
            }
        }

        // Looks the unit up again by id, so the caller gets the record the model maps to that id.
        return Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(interstitialUnitId);
    }

    /**
     * Sends two events for a failed load, "load_fail" and "retry", which share the
     * loaded-count@initialised-count@backfill-available prefix and the id@name@cpm-list suffix.
     * The load part gives the time since the request, the retry attempt and the request count. The
     * price part tells whether the ceiling differs from 1000.0 and the floor from 0.0.
     */
    private void sendLoadFailTracking(AdUnit adUnit, boolean isExponentialBackoffRetry, String error)
    {
        String areaWaterFall = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits()
                + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable();

        String loadParams = MediationUtil.getCurrentTimestamp() - adUnit.getAdRequestTime()
                + "@" + adUnit.getRetryAttempt() + "@" + adUnit.getRequestCount();

        String priceParams = adUnit.getCpmCeil() + "@" + (!adUnit.getCpmCeil().equals("1000.0"))
                + "@" + adUnit.getCpmFloor() + "@" + (!adUnit.getCpmFloor().equals("0.0"));

        String areaIP = adUnit.getAdUnitId() + "@" + adUnit.getName() + "@" + getCPMDataForAllAdUnits();

        _maxAds.sendAdTracking("multiple_interstitials",
                "load_fail", areaWaterFall,
                loadParams, priceParams, areaIP);

        String retryParams = _reloadCap + "@" + adUnit.getRetryAttempt() + "@"
                + adUnit.getAdRequestTime() + "@" + adUnit.getRetryAttempt();

        // The second field is true when the retry in onAdLoadFailed runs without the exponential
        // delay.
        String retryPriceParams = _cpmCeilValueToSet + "@" + !isExponentialBackoffRetry;

        _maxAds.sendAdTracking("multiple_interstitials",
                "retry", areaWaterFall,
                retryParams, retryPriceParams, areaIP);
    }

    /**
     * Frees at most one ad object per run, when available memory falls below _memoryDeInit. It
     * then posts itself again after _intervalDeInit seconds, so the loop keeps going until one of
     * the early returns is hit on a later run; with 0 seconds it is reposted with no delay. The
     * Handler is bound to the calling thread's Looper.
     */
    public void checkDeInitialiseAdUnit(Activity activity)
    {
        //skip when custom ad unit init is enabled
        if(MaxAds.getInstance().getCustomAdUnitInitInstance().getCustomAdUnitEnabledForUser())
        {
            return;
        }

        //de init disabled
        if(_memoryDeInit == -1)
        {
            return;
        }

        long currentAvailableMemory = DeviceInfo.getAvailableMemory(activity);

        //free the last initialised ad unit when memory is low
        if(currentAvailableMemory < _memoryDeInit)
        {
            // Takes the unit with the highest name that still has an ad object, so units are freed
            // in reverse of the order the scheduler created them.
            AdUnitIt adUnit = getLastInitializedAdUnitName();

            // The first interstitial, the unit in view and any unit with a load in progress are
            // never freed.
            if(adUnit != null && !adUnit.getName().equals(getFirstInterstitialName()) && !adUnit.getLoadInProgress()
                    && !_adUnitNameInView.equals(adUnit.getName()))
            {
                //de init
                adUnit.setCpm(0);
                adUnit.setLoaded(false);
                adUnit.setLoadInProgress(false);
                Mediation.getInstance().getInterstitialAdModel()
                        .updateNameToAdUnitMap(adUnit.getName(), adUnit);

                MaxInterstitialAd ad = _maxMediationMultipleInterstitials
                        .getAdObjForAdUnitId(adUnit.getAdUnitId());

                if(ad != null)
                {
                    ad.destroy();
                    // Stores null rather than removing the key, so getAdUnitWithNullAdObj can pick
                    // this unit again when memory recovers.
                    _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnit.getAdUnitId(), null);

                    String trackingWaterfall = _maxMediationInterstitialsController._totalAdUnitsAllowedInSession
                            + "@" + _maxMediationInterstitialsController.getNumberOfAdUnitsInitialised();

                    // Built after setCpm(0), so the cpm sent here is 0.
                    String paramsWaterfall = adUnit.getCpm()
                            + "@" + adUnit.getCpmFloor() + "@" + adUnit.getRequestCount();

                    String areaIP = adUnit.getAdUnitId() + "@" +  adUnit.getName();

                    String paramsMemory = currentAvailableMemory
                            + "@" + _memoryDeInit;

                    _maxAds.sendAdTracking("multiple_interstitials",
                            "ad_unit_de_init", trackingWaterfall,
                            paramsWaterfall, areaIP, paramsMemory);

                    // Gives the freed slot back to the scheduler's allowance. Once initialisation
                    // has completed, the scheduler is restarted so the slot can be refilled, and
                    // its memory check stops that from happening while memory stays low.
                    _maxInterstitialAdUnitsAllowed += 1;

                    if (_isInitializationCompleted)
                    {
                        scheduleInterstitialAdUnitInitializer(activity);
                    }
                }
            }
        }

        long intervalTime = TimeUnit.SECONDS.toMillis(_intervalDeInit);

        new Handler().postDelayed(() ->
        {
            checkDeInitialiseAdUnit(activity);
        }, intervalTime);
    }

    /**
     * Creates an ad object whose three listeners are all _maxAds; the caller must store it in the
     * model map, because load and the callbacks find objects only there.
     */
    public MaxInterstitialAd createInterstitialAdObj(Activity activity, String adUnitId)
    {
        MaxInterstitialAd maxAd = new MaxInterstitialAd(adUnitId, activity);

        maxAd.setRevenueListener(_maxAds);
        maxAd.setListener(_maxAds);
        maxAd.setAdReviewListener(_maxAds);

        return maxAd;
    }

    /**
     * RV_BACKFILL gets the "w2e"/"max_rv_backfill" values with a 2 in the first and 3 in the
     * seventh position; every other name gets the "interstitial"/"max_vi" values with 1 in both
     * places.
     */
    public AdUnitIt createInterstitialAdUnit(String adUnitName, String adUnitId)
    {
        if(adUnitName.equals("RV_BACKFILL"))
        {
            return new AdUnitIt(2,
                    adUnitName, 1, adUnitId, "w2e", "max_rv_backfill",
                    3, 1);
        }

         return new AdUnitIt(1,
                adUnitName, 1, adUnitId, "interstitial", "max_vi",
                1, 1);
    }

    /**
     * Destroys the unit's ad object and removes its id from the model maps, unlike
     * checkDeInitialiseAdUnit, which keeps a null entry. It returns true only when an object
     * existed and was destroyed. The first interstitial, the unit in view and a unit with a load
     * in progress are left alone, and any exception is logged and gives false. The scheduler
     * allowance is not changed here.
     */
    public boolean deInitAdUnit(AdUnit adUnit)
    {
        if(adUnit != null)
        {
            //make sure that first interstitial should never be destroyed
            if(!adUnit.getName().equals(getFirstInterstitialName()))
            {
                //if currently playing no deinit
                if (!_adUnitNameInView.equals(adUnit.getName()) && !adUnit.getLoadInProgress())
                {
                    try
                    {
                        if (_maxMediationMultipleInterstitials.getAdUnitIdToAdObjMap()
                                .containsKey(adUnit.getAdUnitId()))
                        {
                            MaxInterstitialAd ad = _maxMediationMultipleInterstitials
                                    .getAdUnitIdToAdObjMap()
                                    .get(adUnit.getAdUnitId());

                            if (ad != null)
                            {
                                ad.destroy();
                                _maxMediationMultipleInterstitials.removeAdUnitFromMaps(adUnit.getAdUnitId());

                                Mediation.getInstance()
                                        .getUnifiedTracking()
                                        .destroyTracking(adUnit, "customAdUnitInit", "deInitializeAdUnit", 1);

                                return true;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Analytics.logException(e);
                    }
                }
            }
        }

        return false;
    }

    public String getCPMDataForAllAdUnits()
    {
        StringBuilder data = new StringBuilder();

        // Adding the values to TreeMap
        TreeMap<String, AdUnitIt> sorted = new TreeMap<>(
                Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1));

        // Iterating the TreeMap
        for (Map.Entry<String, AdUnitIt> entry : sorted.entrySet())
        {
            AdUnitIt adUnit = entry.getValue();

            if(adUnit != null && adUnit.getLoaded())
            {
                data.append(adUnit.getCpm());
                data.append("@");
            }
        }

        if(data.length() > 0)
        {
            return data.substring(0, data.length() - 1);
        }

        return "";
    }

    /**
     * Returns 0 when no floor string has been set; otherwise it parses the stored string.
     */
    public double getCpmFloor()
    {
        if(!MediationUtil.isStringValid(_cpmFloorValueToSet))
        {
            return 0;
        }

        return Double.parseDouble(_cpmFloorValueToSet);
    }

    public boolean getDestroySwitch()
    {
        return _destroySwitch == 1;
    }

    public String getFirstInterstitialName()
    {
        return Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName();
    }

    /**
     * Joins the names of units that have an ad object and are not of type 3, in the map's own
     * iteration order, with the separator between them. It then drops the final character, which
     * for a one-character separator such as "," is the trailing separator.
     */
    public String getInitializedAdUnitNames(String separator)
    {
        StringBuilder activeAdUnitNames = new StringBuilder();

        for (Map.Entry<String, AdUnitIt> entry : Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1).entrySet())
        {
            AdUnit adUnit = entry.getValue();

            if (adUnit != null)
            {
                if (adUnit.getPsAdType() != 3)
                {
                    if(_maxMediationMultipleInterstitials
                            .getAdObjForAdUnitId(adUnit.getAdUnitId()) != null)
                    {
                        activeAdUnitNames.append(entry.getKey());
                        activeAdUnitNames.append(separator);
                    }
                }
            }
        }

        StringBuilder stringValueReplaced = activeAdUnitNames;

        if(!stringValueReplaced.toString().isEmpty())
        {
            stringValueReplaced = new StringBuilder(activeAdUnitNames.substring(0, activeAdUnitNames.length() - 1));
        }

        return stringValueReplaced.toString();
    }


    public boolean getIsAdPlaying()
    {
       return _isAdPlaying;
    }

    /**
     * Mirror of getAdUnitWithNullAdObj: names are sorted in descending string order, and the first
     * non-type-3 unit that has an ad object is returned; checkDeInitialiseAdUnit uses it to choose
     * what to free.
     */
    public AdUnitIt getLastInitializedAdUnitName()
    {
        InterstitialAdModel adModel =  Mediation.getInstance().getInterstitialAdModel();

        List<String> values = new ArrayList<>(adModel.getNameToAdUnitMap(1).keySet());

        // sort the keys by descending order.
        Collections.sort(values, Collections.reverseOrder());

        String interstitialUnitId = "";
        AdUnit interstitialUnit;

        // iterate over each key from high value and return the first key which is not destroyed
        for (String value : values)
        {
            interstitialUnit = adModel.getAdUnitForName(value);

            if (interstitialUnit != null)
            {
                if(interstitialUnit.getPsAdType() != 3)
                {
                    //skip ad units without an ad object
                    if (_maxMediationMultipleInterstitials
                            .getAdObjForAdUnitId(interstitialUnit.getAdUnitId()) != null)
                    {
                        interstitialUnitId = interstitialUnit.getAdUnitId();
                        break;
                    }
                }
            }
        }

        return adModel.getAdUnitForAdUnitId(interstitialUnitId);
    }

    /**
     * Counts non-null ad objects, leaving out units of type 3; an object whose id is not in the
     * interstitial model is still counted. The keys are copied first, so the loop does not iterate
     * the live map, and an exception is logged, returning the count so far.
     */
    public int getNumberOfAdUnitsInitialised()
    {
        int adUnitInitialised = 0;

        List<String> activeAdUnits = new ArrayList<>(_maxMediationMultipleInterstitials
                .getAdUnitIdToAdObjMap().keySet());

        try
        {
            //calculate already initialised ad units
            for (String adUnitId : activeAdUnits)
            {
                MaxInterstitialAd ad = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnitId);

                if (ad != null)
                {
                    AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel()
                            .getAdUnitForAdUnitId(ad.getAdUnitId());

                    //should not consider rv backfill in the count
                    if(adUnit != null && adUnit.getPsAdType() == 3)
                    {
                        continue;
                    }

                    adUnitInitialised += 1;
                }
            }
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }

        return adUnitInitialised;
    }

    /**
     * Only records an init counter; it sets up no state.
     */
    public void init()
    {
        Track.trackCounter("ad_tracking_max", "interstitial_init",
                MediationConstants.AD_MEDIATION_MAX, "", "", "", "",
                "","");
    }

    /**
     * Registers a fresh unit record under both the name and the id, replacing any earlier record.
     * It then either creates, stores and loads an ad object, or stores a null object so the
     * scheduler can fill it later. With isDeInitRequired true, the next scheduler step is posted
     * 30 seconds after the load call, which chains initialisation one unit at a time.
     */
    public void initialiseAdUnit(
            Activity activity,
            String adUnitName,
            String adUnitId,
            boolean isInitiailiseAdObj,
            boolean isDeInitRequired)
    {
        //create adunit from ad unit id and ad unit name
        AdUnitIt interstitialAdUnit = createInterstitialAdUnit(adUnitName, adUnitId);

        Mediation.getInstance()
                .getInterstitialAdModel()
                .updateNameToAdUnitMap(adUnitName, interstitialAdUnit);

        Mediation.getInstance()
                .getInterstitialAdModel()
                .updateAdUnitIdToNameMap(adUnitId, adUnitName);

        //create ad obj based on the flag
        if(isInitiailiseAdObj)
        {
            MaxInterstitialAd interstitialWithAdObj
                    = createInterstitialAdObj(activity, adUnitId);

            _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, interstitialWithAdObj);

            //calling to load the ad unit
            load(adUnitId, false, "initial_request");

            if(isDeInitRequired)
            {
                long delay = TimeUnit.SECONDS.toMillis(30L);

                //calling to schedule next initialisation
                new Handler().postDelayed(() ->
                {
                    scheduleInterstitialAdUnitInitializer(activity);
                }, delay);
            }
        }
        else
        {
            _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, null);
        }
    }

    public boolean isAdUnitAvailable(AdUnit adUnit)
    {
        if (adUnit == null)
        {
            return false;
        }

        // A null unit is rejected here; the availability check itself is done by the model.
        return _maxMediationMultipleInterstitials.isAdUnitAvailable(adUnit);
    }

    /**
     * True only when a RV_BACKFILL unit is registered and the model reports it available; it feeds
     * the third field of the tracking prefix.
     */
    public boolean isRvBackFillAdUnitAvailable()
    {
        AdUnitIt adUnit = Mediation.getInstance()
                .getInterstitialAdModel()
                .getAdUnitForName("RV_BACKFILL");

        if(adUnit != null)
        {
            return isAdUnitAvailable(adUnit);
        }

        return false;
    }

    /**
     * Starts a request for the unit with the given id, or for the first interstitial when the id
     * is empty. It returns false when no unit or no ad object is found, sending "request_fail" in
     * the second case, and returns false without any action when the unit is already loaded and
     * its object is ready. Otherwise request bookkeeping, the bid choice and tracking are handed
     * to the UI thread, and the model's load result is returned. isItLoad is true for retries that
     * onAdLoadFailed delays exponentially.
     */
    public boolean load(String adUnitId, boolean isItLoad, String loadCallSource)
    {
        AdUnitIt adUnitIt;

        if (adUnitId.isEmpty())
        {
            adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(getFirstInterstitialName());
        }
        else
        {
            adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
        }

        if(adUnitIt == null)
        {
            return false;
        }

        MaxInterstitialAd maxAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnitId);

        if(maxAd == null)
        {
            _maxAds.sendAdTrackingWithAdUnitId(adUnitIt, "request_fail", "",
                    "");
            return false;
        }

        if(!(adUnitIt.getLoaded() && maxAd.isReady()))
        {
            // runOnUiThread runs the block at once when called on the UI thread and queues it
            // otherwise.
            Mediation.getInstance().getMActivity().runOnUiThread(() ->
            {
                boolean isCallToSetDynamicBid = false, dynamicBidSetByBackendLogic = false, dynamicBidByServer = false;

                AdUnitIt adUnit = adUnitIt;

                boolean isItCachingV2 = (Mediation.getInstance().getMediationItHandler()
                        .isItCachingV2EnabledForUser());

                // Marks the unit as in progress, which shields it from both de-init paths until a
                // load callback arrives.
                adUnit.updateDataBeforeRequest(loadCallSource);
                adUnit.setAdRequestTime();
                adUnit.setLoadInProgress(true);

                Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

                // Dynamic bids are applied only with caching v2 on and only to units of ad type 1.
                if(isItCachingV2 && adUnit.getPsAdType() == 1)
                {
                    int loadedItAdUnitCount = Mediation.getInstance()
                            .getInterstitialAdModel().getNumberOfLoadedAdUnits();

                    // Quick retry: reuse the ceiling when the unit's current ceiling is set and
                    // not 1000.0; otherwise fall back to the floor when its floor is set and not
                    // 0.0.
                    if (adUnit.getRetryAttempt() > 0 && (!isItLoad))
                    {
                        if (!(adUnit.getCpmCeil().isEmpty() || adUnit.getCpmCeil().equals("1000.0")))
                        {
                            if(!_cpmCeilValueToSet.isEmpty())
                            {
                                //upgrade to cpm ceil value
                                _maxMediationMultipleInterstitials
                                        .setDynamicBidForAdView(Mediation.getInstance()
                                                        .getMActivity(),
                                                maxAd, _cpmCeilValueToSet, "");

                                isCallToSetDynamicBid = true;

                                dynamicBidSetByBackendLogic = true;
                            }
                        }
                        else
                        {
                            //upgrade to cpm floor value
                            if (!(adUnit.getCpmFloor().isEmpty() || adUnit.getCpmFloor().equals("0.0")))
                            {
                                if(!_cpmFloorValueToSet.isEmpty())
                                {
                                    _maxMediationMultipleInterstitials
                                            .setDynamicBidForAdView(Mediation.getInstance()
                                                            .getMActivity(),
                                                    maxAd, "", _cpmFloorValueToSet);
                                    isCallToSetDynamicBid = true;

                                    dynamicBidByServer = true;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Fresh request, or a delayed retry: with enough loaded units and enough
                        // cooldown left, ask for the floor. For example, with
                        // _interstitialThreshold 2 and two units loaded, the floor is set if
                        // cooldown end minus now is at least _timeTillNextInterstitial. With one
                        // unit loaded, or on a delayed retry, the ceiling is set instead.
                        if(loadedItAdUnitCount >= _interstitialThreshold
                                && Mediation.getInstance()
                                .getMediationItHandler().getCooldownTime() - PSUtil.getCurrentTimestamp()
                                >= _timeTillNextInterstitial && (!isItLoad))
                        {
                            if(!_cpmFloorValueToSet.isEmpty())
                            {
                                _maxMediationMultipleInterstitials
                                        .setDynamicBidForAdView(Mediation.getInstance()
                                                        .getMActivity(),
                                                maxAd, "", _cpmFloorValueToSet);
                                isCallToSetDynamicBid = true;
                                dynamicBidByServer = true;
                            }

                        }
                        else
                        {
                            if(!_cpmCeilValueToSet.isEmpty())
                            {
                                _maxMediationMultipleInterstitials
                                        .setDynamicBidForAdView(Mediation.getInstance()
                                                        .getMActivity(),
                                                maxAd, _cpmCeilValueToSet, "");
                                isCallToSetDynamicBid = true;

                                dynamicBidSetByBackendLogic = true;
                            }
                        }
                    }
                }

                String areaWaterFall = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits()
                        + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable();

                // A "pcf_set" event is sent only when a bid was applied in one of the branches
                // above.
                if(isCallToSetDynamicBid || dynamicBidByServer)
                {
                    String pcfParamWaterfall = adUnit.getCpmCeil()
                            + "@" + adUnit.getCpmFloor() + "@" + adUnit.getRequestCount();

                    String pcfParamMemory = getCPMDataForAllAdUnits();

                    String pcfAreaIP = adUnit.getAdUnitId() + "@" + adUnit.getName();

                    _maxAds.sendAdTracking("multiple_interstitials",
                            "pcf_set", areaWaterFall,
                            pcfParamWaterfall, pcfParamMemory, pcfAreaIP);
                }

                // The "request" event is sent for every request that reaches this block, whether
                // or not a bid was set.
                String trackingParams = _cpmCeilValueToSet + "@"
                        + dynamicBidSetByBackendLogic + "@"  + _cpmFloorValueToSet
                        + "@" +  dynamicBidByServer;

                String requestAreaIP = adUnit.getAdUnitId() + "@" +  adUnit.getName()
                        + "@" + getCPMDataForAllAdUnits();

                _maxAds.sendAdTracking("multiple_interstitials",
                        "request", areaWaterFall,
                       adUnit.getRequestCount() + "", trackingParams, requestAreaIP);
            });

            // The load is started on the calling thread without waiting for the block above.
            return _maxMediationMultipleInterstitials.load(maxAd, loadCallSource);
        }

        return false;
    }

    public void onAdClicked(MaxAd ad)
    {
    }

    /**
     * Only the playing flag changes; the in-view name is left as it was.
     */
    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        _isAdPlaying = false;
    }

    /**
     * Marks an ad as playing and records its unit as in view, which keeps that unit from being
     * freed. A unit unknown to the interstitial model is looked up through _maxAds, and the method
     * stops if neither knows it.
     */
    public void onAdDisplayed(MaxAd ad)
    {
        _isAdPlaying = true;

        AdUnit adUnit = null;
        AdUnitIt adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnitIt != null)
        {
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitIt.getName(), adUnitIt);

            adUnit = adUnitIt;
        }
        else
        {
            adUnit = _maxAds.getAdUnitForAdUnitId(ad.getAdUnitId());
        }

        if (adUnit == null)
        {
            return;
        }

        _maxAds.fireItViewCpmTracking(ad);
        _adUnitNameInView = adUnit.getName();

        //track memory for _memoryTrackingViewCount
        if(Mediation.getInstance().getMemoryTrackingViewSwitch())
        {
            //track memory first time and once the sampling rate is exceeded
            if(_memoryTrackingViewCount == -1 ||
                    _memoryTrackingViewCount
                            > Mediation.getInstance().getMemoryTrackingUnderSamplingRate())
            {
                _maxAds.trackMemoryForUser(adUnit, "view");
                _memoryTrackingViewCount = 0;
            }
        }

        _memoryTrackingViewCount += 1;
    }

    /**
     * Ends playback: it clears the in-view name, samples close memory tracking the same way as
     * views (without the switch), and resets the unit's current use. It then rebuilds the first
     * interstitial when another unit was shown and requests bids for the unit's name. A unit
     * unknown to _maxAds stops the method before any of this.
     */
    public void onAdHidden(MaxAd ad)
    {
        _isAdPlaying = false;
        AdUnit adUnit = _maxAds.getAdUnitForAdUnitId(ad.getAdUnitId());

        if(adUnit == null)
        {
            return;
        }

        _adUnitNameInView = "";

        //track memory for _memoryTrackingCloseCount
        if(_memoryTrackingCloseCount == -1 ||
                _memoryTrackingCloseCount
                        > Mediation.getInstance().getMemoryTrackingUnderSamplingRate())
        {
            _maxAds.trackMemoryForUser(adUnit, "close");
            _memoryTrackingCloseCount = 0;
        }

        _memoryTrackingCloseCount += 1;

        adUnit.resetCurrentlyUsedAs();

        //reload the first interstitial once another ad unit is hidden
        if(!adUnit.getName().equals(_maxMediationInterstitialsController.getFirstInterstitialName()))
        {
            reLoadInterstitialAd();
        }

        _maxAds.getBids(adUnit.getName());
    }

    /**
     * Logs the failure and schedules a new load for the same unit. Up to _reloadCap attempts the
     * delay is 0. Beyond the cap, and for type 3 units, the delay is 2^min(6, attempt - cap)
     * seconds: with cap 2, attempt 4 waits 4 s and attempt 10 waits 64 s. A type 3 unit at attempt
     * 0 with cap 2 gives 2^-2, which truncates to 0 ms.
     */
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        AdUnitIt adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);

        if (adUnitIt == null)
        {
            return;
        }

        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitIt.getName(), adUnitIt);

        long retryDelay = 0;

        boolean isExponentialBackoffRetry = false;

        if(adUnitIt.getRetryAttempt() > _reloadCap
                || adUnitIt.getPsAdType() == 3)
        {
            isExponentialBackoffRetry = true;
            double intervalTime = Math.pow(2.0, Math.min(6,
                    adUnitIt.getRetryAttempt() - _reloadCap));

            retryDelay = TimeUnit.SECONDS.toMillis((long) (intervalTime));
        }

        String waterfall = adUnitIt.getAdUnitId() + "@";

        if(error.getWaterfall() != null)
        {
            waterfall += error.getWaterfall().getName();
        }

        String fullCategory = "ad_tracking_" + "max" + "-" + adUnitIt.getTrackP() + "-" + "load_fail";
        String errorText = error.toString();
        // The error text is cut to its first 50 characters for this event; the full text goes to
        // the exception counter and to sendLoadFailTracking.
        _maxAds.sendAdTrackingWithAdUnitId(adUnitIt, "load_fail", adUnitIt.getAdTimeToLoad() + "",
                errorText.substring(0, Math.min(50, errorText.length())), waterfall);
        Track.trackCounter("exception", "", error.toString(), fullCategory, "", "", "", "", "");
        sendLoadFailTracking(adUnitIt, isExponentialBackoffRetry, error.toString());

        // The retry passes the backoff flag as isItLoad, so a delayed retry in load skips the
        // quick-retry branch and takes the ceiling bid.
        boolean finalExpoBackoffRetry = isExponentialBackoffRetry;

        // Reload after the delay.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String waterfall = adUnitIt.getAdUnitId() + "@";

                if(error.getWaterfall() != null)
                {
                    waterfall += error.getWaterfall().getName();
                }

                _maxAds.sendAdTrackingWithAdUnitId(adUnitIt, "retry", adUnitIt.getRetryAttempt() + "",
                        "", waterfall);

                load(adUnitIt.getAdUnitId(), finalExpoBackoffRetry, "retry_request");
            }
        }, retryDelay);
    }

    /**
     * Records a finished load. A ready ad object marks the unit loaded with cpm set to revenue
     * times 1000, so a revenue of 0.0025 gives 2.5; a not-ready object is tracked as
     * "load_s_fail". The load-status update and three tracking events follow. Load memory tracking
     * is sampled before the ad object check, so it runs even when that check returns early.
     */
    public void onAdLoaded(MaxAd ad)
    {
        if(ad == null)
        {
            return;
        }

        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());

        if(adUnit == null)
        {
            return;
        }

        //track memory for _memoryTrackingLoadCount
        if(_memoryTrackingLoadCount == -1 ||
                _memoryTrackingLoadCount
                        > Mediation.getInstance().getMemoryTrackingUnderSamplingRate())
        {
            _maxAds.trackMemoryForUser(adUnit, "load");
            _memoryTrackingLoadCount = 0;
        }

        _memoryTrackingLoadCount += 1;

        String adStatus;
        MaxInterstitialAd maxAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId());

        if(maxAd == null)
        {
            return;
        }

        // isReady is read once so that the unit state, the status update and the event name all
        // agree.
        boolean isReady = maxAd.isReady();

        if(isReady)
        {
            adUnit.setCpm(ad.getRevenue() * 1000);
            adUnit.setLoaded(true);
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
            adStatus = "load";
        }
        else
        {
            adStatus = "load_s_fail";
        }

        Mediation.getInstance().updateAdUnitLoadStatus(isReady, adUnit);

        String params = adUnit.getAdUnitId()
                + "@" + ad.getNetworkPlacement() + "@";

        if(ad.getWaterfall() != null)
        {
            params += ad.getWaterfall().getName();
        }

        String areaWaterFall = adUnit.getAdTimeToLoad() + "@"
                + adUnit.getTimeFromLastLoad() + "@"
                + adUnit.getRequestCount();

        String paramsMemory = ad.getNetworkName() + "@";

        try
        {
            // Locale.US fixes the decimal point, and the six decimals turn 0.0025 into "0.002500"
            // whatever the device locale.
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            paramsMemory += formatter.toString();
            formatter.close();
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }

        //track ad status - load or silent fail
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, adStatus,
                areaWaterFall, paramsMemory,  params);

        //track the load returned ad unit name sent in data as well
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_status", "",
                adUnit.getName(), params);

        areaWaterFall = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits()
                + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable();

        String paramsMemory1 = adUnit.getAdLoadTime() + "@"
                + (adUnit.getAdLoadTime() - adUnit.getLastViewTime()) + "@"
                + adUnit.getRetryAttempt() + "@" + adUnit.getRequestCount();

        String paramsMemory2 =  adUnit.getCpm() + "@" + adUnit.getCpmCeil()
                + "@" + (!adUnit.getCpmCeil().equals("1000.0")) + "@" + adUnit.getCpmFloor()
                + "@" + (!adUnit.getCpmFloor().equals("0.0"));

        String params2 = adUnit.getAdUnitId() + "@" + adUnit.getName()
                + "@" + getCPMDataForAllAdUnits();

        _maxAds.sendAdTracking("multiple_interstitials",
                "load", areaWaterFall,
                paramsMemory1, paramsMemory2, params2);

        //update the ad unit objs again
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    /**
     * Rebuilds the first interstitial's ad object: it resets the unit, destroys the old object,
     * stores a new one and loads it with source "RELOAD_SWITCH". This happens only with caching v2
     * on and the destroy switch at 1. It stops when the first unit is missing, has a load in
     * progress or has no ad object.
     */
    public void reLoadInterstitialAd()
    {
        if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser())
        {
            if (getDestroySwitch())
            {
                String firstInterstitialName = getFirstInterstitialName();

                AdUnitIt firstAdUnitIt = Mediation.getInstance()
                        .getInterstitialAdModel().getAdUnitForName(firstInterstitialName);

                if (firstAdUnitIt == null)
                {
                    return;
                }

                if (firstAdUnitIt.getLoadInProgress())
                {
                    return;
                }

                MaxInterstitialAd adObj = _maxMediationMultipleInterstitials
                        .getAdObjForAdUnitId(firstAdUnitIt.getAdUnitId());

                if (adObj != null)
                {
                    Mediation.getInstance().getUnifiedTracking()
                            .destroyTracking(firstAdUnitIt, "itCachingV3",
                                    "RELOAD_SWITCH", 1);

                    firstAdUnitIt.setCpm(0);
                    firstAdUnitIt.setLoaded(false);

                    Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(firstAdUnitIt.getName(), firstAdUnitIt);

                    //destroy ad object
                    adObj.destroy();

                    //make a new ad obj
                    MaxInterstitialAd newObj = createInterstitialAdObj(Mediation.getInstance().getMActivity(),
                            firstAdUnitIt.getAdUnitId());

                    _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(firstAdUnitIt.getAdUnitId(), newObj);

                    //load new adObj
                    load(firstAdUnitIt.getAdUnitId(), false,
                            "RELOAD_SWITCH");
                }
            }
        }
    }

    /**
     * Creates at most one more ad object per call, after a delay that grows with _initRetryCount.
     * The delay is 0 for the first try and min(160, 10 * 2^(n-1)) seconds after that, so n = 1, 2,
     * 3, 4, 5 gives 10, 20, 40, 80 and 160 s, with larger n held at 160. The candidate and the
     * memory reading are taken now, not when the delayed block runs.
     */
    public void scheduleInterstitialAdUnitInitializer(Activity activity)
    {
       if(!Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser())
        {
            return;
        }

        long interval;

        if(_initRetryCount == 0)
        {
            interval = 0;
        }
        else
        {
            double delay = Math.pow(2.0, _initRetryCount - 1) * 10.0;

            interval = TimeUnit.SECONDS.toMillis((long) Math.min(160.0, delay));
        }

        long availableMemory =  DeviceInfo.getAvailableMemory(activity);

        int memoryThreshold = _memoryThreshold;

        AdUnitIt adUnitToInit = getAdUnitWithNullAdObj();

        String params = _initRetryCount + "@" + interval + "@" + availableMemory;

        // With no allowance left or no unit without an ad object, initialisation is marked
        // complete and a "completed" event is sent instead.
        if(_maxInterstitialAdUnitsAllowed > 0 && adUnitToInit != null)
        {
            // Counted before the attempt runs; a success sets it back to 0, and a memory refusal
            // keeps it, so the next delay doubles.
            _initRetryCount += 1;

            new Handler().postDelayed(() ->
            {
                String memSize = _totalAdUnitsAllowedInSession + "@"
                        + (getNumberOfAdUnitsInitialised() + 1);

                String areaIP = adUnitToInit.getAdUnitId() + "@" + adUnitToInit.getName();

                if(memoryThreshold == -1 || availableMemory > memoryThreshold)
                {
                    // Passing isDeInitRequired true makes initialiseAdUnit post the next call to
                    // this method 30 seconds later.
                    initialiseAdUnit(activity, adUnitToInit.getName(),
                            adUnitToInit.getAdUnitId(), true, true);

                    _maxAds.sendAdTracking("multiple_interstitials",
                            "ad_unit_init", memSize, "success",
                            params, areaIP);

                    //track ad unit init - success
                    _maxAds.sendCustomAdUnitInitTracking("interstitial_init");

                    _maxInterstitialAdUnitsAllowed -= 1;
                    _initRetryCount = 0;
                }
                else
                {
                    _maxAds.sendAdTracking("multiple_interstitials",
                            "ad_unit_init", memSize, "failed",
                            params, areaIP);

                    // Memory too low: it tries again at once with the raised retry count, which
                    // sets the next delay.
                    scheduleInterstitialAdUnitInitializer(activity);
                }

            }, interval);
        }
        else
        {
            _isInitializationCompleted = true;
            String memSize = _totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
            _maxAds.sendAdTracking("multiple_interstitials",
                    "ad_unit_init", memSize, "completed",
                    "", "");
        }
    }

    /**
     * Enables caching v2 before parsing, so it stays on even if a value fails to parse. Every
     * value arrives as a string and is parsed to a number. An exception stops parsing at that
     * point, leaving later fields unchanged and skipping the handoff of the rewarded-video
     * parameters.
     */
    public void setCachingMultipleInterstitialsData(MethodCall param)
    {
        Mediation.getInstance().getMediationItHandler().setItCachingV2EnabledForUser(true);

        try
        {
            if(param.hasArgument("minMemory"))
            {
                String memoryThresholdString = (String) param.argument("minMemory");

                if (memoryThresholdString != null)
                {
                    _memoryThreshold = Integer.parseInt(memoryThresholdString);
                }
            }

            if(param.hasArgument("maxInterstitialAdUnits"))
            {
                String maxInterstitialAdUnitsString = (String) param.argument("maxInterstitialAdUnits");

                if(maxInterstitialAdUnitsString != null)
                {
                    // Stores the total and sets the scheduler's allowance to one less, because the
                    // first interstitial gets its ad object in updateAdUnit; for example, "4"
                    // allows three scheduled units.
                    _maxInterstitialAdUnitsAllowed = (_totalAdUnitsAllowedInSession = Integer.parseInt(maxInterstitialAdUnitsString)) - 1;
                }
            }

            if(param.hasArgument("interstitialThreshold"))
            {
                String interstitialThresholdString = (String) param.argument("interstitialThreshold");

                if(interstitialThresholdString != null)
                {
                    _interstitialThreshold = Integer.parseInt(interstitialThresholdString);
                }
            }

            if(param.hasArgument("timeTillNextInterstitial"))
            {
                String timeTillNextInterstitial = (String) param.argument("timeTillNextInterstitial");

                if(timeTillNextInterstitial != null)
                {
                    _timeTillNextInterstitial = Integer.parseInt(timeTillNextInterstitial);
                }
            }

            if(param.hasArgument("destroySwitch"))
            {
                String destroySwitch = (String) param.argument("destroySwitch");

                if(destroySwitch != null)
                {
                    _destroySwitch = Integer.parseInt(destroySwitch);
                }
            }

            int rvSwitch = 0;
            double rvMultiplier = 0;
            int rvBackFillSwitch = 0;
            double rvBackFillMultiplier = 0;

            if(param.hasArgument("rvbSwitch"))
            {
                String rvBackFillSwitchValue = (String) param.argument("rvbSwitch");

                if(rvBackFillSwitchValue != null)
                {
                    rvBackFillSwitch = Integer.parseInt(rvBackFillSwitchValue);

                    // Presence of rvbSwitch alone sets the backfill multiplier to 1, whatever the
                    // switch value is.
                    rvBackFillMultiplier = 1;
                }
            }

            if(param.hasArgument("rvSwitch"))
            {
                String rvSwitchValue = (String) param.argument("rvSwitch");

                if(rvSwitchValue != null)
                {
                    rvSwitch = Integer.parseInt(rvSwitchValue);

                    // rvMultipler is read only when rvSwitch is present; otherwise the multiplier
                    // stays 0.
                    if(param.hasArgument("rvMultipler"))
                    {
                        String rvMultiplierValue = (String) param.argument("rvMultipler");

                        if(rvMultiplierValue != null)
                        {
                            rvMultiplier = Double.parseDouble(rvMultiplierValue);
                        }
                    }
                }
            }

            if(param.hasArgument("memoryDeInit"))
            {
                String memoryDeInit = (String) param.argument("memoryDeInit");

                if(memoryDeInit != null)
                {
                    _memoryDeInit = Integer.parseInt(memoryDeInit);
                }
            }

            if(param.hasArgument("intervalDeInit"))
            {
                String _intervalDeInitValue = (String) param.argument("intervalDeInit");

                if(_intervalDeInitValue != null)
                {
                    _intervalDeInit = Integer.parseInt(_intervalDeInitValue);
                }
            }

            //pass the parameters to the it handler
            Mediation.getInstance()
                    .getMediationItHandler()
                    .setItCachingV2Parameters(rvSwitch == 1,
                            rvMultiplier, rvBackFillSwitch == 1, rvBackFillMultiplier);
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    /**
     * Stores the ceiling and floor as raw strings, which load later passes on unchanged, and
     * parses reloadCap. A parse failure is logged, and values set before it are kept.
     */
    public void setCachingMultipleInterstitialsDynamicBid(MethodCall param)
    {
        try
        {
            if(param.hasArgument("cpmCeil"))
            {
                String cpmCeil = (String) param.argument("cpmCeil");

                if(cpmCeil != null)
                {
                    _cpmCeilValueToSet = cpmCeil;
                }
            }

            if(param.hasArgument("cpmFloor"))
            {
                String cpmFloor = (String) param.argument("cpmFloor");

                if(cpmFloor != null)
                {
                    _cpmFloorValueToSet = cpmFloor;
                }
            }

            if(param.hasArgument("reloadCap"))
            {
                String reloadCapString = (String) param.argument("reloadCap");

                if(reloadCapString != null)
                {
                    _reloadCap = Integer.parseInt(reloadCapString);
                }
            }
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    public void setIsAdPlaying(boolean isAdPlaying)
    {
        _isAdPlaying = isAdPlaying;
    }

    /**
     * Shows the named unit when the model reports it available and returns the model's result.
     * Otherwise it sends "view_error" with the online status and returns false, and a name with no
     * unit returns false without any event.
     */
    public boolean showAd(String adUnitName)
    {
        AdUnitIt adUnitIt = Mediation.getInstance()
                .getInterstitialAdModel()
                .getAdUnitForName(adUnitName);

        if(adUnitIt == null)
        {
            return false;
        }

        // Check if ad is ready to show
        boolean isAdUnitAvailable = isAdUnitAvailable(adUnitIt);

        if (isAdUnitAvailable)
        {
            return _maxMediationMultipleInterstitials.showAdForAdUnit(adUnitIt);
        }
        else
        {
            _maxAds.sendAdTrackingWithAdUnitId(adUnitIt, "view_error", "",
                    PSUtil.isOnline() + "", adUnitIt.getAdUnitId());
        }

        return false;
    }

    /**
     * Reads the MULTIPLE_INTERSTITIAL string as JSON, and "null" or an empty value turns caching
     * v2 off. It then walks keys interstitial_0, interstitial_1 and so on, stopping at the first
     * missing index, so a gap hides every later key. Known units whose id changed get a fresh
     * object, and new units are registered. RV_BACKFILL is read from the outer response, and the
     * de-init loop is started last.
     */
    public void updateAdUnit(JSONObject responseObject)
    {
        if(!responseObject.has("MULTIPLE_INTERSTITIAL"))
        {
            return;
        }

        try
        {
            String multipleInterstitialsJsonString = responseObject.getString("MULTIPLE_INTERSTITIAL");

            if(multipleInterstitialsJsonString.equals("null") || multipleInterstitialsJsonString.isEmpty())
            {
                Mediation.getInstance().getMediationItHandler().setItCachingV2EnabledForUser(false);
                return;
            }

            JSONObject multipleInterstitialsJson = new JSONObject(multipleInterstitialsJsonString);

            int i = 0;
            String adUnitID = "INTERSTITIAL".toLowerCase();

            while (true)
            {
                // Builds "interstitial_" plus the index; the name is reset after each step so the
                // suffixes do not pile up.
                adUnitID += ("_" + i);

                AdUnitIt adUnitIt = Mediation.getInstance()
                        .getInterstitialAdModel()
                        .getAdUnitForName(adUnitID);

                if (!multipleInterstitialsJson.has(adUnitID))
                {
                    break;
                }

                String adUnitValue = multipleInterstitialsJson.getString(adUnitID);

                //update existing ad unit
                if (adUnitIt != null)
                {
                    String oldAdUnitId = adUnitIt.getAdUnitId();

                    adUnitIt.setAdUnitId(adUnitValue);

                    // When the id changed, the old object is destroyed and dropped, and the new id
                    // gets an object only if the old id had one, so a unit that was waiting for
                    // the scheduler stays waiting.
                    if (!adUnitValue.equals(oldAdUnitId))
                    {
                        MaxInterstitialAd oldAdObj = _maxMediationMultipleInterstitials
                                .getAdObjForAdUnitId(oldAdUnitId);

                        adUnitIt.setCpm(0);
                        adUnitIt.setLoaded(false);

                        if (oldAdObj != null)
                        {
                            oldAdObj.destroy();
                        }

                        _maxMediationMultipleInterstitials.getAdUnitIdToAdObjMap().remove(oldAdUnitId);

                        Mediation.getInstance()
                                .getInterstitialAdModel()
                                .updateAdUnitIdToNameMap(adUnitValue, adUnitID);

                        _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitValue,
                                oldAdObj == null ? null
                                        : createInterstitialAdObj(Mediation.getInstance().getMActivity(), adUnitValue));
                    }

                    Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitID, adUnitIt);

                    // A load is requested even when the id did not change; a unit without an ad
                    // object just gets "request_fail" from load.
                    load(adUnitIt.getAdUnitId(), false, "initial_request");
                }
                else
                {
                    // Only the first interstitial gets an ad object now; the other units get a
                    // null entry that the scheduler fills one at a time.
                    boolean isAdObjRequired = adUnitID.equals(getFirstInterstitialName());

                    //only initialise ad units allowed by selective init
                    if(_maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitValue))
                    {
                        //create a new ad unit -  caching v3
                        initialiseAdUnit(Mediation.getInstance().getMActivity(), adUnitID,
                                adUnitValue, isAdObjRequired, true);
                    }
                }

                adUnitID = "INTERSTITIAL".toLowerCase();

                i += 1;
            }

            if(responseObject.has("RV_BACKFILL"))
            {
                //create a new ad unit -  caching v3
                initialiseAdUnit(Mediation.getInstance().getMActivity(), "RV_BACKFILL",
                        responseObject.getString("RV_BACKFILL"), true, false);
            }

            //call for de init ad obj
            checkDeInitialiseAdUnit(Mediation.getInstance().getMActivity());
        }
        catch (JSONException e)
        {
            Analytics.logException(e);
        }
    }
}
