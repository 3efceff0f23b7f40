/*
 * Reads a per-user runtime config that switches on a custom ad-unit mode, sets up MAX ad units
 * from provider JSON, and tears them down one at a time while the device is short of memory.
 * setCustomUnitsParameter stores the switches and thresholds from a Flutter call.
 * updateAdUnitDeInitQueue fills a static FIFO of ad-unit names in teardown order.
 * handleOnLowMemoryWarning starts deInitAdUnitsTillLowMemory. That method and deInitAdUnit call
 * each other: each pass peeks at the head of the queue, tears that unit down or moves it to the
 * back, then schedules the next pass after the configured interval. The getTrack* methods build
 * '@'-joined strings from this same state for tracking.
 */
package in.mellavo.admon.src.admonNetwork.max.features.deInit;

import io.flutter.plugin.common.MethodCall;

import android.os.Handler;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.model.adUnitModel.AdUnitRv;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.model.banners.multipleAdUnit.MaxMediationMultipleBanners;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnit.MaxMediationInterstitialsController;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.videos.MaxMediationRewardedVideos;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CustomAdUnitInit {

    /**
     * Set to true by setCustomUnitsParameter and never reset here; handleOnLowMemoryWarning does
     * nothing until it is set.
     */
    private boolean customAdUnitInitEnabled = false;

    private boolean audioAdInitSwitch = false;

    private boolean lowMemorySwitch = false;

    /**
     * Stored from the Flutter arguments and only read back in getTrackOrder.
     */
    private int osBucket = 0;

    /**
     * Stored from the Flutter arguments and only read back in getTrackFamily.
     */
    private int tabletMemoryThreshold = 0;

    /**
     * Compared with DeviceInfo.getAvailableMemory, so it uses the same unit as that reading. With
     * the default of 0, only the low-memory flag keeps a teardown pass going, unless the reading
     * is negative.
     */
    private long memDeInitThreshold = 0;

    /**
     * Reported by getTrackOrder for the exit event. It is either "queue_empty" or
     * "low_memory_or_memory_threshold".
     */
    private String lastDeInitExitReason = "";

    /**
     * True while a chain of delayed passes is scheduled. handleOnLowMemoryWarning checks it so
     * that a second warning does not start a parallel chain on the same queue.
     */
    private boolean deInitInProgress = false;

    /**
     * Seconds to wait between passes; deInitAdUnit converts it to milliseconds.
     */
    private int deInitAdUnitInterval = 0;

    private String lastDeInitializedAdUnitName = "";

    /**
     * Static, so every instance shares one queue. The head is always the next unit to try, and
     * passes only ever peek at it, remove it or re-add it at the tail.
     */
    private static final Queue<String> deInitPriorityQueue = new LinkedList<>();

    public final Mediation mediation;

    public final MaxAds maxAds;

    public final MaxMediationMultipleBanners maxMediationMultipleBanners;

    public final MaxMediationInterstitialsController maxMediationInterstitialsController;

    public CustomAdUnitInit(Mediation mediation, MaxAds maxAds, MaxMediationMultipleBanners maxMediationMultipleBanners, MaxMediationInterstitialsController maxMediationInterstitialsController) {
        this.mediation = mediation;
        this.maxAds = maxAds;
        this.maxMediationMultipleBanners = maxMediationMultipleBanners;
        this.maxMediationInterstitialsController = maxMediationInterstitialsController;
    }

    /**
     * Handles the name at the head of the queue. Every path removes that head, and a unit that
     * could not be torn down is first re-added at the tail, so it is retried after the others.
     */
    private void deInitAdUnit(String adUnitName) {
        boolean isAdUnitDeInitialized = false;
        AdUnit adUnit = DecisionMaker.getInstance().getAdUnitsByName(1).get(adUnitName);
        // An unknown name is dropped from the queue and the next pass runs at once.
        if (adUnit == null) {
            deInitPriorityQueue.remove();
            deInitAdUnitsTillLowMemory();
            return;
        }

        // Breaking out of this label skips the success check but still reaches the removal below.
        // The pair add(peek()) then remove() moves the head to the tail.
        deInitAndRemoveAdUnitFromMemory:
        {
            switch (adUnit.getMediationAdType()) {
                case 2:
                    // Banners are torn down only while multiple-banner caching is on; otherwise
                    // the name is moved to the back of the queue.
                    if (maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
                        isAdUnitDeInitialized = maxMediationMultipleBanners.deInitAdUnit(adUnit);
                        break;
                    } else {
                        deInitPriorityQueue.add(deInitPriorityQueue.peek());
                        break deInitAndRemoveAdUnitFromMemory;
                    }
                case 3:
                    isAdUnitDeInitialized = MaxMediationRewardedVideos.maxRVObj.deInitAdUnit(adUnit);
                    break;
                // Which interstitial handler is used depends on the caching-v2 flag. Without v2,
                // only units whose psAdType is 3 are handled. Any other combination leaves the
                // result false, so the unit is moved to the back.
                case 1:
                    boolean isItCachingV2EnabledForUser = Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser();
                    if ((adUnit.getPsAdType() == 3) && !isItCachingV2EnabledForUser) {
                        isAdUnitDeInitialized = MaxMediationInterstitials.maxITObj.deInitAdUnit(adUnit);
                    }
                    if (isItCachingV2EnabledForUser) {
                        isAdUnitDeInitialized = maxMediationInterstitialsController.deInitAdUnit(adUnit);
                    }
                    break;
                default:
                    deInitPriorityQueue.add(deInitPriorityQueue.peek());
                    break deInitAndRemoveAdUnitFromMemory;
            }
            // Only a successful teardown updates the name that getTrackOrder reports, before the
            // tracking event is sent.
            if (isAdUnitDeInitialized) {
                lastDeInitializedAdUnitName = adUnitName;
                maxAds.sendCustomAdUnitInitTracking("de_init_low_end_mode");
            } else {
                deInitPriorityQueue.add(deInitPriorityQueue.peek());
            }
        }
        deInitPriorityQueue.remove();
        // For example, an interval of 5 gives a delay of 5000 ms.
        long deInitTimerInterval = TimeUnit.SECONDS.toMillis(deInitAdUnitInterval);
        // The Handler is built inside runOnUiThread, so its no-argument constructor binds it to
        // the main thread's looper. The next pass therefore always runs on the UI thread.
        mediation.getMActivity().runOnUiThread(() -> {
            new Handler().postDelayed(this::deInitAdUnitsTillLowMemory, deInitTimerInterval);
        });
    }

    /**
     * Maps each known key to an ad-type code and hands a new ad-unit object, carrying that key's
     * id string, to the matching MAX handler. Keys other than the five listed are ignored. The try
     * surrounds the whole loop, so one failing getString or init call logs the error and skips all
     * the keys after it.
     */
    public void createAdUnitObjectForEachAdType(JSONObject adUnitDataFromAdUnitProviders) {
        try {
            Iterator<String> keys = adUnitDataFromAdUnitProviders.keys();
            String key;
            int adTypeToCreate;
            while (keys.hasNext()) {
                key = keys.next();
                if (adUnitDataFromAdUnitProviders.has(key)) {
                    switch (key) {
                        case "BANNER":
                            adTypeToCreate = 0;
                            break;
                        case "VIDEO_1":
                            adTypeToCreate = 3;
                            break;
                        case "VIDEO_2":
                            adTypeToCreate = 4;
                            break;
                        case "INTERSTITIAL":
                            adTypeToCreate = 1;
                            break;
                        case "RV_BACKFILL":
                            adTypeToCreate = 2;
                            break;
                        default:
                            adTypeToCreate = -1;
                            break;
                    }
                    switch (adTypeToCreate) {
                        case 3:
                            MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnitRv(0, "VIDEO_1", 3, adUnitDataFromAdUnitProviders.getString(key), "w2e", "max_1", 3, 1));
                            break;
                        case 4:
                            MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnitRv(5, "VIDEO_2", 3, adUnitDataFromAdUnitProviders.getString(key), "w2e", "max_2", 3, 1));
                            break;
                        case 1:
                            MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnitIt(1, "INTERSTITIAL", 1, adUnitDataFromAdUnitProviders.getString(key), "interstitial", "max_vi", 1, 1));
                            break;
                        case 2:
                            MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnitIt(2, "RV_BACKFILL", 1, adUnitDataFromAdUnitProviders.getString(key), "w2e", "max_rv_backfill", 3, 1));
                            break;
                        case 0:
                            MaxMediationBanners.maxBNObj.initAdUnit(new AdUnitBanner(3, "BANNER", 2, adUnitDataFromAdUnitProviders.getString(key), "banner", "max_banner", 2, 1));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * A pass ends with tracking when the queue is empty or when memory has recovered. Otherwise it
     * marks itself in progress and hands the head name to deInitAdUnit, which schedules the next
     * pass.
     */
    public void deInitAdUnitsTillLowMemory() {
        if (deInitPriorityQueue.size() <= 0) {
            deInitInProgress = false;
            lastDeInitExitReason = "queue_empty";
            maxAds.sendCustomAdUnitInitTracking("de_init_low_end_mode_exit");
            return;
        }

        // keep de-initializing while the device is in low memory or below the memory threshold
        boolean isLowMemory = DeviceInfo.isLowMemory(mediation.getMActivity());
        if (!isLowMemory) {
            // The pass continues while available memory is below the threshold. For example, a
            // threshold of 500 with a reading of 300 keeps going, while a reading of 600 exits.
            boolean isBelowMemoryDeInitThreshold = memDeInitThreshold > DeviceInfo.getAvailableMemory(mediation.getMActivity());
            if (!isBelowMemoryDeInitThreshold) {
                lastDeInitExitReason = "low_memory_or_memory_threshold";
                maxAds.sendCustomAdUnitInitTracking("de_init_low_end_mode_exit");
                deInitInProgress = false;
                return;
            }
        }
        deInitInProgress = true;
        String adUnitName = deInitPriorityQueue.peek();
        deInitAdUnit(adUnitName);
    }

    public boolean getCustomAdUnitEnabledForUser() {
        return customAdUnitInitEnabled;
    }

    /**
     * Always starts with the tablet flag and the tablet threshold. Both de-init events add the
     * live memory state, for example "false@0@true@true@500@320".
     */
    public String getTrackFamily(String method) {
        StringBuilder family = new StringBuilder();
        family.append(DeviceInfo.isTablet(mediation.getMActivity()))
                .append("@")
                .append(tabletMemoryThreshold);
        if (method.equals("de_init_low_end_mode") || method.equals("de_init_low_end_mode_exit")) {
            family.append("@")
                    .append(lowMemorySwitch)
                    .append("@")
                    .append(DeviceInfo.isLowMemory(mediation.getMActivity()))
                    .append("@")
                    .append(memDeInitThreshold)
                    .append("@")
                    .append(DeviceInfo.getAvailableMemory(mediation.getMActivity()));
        }
        return family.toString();
    }

    public String getTrackGenus(int attemptNumber, int adTypeSuccessPercent, int adTypeFailThreshold, int mediationCallThreshold) {
        return attemptNumber + "@" + adTypeSuccessPercent + "@" + adTypeFailThreshold + "@" + mediationCallThreshold;
    }

    /**
     * Starts with the Android version and osBucket. The success event adds the last torn-down
     * unit's name; the exit event adds the reason the chain stopped.
     */
    public String getTrackOrder(String method) {
        StringBuilder order = new StringBuilder(DeviceInfo.getAndroidVersion() + "@" + osBucket);
        if (method.equals("de_init_low_end_mode")) {
            order.append("@").append(lastDeInitializedAdUnitName);
        } else if (method.equals("de_init_low_end_mode_exit")) {
            order.append("@").append(lastDeInitExitReason);
        }
        return order.toString();
    }

    public String getTrackSpecies(int pageNumLimit, int methodInvokeLimit, int adWaitLimit) {
        return pageNumLimit + "@" + methodInvokeLimit + "@" + adWaitLimit + "@" + audioAdInitSwitch;
    }

    /**
     * Runs only when the mode is on, the low-memory switch is set and no chain is running. The
     * tracking extra is "low_memory_mode" only if the device reports low memory; otherwise it is
     * empty.
     */
    public void handleOnLowMemoryWarning() {
        if (customAdUnitInitEnabled && lowMemorySwitch && !deInitInProgress) {
            boolean isLowMemory = DeviceInfo.isLowMemory(mediation.getMActivity());
            String extra = "";
            if (isLowMemory) {
                extra += "low_memory_mode";
            }
            maxAds.sendCustomAdUnitInitTracking(extra);
            deInitAdUnitsTillLowMemory();
        }
    }

    /**
     * Requires a game callback that enables the feature, plus a colon-separated runtime string
     * with at least 12 fields. Field 0 is checked against payer status and field 1, parsed as an
     * int, against the user's calendar day. A non-numeric field 1 throws out of this method,
     * because nothing here catches the parse.
     */
    public boolean isCustomAdUnitFeatureOnForUser() {
        //check custom init enabled from flag
        if (mediation.gameSpecificAdmonCallback == null) return false;
        boolean customAdUnitEnabledForGame = mediation.gameSpecificAdmonCallback.getIsCustomAdUnitEnabled();
        String mainExp = loadAdmonCustomAdUnitRuntime();
        String[] mainExpVals = mainExp.split(":");

        //check the runtime exists and has enough values
        if (!customAdUnitEnabledForGame || mainExp.equals("") || mainExpVals.length < 12) return false;

        // check PayerFlagEligibility
        if (!MediationUtil.getPayerFlagEligibility(mainExpVals[0], mediation.gameSpecificAdmonCallback.getIsPayer()))
            return false;

        // check user cohort eligibility
        if (!MediationUtil.isUserCohortEligible(Integer.parseInt(mainExpVals[1]), mediation.gameSpecificAdmonCallback.getCalendarDayOfUser()))
            return false;

        return true;
    }

    /**
     * Chooses the runtime string for the experiment variant: 1 picks var1 and 2 picks var2. Any
     * other variant, a null string for the chosen variant, an unparsable variant or any exception
     * gives "".
     */
    public String loadAdmonCustomAdUnitRuntime() {
        try {
            String variant1RuntimeData = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_custom_ad_init_var1");
            String variant2RuntimeData = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_custom_ad_init_var2");
            String choosenVariant = Experiment.getChosenVariant("admon_custom_ad_init");
            int choosenVar = Integer.parseInt(choosenVariant);
            if (choosenVar == 1 && variant1RuntimeData != null)
                return variant1RuntimeData;
            else if (choosenVar == 2 && variant2RuntimeData != null)
                return variant2RuntimeData;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return "";
    }

    public void setCustomUnitsParameter(MethodCall source) {
        // The enabled flag is set first, so the audio eligibility below reduces to the switch
        // itself. For example, "false" makes the user ineligible for audio ads.
        customAdUnitInitEnabled = true;
        // Every argument is optional, and a missing or null one keeps the previous value.
        // Boolean.parseBoolean treats anything but a case-insensitive "true" as false. A
        // non-numeric number string throws NumberFormatException, leaving the fields before it
        // already updated.
        if (source.hasArgument("customAudioAdsSwitch")) {
            String customAudioAdInitSwitch = (String) source.argument("customAudioAdsSwitch");
            if (customAudioAdInitSwitch != null) {
                audioAdInitSwitch = Boolean.parseBoolean(customAudioAdInitSwitch);
                AudioAdHandler.getAudioAdHandler().setCustomInitAudioAdsUserEligibility(!(customAdUnitInitEnabled && !audioAdInitSwitch));
            }
        }

        if (source.hasArgument("lowMemorySwitchForDeInit")) {
            String customLowMemorySwitch = (String) source.argument("lowMemorySwitchForDeInit");
            if (customLowMemorySwitch != null) {
                lowMemorySwitch = Boolean.parseBoolean(customLowMemorySwitch);
            }
        }

        if (source.hasArgument("osBucket")) {
            String customOSBucket = (String) source.argument("osBucket");
            if (customOSBucket != null) {
                osBucket = Integer.parseInt(customOSBucket);
            }
        }

        if (source.hasArgument("tabletThreshold")) {
            String customTabletMemoryThreshold = (String) source.argument("tabletThreshold");
            if (customTabletMemoryThreshold != null) {
                tabletMemoryThreshold = Integer.parseInt(customTabletMemoryThreshold);
            }
        }

        if (source.hasArgument("deInitInterval")) {
            String customDeInitInterval = (String) source.argument("deInitInterval");
            if (customDeInitInterval != null) {
                deInitAdUnitInterval = Integer.parseInt(customDeInitInterval);
            }
        }

        if (source.hasArgument("memDeInitThreshold")) {
            String customMemoryThreshold = (String) source.argument("memDeInitThreshold");
            if (customMemoryThreshold != null) {
                memDeInitThreshold = Long.parseLong(customMemoryThreshold);
            }
        }
    }

    /**
     * Enqueues names in teardown priority: RV_BACKFILL, then VIDEO_2, then the indexed banners,
     * then the indexed interstitials. Nothing here checks for names that are already queued, so
     * calling it again adds them again. Any exception logs and skips the remaining sections.
     */
    public void updateAdUnitDeInitQueue(JSONObject adUnitsJsonData) {
        try {
            if (adUnitsJsonData.has("RV_BACKFILL") && MediationUtil.isValidAdUnitIdFromDart(adUnitsJsonData.getString("RV_BACKFILL"))) {
                deInitPriorityQueue.add("RV_BACKFILL");
            }

            if (adUnitsJsonData.has("VIDEO_2") && MediationUtil.isValidAdUnitIdFromDart(adUnitsJsonData.getString("VIDEO_2"))) {
                deInitPriorityQueue.add("VIDEO_2");
            }

            // The MULTIPLE_BANNER value is itself a JSON object string whose keys are
            // "banner_<index>".
            if (adUnitsJsonData.has("MULTIPLE_BANNER") && MediationUtil.isValidAdUnitIdFromDart(adUnitsJsonData.getString("MULTIPLE_BANNER")) && maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
                String multipleBannerJsonStr = adUnitsJsonData.getString("MULTIPLE_BANNER");
                JSONObject multipleBannerJson = new JSONObject(multipleBannerJsonStr);
                // Returning here also skips the interstitial section below.
                if (!MediationUtil.isStringValid(multipleBannerJsonStr)) return;
                String multipleBannerJsonData = multipleBannerJson.toString();
                JSONObject multipleBannerJsonObject = new JSONObject(multipleBannerJsonData);
                int adUnitLength = multipleBannerJsonObject.length();
                // walk the indexed ad units from the last one down to index 1
                do {
                    // With 3 entries, this queues banner_2 and then banner_1. Index 0 is never
                    // queued.
                    String currentAdUnitName = "BANNER".toLowerCase() + "_" + (--adUnitLength);
                    if (multipleBannerJson.has(currentAdUnitName) && MediationUtil.isValidAdUnitIdFromDart(multipleBannerJson.getString(currentAdUnitName))) {
                        deInitPriorityQueue.add(currentAdUnitName);
                    }
                } while (adUnitLength > 1);
            }

            // Interstitials are queued only when caching v2 is on for the user, the same flag
            // deInitAdUnit uses to pick the interstitial controller.
            if (adUnitsJsonData.has("MULTIPLE_INTERSTITIAL") && MediationUtil.isValidAdUnitIdFromDart(adUnitsJsonData.getString("MULTIPLE_INTERSTITIAL"))
                    && Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()) {
                String multipleInterJsonStr = adUnitsJsonData.getString("MULTIPLE_INTERSTITIAL");
                JSONObject multipleInterJson = new JSONObject(multipleInterJsonStr);
                if (!MediationUtil.isStringValid(multipleInterJsonStr)) return;
                String multipleInterJsonData = multipleInterJson.toString();
                JSONObject multipleInterJsonObject = new JSONObject(multipleInterJsonData);
                int adUnitLength = multipleInterJsonObject.length();
                // Same walk as for banners: with 3 entries it queues interstitial_2 and then
                // interstitial_1.
                do {
                    String currentAdUnitName = "INTERSTITIAL".toLowerCase() + "_" + (--adUnitLength);
                    if (multipleInterJson.has(currentAdUnitName) && MediationUtil.isValidAdUnitIdFromDart(multipleInterJson.getString(currentAdUnitName))) {
                        deInitPriorityQueue.add(currentAdUnitName);
                    }
                } while (adUnitLength > 1);
            }

        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
