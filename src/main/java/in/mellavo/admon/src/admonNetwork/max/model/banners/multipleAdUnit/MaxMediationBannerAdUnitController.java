/*
 * Manages a pool of AppLovin MAX banner views for several banner ad units and creates them one at
 * a time in the background while a caching flag is on. setMultipleBannersCachingData turns the
 * flag on and reads limits, intervals and per-network overrides from a Flutter method call.
 * scheduleBannerAdUnitInitializer then picks the first ad unit, by name, whose view slot is still
 * null, waits a backoff delay and checks free memory. It then calls initialiseAdUnit, which builds
 * a hidden view, starts a load and schedules the next round 30 seconds later. _adUnitIdToViewMap
 * is the shared state: a null value marks an ad unit that is registered but has no view yet, and
 * the BannerAdModel from Mediation is kept in step with it.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners.multipleAdUnit;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.model.adTypeModel.BannerAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationBannerAdUnitController {
    /**
     * Keyed by ad unit id; a null value is a placeholder written by initialiseAdUnit with
     * loadAdAfterInit false, and getAdUnitWithNullAdView looks for these when picking the next
     * unit to create.
     */
    private final HashMap<String, MaxAdView> _adUnitIdToViewMap = new HashMap<>();
    /**
     * Compared against the available memory before each creation; -1 turns the check off, and the
     * default 0 only blocks creation when no memory is reported.
     */
    private int _memoryThreshold = 0;
    /**
     * Creations still left in this session; it starts at maxBannerAdUnits minus one and each
     * successful scheduled creation lowers it by one, so 4 allows three scheduled creations.
     */
    private int _maxBannerAdUnitsAllowed = 0;
    private int _refreshInterval = 0;
    private int _reloadInterval = 0;
    private int _bannerThreshold = 0;
    /**
     * Only the value 1 turns tracking on, through shouldFireTrackingForFeature.
     */
    private int _fireTrackingForFeature = -1; // default don't send tracking events
    private boolean _multipleBannerCachingOn = false;
    private int _totalAdUnitsAllowedInSession = 0;
    private boolean _sequentialLoadSwitch = false;
    // map of network abbreviation to {refreshInterval, reloadInterval}
    private HashMap<String, Pair<Integer, Integer>> customRefreshIntervalNetworks = new HashMap<>();


    /**
     * Number of delayed attempts made since the last success; it sets the backoff delay in
     * scheduleBannerAdUnitInitializer and goes back to 0 after a creation.
     */
    private int _initRetryCount = 0;

    private final MaxMediationMultipleBanners _maxMediationMultipleBanners;
    private final MaxAds _maxAds;

    public MaxMediationBannerAdUnitController(MaxMediationMultipleBanners maxMediationMultipleBanners, MaxAds maxAds) {
        _maxMediationMultipleBanners = maxMediationMultipleBanners;
        _maxAds = maxAds;
    }

    /**
     * Builds a view for one ad unit and attaches it to the activity's content root before
     * returning it. addView runs on the calling thread, so callers must be on the UI thread.
     */
    private MaxAdView createBannerAdView(Activity context, String adUnitId) {
        final MaxAdView maxAdView = new MaxAdView(adUnitId, context);

        maxAdView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        maxAdView.setExtraParameter("adaptive_banner", "true");
        // Despite the variable name, this is the adaptive banner height in dp, and it is converted
        // to pixels for the layout height.
        final int widthDp = MaxAdFormat.BANNER.getAdaptiveSize(context).getHeight();

        // Banner height on phones and tablets
        int heightPx = AppLovinSdkUtils.dpToPx(context, widthDp);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }

        maxAdView.setLayoutParams(params);

        ViewGroup rootView = context.findViewById(android.R.id.content);

        rootView.addView(maxAdView);
        // The view is hidden and its auto-refresh is stopped so a cached banner neither shows nor
        // refreshes until other code makes it visible.
        context.runOnUiThread(() -> {
            maxAdView.setVisibility(View.GONE);

            // Allow auto-refresh to be paused and resumed immediately
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        });

        new StringBuilder().append("mediation log: max: multiple banners: init logic: view is created: ").append(adUnitId);

        //attach listener
        maxAdView.setRevenueListener(_maxAds);
        maxAdView.setListener(_maxAds);
        maxAdView.setAdReviewListener(_maxAds);

        return maxAdView;
    }

    /**
     * Returns the model entry for the first placeholder, taking names in sorted order, so
     * "banner_a" is filled before "banner_b". If no placeholder is found, the lookup is made with
     * an empty id, and the scheduler treats a null result as nothing left to create.
     */
    private AdUnitBanner getAdUnitWithNullAdView() {
        HashMap<String, AdUnitBanner> nameToAdUnitMap = Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap(1);
        List<String> adUnitNames = new ArrayList<>(nameToAdUnitMap.keySet());
        Collections.sort(adUnitNames); // sort list according to alphabetically priority order
        String adUnitId = "";
        for (String name : adUnitNames) {
            AdUnitBanner adUnitBanner = nameToAdUnitMap.get(name);

            // containsKey is needed because get also returns null for ids that were never
            // registered, and only registered placeholders should be picked.
            if (adUnitBanner != null && _adUnitIdToViewMap.containsKey(adUnitBanner.getAdUnitId()) &&
                    _adUnitIdToViewMap.get(adUnitBanner.getAdUnitId()) == null) {

                adUnitId = adUnitBanner.getAdUnitId();
                break;
            }
        }

        return Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitId);
    }

    /**
     * Destroys the view, drops its map entry and de-initialises the unit in the model. It returns
     * true only when a real view existed; placeholders and unknown units are left alone and give
     * false, and exceptions are logged and also give false.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        try {
            if (_adUnitIdToViewMap.containsKey(adUnit.getAdUnitId())) {
                MaxAdView maxAdView = _adUnitIdToViewMap.get(adUnit.getAdUnitId());

                if (maxAdView != null) {
                    maxAdView.destroy();
                    _adUnitIdToViewMap.remove(adUnit.getAdUnitId());
                    Mediation.getInstance().getBannerAdModel().deInitAdUnit(adUnit);
                    new StringBuilder().append("mediation log: max: cait: destroyed banner adUnit successfully ").append(adUnit.getName());
                    return true;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Returns null both for unknown ids and for placeholders that have no view yet.
     */
    public MaxAdView getAdViewForAdUnitId(String adUnitId) {
        if (!_adUnitIdToViewMap.containsKey(adUnitId)) {
            return null;
        }
        return _adUnitIdToViewMap.get(adUnitId);
    }

    /**
     * Resolves the name through the model first; a missing name or any exception gives null.
     */
    public MaxAdView getAdViewForAdUnitName(String adUnitName) {
        try {
            AdUnit adUnitBanner = Mediation.getInstance().getBannerAdModel().getAdUnitForName(adUnitName);

            if (adUnitBanner != null) {
                return getAdViewForAdUnitId(adUnitBanner.getAdUnitId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        return null;
    }

    /**
     * Resolution order: a positive limited-mode interval wins; otherwise the network name is
     * lowercased and sanitised and matched to an abbreviation, which selects the first value of a
     * crin override; otherwise the session default is returned.
     */
    public int getBannerRefreshInterval(String networkName) {
        if (Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()) {
            int limitAdRefreshTime = Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
            if (limitAdRefreshTime > 0) {
                return limitAdRefreshTime;
            }
        }
        String abb = "";
        //find abb for network
        if (MediationUtil.isStringValid(networkName)) {
            networkName = MediationUtil.sanitizeData(networkName.toLowerCase());
            for (String key : MediationConstants.NETWORK_NAMES_ABBREVIATIONS.keySet()) {
                // Matching works both ways on substrings and stops at the first hit in the key
                // set's iteration order, so if a key "ironsource" existed, a name
                // "ironsource_bidding" would match it.
                if (key.contains(networkName) || networkName.contains(key)) {
                    abb = MediationConstants.NETWORK_NAMES_ABBREVIATIONS.get(key);
                    break;
                }
            }

            // The abbreviation must equal a crin key exactly, so crin entries only take effect
            // when their names match the abbreviation values.
            if (MediationUtil.isStringValid(abb) && customRefreshIntervalNetworks.containsKey(abb)) {
                Pair<Integer, Integer> p = customRefreshIntervalNetworks.get(abb);
                if (p != null) {
                    return p.first;
                }
            }
        }
        return _refreshInterval;
    }

    /**
     * Same lookup as getBannerRefreshInterval but returns the second value of the override pair;
     * the limited-mode branch returns the same banner refresh setting as that method.
     */
    public int getBannerReloadInterval(String networkName) {
        if (Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()) {
            int limitAdRefreshTime = Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
            if (limitAdRefreshTime > 0) {
                return limitAdRefreshTime;
            }
        }
        String abb = "";
        //find abb for network
        if (MediationUtil.isStringValid(networkName)) {
            networkName = MediationUtil.sanitizeData(networkName.toLowerCase());
            for (String key : MediationConstants.NETWORK_NAMES_ABBREVIATIONS.keySet()) {
                if (key.contains(networkName) || networkName.contains(key)) {
                    abb = MediationConstants.NETWORK_NAMES_ABBREVIATIONS.get(key);
                    break;
                }
            }

            if (MediationUtil.isStringValid(abb) && customRefreshIntervalNetworks.containsKey(abb)) {
                Pair<Integer, Integer> p = customRefreshIntervalNetworks.get(abb);
                if (p != null) {
                    return p.second;
                }
            }
        }
        return _reloadInterval;
    }

    public int getBannerThreshold() {
        return _bannerThreshold;
    }

    /**
     * Counts only entries with a real view, so placeholders are excluded; with three ids of which
     * one is null it returns 2.
     */
    public int getNumberOfAdUnitsInitialised() {
        int initialisedCount = 0;
        try {
            for (Map.Entry<String, MaxAdView> adViewEntry : _adUnitIdToViewMap.entrySet()) {
                MaxAdView maxAdView = adViewEntry.getValue();
                if (maxAdView != null) {
                    initialisedCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
        return initialisedCount;
    }

    public int getTotalAdUnitsAllowedInSession() {
        return _totalAdUnitsAllowedInSession;
    }

    /**
     * Registers the unit in both name maps of the model with fixed descriptor values. With
     * loadAdAfterInit it also creates, stores and loads a view and chains the scheduler; without
     * it only a null placeholder is stored.
     */
    public void initialiseAdUnit(Activity activity, String adUnitName, String adUnitId, boolean loadAdAfterInit) {
        AdUnitBanner maxAdUnitBanner = new AdUnitBanner(3,
                adUnitName, 2, adUnitId, "banner",
                "max_banner", 2,
                1);
        BannerAdModel maxBannerModel = Mediation.getInstance().getBannerAdModel();
        maxBannerModel.updateNameToAdUnitMap(adUnitName, maxAdUnitBanner);
        maxBannerModel.updateAdUnitIdToNameMap(adUnitId, adUnitName);
        new StringBuilder().append("mediation log: multiple banners: init logic: initialiseAdUnit: ").append(maxAdUnitBanner.getJSONObject().toString());


        if (loadAdAfterInit) {
            try{
                Track.trackCounter("ad_tracking_debug", "multiple_banners",
                        "ad_unit_init", adUnitName, adUnitId, "success", "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }

            MaxAdView maxAdView = createBannerAdView(activity, adUnitId);
            // The view must be in the map before load runs, since load goes by ad unit id and
            // other lookups go through this map.
            updateAdUnitIdToViewMap(adUnitId, maxAdView);
            _maxMediationMultipleBanners.load(adUnitId, false, "initial_request");
            long waitTime = TimeUnit.SECONDS.toMillis(30);
            //wait for 30 seconds before scheduling the next ad unit
            new Handler().postDelayed(() -> scheduleBannerAdUnitInitializer(activity), waitTime);
        } else {
            updateAdUnitIdToViewMap(adUnitId, null);
        }
    }

    public boolean isMultipleBannerCachingOn() {
        return _multipleBannerCachingOn;
    }

    /**
     * Only clears the flag; views already created stay, and scheduled rounds return early when
     * they next run.
     */
    public void resetMultipleBannerCachingStatus(String source) {
        _multipleBannerCachingOn = false;
        try {
            Track.trackCounter("ad_tracking_debug", "multiple_banners",
                    "feature_reset", source, "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Does nothing unless caching is on. It stops with a "completed" event once no creations are
     * left or no placeholder remains.
     */
    public void scheduleBannerAdUnitInitializer(Activity activity) {
        if (!_multipleBannerCachingOn) {
            return;
        }

        long timer;
        // Backoff: the first attempt runs at once; after n failed or pending attempts the delay is
        // min(160, 10·2^(n-1)) seconds, so 10, 20, 40, 80, 160, then 160 again.
        if(_initRetryCount == 0) {
            timer = 0;
        } else {
            timer = TimeUnit.SECONDS.toMillis((long) Math.min(160, 10 * Math.pow(2, _initRetryCount-1)));
        }

        // Memory is measured when the round is scheduled, not when it runs, so a long delay
        // compares the threshold against an older reading.
        long availableMemory = DeviceInfo.getAvailableMemory(activity);
        AdUnitBanner adUnitBanner = getAdUnitWithNullAdView();
        // Tracking strings: session limit "@" initialised count, and retry count "@" delay ms "@"
        // memory.
        String taddiddi = _totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
        String info = _initRetryCount + "@" + timer + "@" + availableMemory;

        new StringBuilder().append("mediation log: multiple banners: init logic: _maxBannerAdUnitsAllowed: ").append(timer).append(" ").append(_maxMediationMultipleBanners);

        if (_maxBannerAdUnitsAllowed > 0 && adUnitBanner != null) {
            // The count goes up before the delay, so a low-memory retry is scheduled with the next
            // longer backoff.
            _initRetryCount++;
            new Handler().postDelayed(() -> {
                new StringBuilder().append("mediation log: multiple banners: init logic: availableMemory: ").append(availableMemory).append(" ").append(_memoryThreshold);
                String adUnitIdentifier = adUnitBanner.getAdUnitId() + "@" + adUnitBanner.getName();

                // On low memory the round recurses rather than giving up, so retries go on until
                // memory frees or caching is reset.
                if (_memoryThreshold != -1 && availableMemory <= _memoryThreshold) {
                    _maxAds.sendAdTracking("multiple_banners", "ad_unit_init", taddiddi, "failed", info, adUnitIdentifier);
                    scheduleBannerAdUnitInitializer(activity);
                } else {
                    // initialiseAdUnit with true schedules the next round itself, so this branch
                    // does not recurse.
                    initialiseAdUnit(activity, adUnitBanner.getName(), adUnitBanner.getAdUnitId(), true);
                    _maxAds.sendAdTracking("multiple_banners", "ad_unit_init", taddiddi, "success", info, adUnitIdentifier);
                    _maxAds.sendCustomAdUnitInitTracking("banner_init");
                    _maxBannerAdUnitsAllowed--;
                    _initRetryCount = 0;
                }
            }, timer);
        } else {
            _maxAds.sendAdTracking("multiple_banners", "ad_unit_init", taddiddi, "completed", "", "");
        }
    }

    /**
     * Stores the price limits on the view as extra parameters and on the model entry. It does
     * nothing for null inputs or ad units unknown to the model.
     */
    public void setDynamicBidForAdView(MaxAdView maxAdView, String ceil, String floor, String userAvgCpm) {
        if(maxAdView == null || ceil == null || floor == null) {
            return;
        }
        AdUnitBanner adUnitBanner = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(maxAdView.getAdUnitId());
        if(adUnitBanner == null) {
            return;
        }
        new StringBuilder().append("mediation log: max: multiple banners: setPriceCeiling data ").append(maxAdView.getAdUnitId()).append(" ").append(ceil).append(" ").append(floor);

        // An empty ceiling becomes 1000.0 and an empty floor 0.0, so both parameters are always
        // set to a number string.
        if(ceil.equals("")) {
            ceil = "1000.0";
        }
        maxAdView.setExtraParameter("mCv4b", ceil);

        if(floor.equals("")) {
            floor = "0.0";
        }
        maxAdView.setExtraParameter("jC7Fp", floor);

        // Precaching is disabled on the view unless sequential loading was turned on by the
        // config.
        if(!_sequentialLoadSwitch) {
            maxAdView.setExtraParameter("disable_precache", "true");
        }
        adUnitBanner.setCpmCeil(ceil);
        adUnitBanner.setCpmFloor(floor);
        adUnitBanner.setUserAvgCpmAtRequest(userAvgCpm);

        // The changed entry is put back under its name so the model's name map holds the new CPM
        // values.
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnitBanner.getName(), adUnitBanner);

        if(shouldFireTrackingForFeature()) {
            try {
                String loadedInfo = _maxMediationMultipleBanners.getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised();
                String data = ceil + "@" + floor;
                String pcf_data = _maxMediationMultipleBanners.getCPMDataForAllAdUnits();
                String ad_unit_identifier = adUnitBanner.getAdUnitId() + "@" + adUnitBanner.getName();

                _maxAds.sendAdTracking("multiple_banners", "pcf_set", loadedInfo, data, pcf_data, ad_unit_identifier);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * The flag is set before parsing, so caching stays on even if some values fail. Every value
     * arrives as a string and goes through Integer.parseInt; the first bad number jumps to the
     * catch, keeping the values parsed before it and skipping the rest.
     */
    public void setMultipleBannersCachingData(MethodCall argumentSource) {
        _multipleBannerCachingOn = true;
        try{
            Track.trackCounter("ad_tracking_debug", "multiple_banners",
                    "feature_enabled", argumentSource.toString(), "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }

        new StringBuilder().append("mediation log: multiple banners: setMultipleBannersCachingData: ").append(argumentSource.arguments.toString());

        try {
            if (argumentSource.hasArgument("minMemory")){
                String minMemory = argumentSource.argument("minMemory");
                if (minMemory != null) {
                    _memoryThreshold = Integer.parseInt(minMemory);
                }
            }

            if(argumentSource.hasArgument("maxBannerAdUnits")){
                String maxAdUnitsInSession = argumentSource.argument("maxBannerAdUnits");
                if (maxAdUnitsInSession != null) {
                    _totalAdUnitsAllowedInSession = Integer.parseInt(maxAdUnitsInSession);
                    // One unit is subtracted from the session total, so the scheduler creates at
                    // most total minus one units.
                    _maxBannerAdUnitsAllowed = _totalAdUnitsAllowedInSession - 1;
                }
            }

            if(argumentSource.hasArgument("refreshInterval")) {
                String refreshInterval = argumentSource.argument("refreshInterval");
                if (refreshInterval != null) {
                    _refreshInterval = Integer.parseInt(refreshInterval);
                }
            }

            if(argumentSource.hasArgument("reloadInterval")) {
                String reloadInterval = argumentSource.argument("reloadInterval");
                if (reloadInterval != null) {
                    _reloadInterval = Integer.parseInt(reloadInterval);
                }
            }

            if(argumentSource.hasArgument("bannerThreshold")) {
                String bannerThreshold = argumentSource.argument("bannerThreshold");
                if (bannerThreshold != null) {
                    _bannerThreshold = Integer.parseInt(bannerThreshold);
                }
            }

            if(argumentSource.hasArgument("fireTracking")) {
                String fireTracking = argumentSource.argument("fireTracking");
                if (fireTracking != null) {
                    _fireTrackingForFeature = Integer.parseInt(fireTracking);
                }
            }

            if(argumentSource.hasArgument("sequentialLoadSwitch")) {
                String sequentialLoadSwitch = argumentSource.argument("sequentialLoadSwitch");
                if (sequentialLoadSwitch != null) {
                    // Only the exact string "1" enables sequential loading; any other value turns
                    // it off.
                    _sequentialLoadSwitch = sequentialLoadSwitch.equals("1");
                }
            }

            // a malformed entry leaves the previous networks in place
            crinParsing:
            if(argumentSource.hasArgument("crin")) {
                // Entries are built in a new map and swapped in only after every entry parses. A
                // parse exception also leaves the old map, because the assignment below is
                // skipped.
                HashMap<String, Pair<Integer, Integer>> currentRefreshIntervalNetworks = new HashMap<>();
                String networks = argumentSource.argument("crin");
                //  "ironsource@25@55^max@20@30^unity@25@20"
                if(networks != null) {
                    // Entries are separated by '^' and fields by '@': "max@20@30" maps max to
                    // refresh 20 and reload 30, and extra fields after the third are ignored.
                    String[] networkList = networks.split("\\^");
                    for (String network : networkList) {
                        String[] networkData = network.split("@");
                        if(networkData.length < 3) {
                            break crinParsing;
                        }
                        int refreshInterval = Integer.parseInt(networkData[1]);
                        int reloadInterval = Integer.parseInt(networkData[2]);
                        currentRefreshIntervalNetworks.put(networkData[0], new Pair<>(refreshInterval, reloadInterval));
                    }
                }
                // A crin argument with a null value replaces the overrides with an empty map.
                customRefreshIntervalNetworks = currentRefreshIntervalNetworks;
            }

            for(String network: customRefreshIntervalNetworks.keySet()) {
                new StringBuilder().append("mediation log: bmc: custom interval networks ").append(network).append(" ").append(customRefreshIntervalNetworks.get(network).second).append(" ").append(customRefreshIntervalNetworks.get(network).first);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    /**
     * True only when fireTracking was 1; the default -1 and every other value keep feature
     * tracking off.
     */
    public boolean shouldFireTrackingForFeature() {
        return _fireTrackingForFeature == 1;
    }

    /**
     * Passing null creates or overwrites a placeholder, which also hides any existing view from
     * the getters without destroying it.
     */
    public void updateAdUnitIdToViewMap(String adUnitId, MaxAdView maxAdView) {
        _adUnitIdToViewMap.put(adUnitId, maxAdView);
        new StringBuilder().append("mediation log: max: multiple banners: updateAdUnitIdToViewMap: ").append(_adUnitIdToViewMap);
    }
}
