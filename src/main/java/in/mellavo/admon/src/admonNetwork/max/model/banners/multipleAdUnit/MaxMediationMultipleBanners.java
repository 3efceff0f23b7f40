/*
 * Runs several MAX banner ad units side by side: it keeps them loaded, shows the loaded one with
 * the highest CPM, and swaps or reloads banners on delayed timers. updateAdUnit reads the config
 * keys banner_0, banner_1, and so on, then either reloads units that already exist or asks the
 * ad-unit controller to create them. load sets up and starts a request on the UI thread. onLoaded
 * stores the resulting CPM and, while shouldShow is set, calls checkAndShowBanner, which hides the
 * banner in view, shows the best one through showBanner and posts the reload and rotation
 * callbacks. All of this works on one shared singleton holding the shown-unit name, the show
 * flags, timestamps and price limits, while per-unit flags are written back to the banner model
 * after each change. addBannerToFlutterView and showOrHideFlutterBanner drive a separate single
 * view built from banner_0.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners.multipleAdUnit;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxMediationMultipleBanners {
    /**
     * Created on first use; only the MaxAds given to that first call is kept.
     */
    private static MaxMediationMultipleBanners _maxMediationMultipleBanners;
    private final MaxAds _maxAds;
    /**
     * Built in the constructor with a back reference to this instance; supplies the MaxAdView for
     * each unit plus the reload and refresh intervals, the price threshold and the caching switch.
     */
    private final MaxMediationBannerAdUnitController _maxMediationBannerAdUnitController;
    /**
     * True from checkAndShowBanner or setShouldShowBanner, false after hideBanner; loads made
     * while it is false leave their view hidden, and the delayed rotation and not-shown retry do
     * nothing.
     */
    private boolean shouldShow = false;
    private boolean showingBanner = false;
    /**
     * Name of the unit whose view is visible, or empty when none is; showBanner sets it on the UI
     * thread, hideBanner clears it, and deInitAdUnit will not destroy this unit.
     */
    private String adUnitNameInView = "";
    /**
     * View used only by the Flutter path; each createFlutterBannerView destroys the previous one
     * before replacing it.
     */
    private MaxAdView flutterBannerView;
    /**
     * Compared with refresh intervals in checkAndShowBanner and sent in not-shown retry tracking
     * as load@show.
     */
    private long _bannerShownAt = 0;
    private long _bannerLoadAt = 0;
    /**
     * Price limits from handlePriceCeilingUpdates; an empty string means no limit is applied to
     * the next request.
     */
    private String cpmCeilValueToSet = "";
    private String cpmFloorValueToSet = "";
    private String userAvgCpm = "";
    /**
     * Used only in onLoaded, and only when this value and the unit's own ceiling and floor are all
     * non-empty.
     */
    private String cpmCeilPostImpression = "";
    private String bannerShownScreen = "";

    /**
     * Becomes true during the first pass of updateAdUnit's loop and never goes back, so the
     * handler's show retry is triggered once.
     */
    private boolean isFirstLoadRequestSent = false;
    /**
     * Refresh interval of the last shown unit; while it runs, checkAndShowBanner only acts on
     * triggers from the unit in view.
     */
    private int _lastShownBannerRefreshInterval = 0;

    private MaxMediationMultipleBanners(MaxAds maxAds) {
        _maxAds = maxAds;
        _maxMediationBannerAdUnitController = new MaxMediationBannerAdUnitController(this, maxAds);
    }

    /**
     * Later calls return the existing instance and ignore their argument.
     */
    public static MaxMediationMultipleBanners getMaxMediationMultipleBannersInstance(MaxAds maxAds) {
        if (_maxMediationMultipleBanners == null) {
            _maxMediationMultipleBanners = new MaxMediationMultipleBanners(maxAds);
        }

        return _maxMediationMultipleBanners;
    }

    public MaxMediationBannerAdUnitController getMaxMediationBannerAdUnitControllerInstance() {
        return _maxMediationBannerAdUnitController;
    }

    /**
     * Only records a tracking counter; no ad state is set up here.
     */
    public void init() {
        Track.trackCounter("ad_tracking_max", "banner_init", MediationConstants.AD_MEDIATION_MAX, "",
                "", "", "", "", "");
    }

    /**
     * A missing MULTIPLE_BANNER key, or a value of "null" or empty, resets multi-banner caching in
     * the controller and stops there. Otherwise the nested JSON object maps banner_N keys to ad
     * unit ids, and the model's plain "BANNER" data is removed first.
     */
    public void updateAdUnit(JSONObject adUnitObj) {
        new StringBuilder(800).append("mediation log: max: multiple banners: updateAdUnits ").
                append(adUnitObj);

        if (!adUnitObj.has("MULTIPLE_BANNER")) {
            _maxMediationBannerAdUnitController.resetMultipleBannerCachingStatus(adUnitObj.toString());
            return;
        }

        try {
            String multipleBannerConfigString = adUnitObj.getString("MULTIPLE_BANNER");

            if (multipleBannerConfigString.equals("null") || multipleBannerConfigString.isEmpty()) {
                new StringBuilder(500).append("mediation log: max: multiple banners: null config received: ").
                        append(multipleBannerConfigString.equals("null")).append(" ").append(multipleBannerConfigString.isEmpty());

                _maxMediationBannerAdUnitController.resetMultipleBannerCachingStatus(adUnitObj.toString());
                return;
            }

            JSONObject multipleBannerConfigObj = new JSONObject(multipleBannerConfigString);
            Mediation.getInstance().getBannerAdModel().removeAdUnitData("BANNER");
            new StringBuilder(500).append("mediation log: multiple banners: updateAdUnits object: ").append(multipleBannerConfigObj);

            // Walks banner_0, banner_1, … and stops at the first missing key, so a gap ends the
            // walk: with keys banner_0, banner_1 and banner_3, only the first two are handled.
            int i = 0;
            while (true) {
                String key = "BANNER".toLowerCase() + "_" + i;
                // Looked up before the key check, so the loop may read the model once for a key it
                // then stops at.
                AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForName(key);

                if (!multipleBannerConfigObj.has(key)) {
                    break;
                }

                String adUnitId = multipleBannerConfigObj.getString(key);

                // A unit already in the model gets the new id, is saved back and is loaded
                // straight away.
                if (adUnit != null) {
                    adUnit.setAdUnitId(adUnitId);
                    Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(key, adUnit);
                    load(adUnit.getAdUnitId(), false, "initial_request");
                } else {
                    // Only banner_0 is flagged as the default unit; new units are created only if
                    // the selective-init check accepts their id.
                    boolean isDefaultAdUnitId = key.equals("BANNER".toLowerCase() + "_0");

                    if (_maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitId))
                        _maxMediationBannerAdUnitController.initialiseAdUnit(Mediation.getInstance().getMActivity(), key, adUnitId, isDefaultAdUnitId);
                }

                // Runs on the first key handled; later passes skip it.
                if (!isFirstLoadRequestSent) {
                    isFirstLoadRequestSent = true;
                    _maxAds.getMaxMediationBannerHandler().checkAndRetryForBannerShowCall();
                }

                i += 1;
            }
        } catch (JSONException e) {
            Analytics.logException(e);
        }
    }

    public String getCpmCeilValueToSet() {
        return cpmCeilValueToSet;
    }

    public String getCpmFloorValueToSet() {
        return cpmFloorValueToSet;
    }

    /**
     * Ceiling and floor are always overwritten, while a null average leaves the previous value in
     * place.
     */
    public void handlePriceCeilingUpdates(String cpmCeilValue, String cpmFloorValue, String avgCpm) {
        cpmCeilValueToSet = cpmCeilValue;
        cpmFloorValueToSet = cpmFloorValue;

        if (avgCpm != null)
            userAvgCpm = avgCpm;
    }

    public void newCPMCeilAfterBannerImpressionReceived(String cpmCeil) {
        cpmCeilPostImpression = cpmCeil;
    }

    public void setShouldShowBanner(boolean b) {
        shouldShow = b;
    }

    public boolean getShouldShowBanner() {
        return shouldShow;
    }

    public boolean getShowingBanner() {
        return showingBanner;
    }

    public long getLastBannerShowTime() {
        return _bannerShownAt;
    }

    public long getLastBannerLoadTime() {
        return _bannerLoadAt;
    }

    public int getAdUnitsActive() {
        return _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
    }

    public boolean doesFirstLoadRequestSent() {
        return isFirstLoadRequestSent;
    }

    /**
     * Refuses while the unit is in view or mid-load and returns false without asking the
     * controller; otherwise the controller's result is returned.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        // an ad unit that is showing or loading cannot be destroyed
        if (!adUnitNameInView.equals(adUnit.getName()) && !adUnit.getLoadInProgress()) {
            return _maxMediationBannerAdUnitController.deInitAdUnit(adUnit);
        }

        new StringBuilder(100).append("mediation log: max: cait: unable to destroy banner adUnit - either loading or showing ").append(adUnit.getName());
        return false;
    }

    public int getTotalAdUnitsAllowedInSession() {
        return _maxMediationBannerAdUnitController.getTotalAdUnitsAllowedInSession();
    }

    public boolean isMultipleBannerCachingOn() {
        return _maxMediationBannerAdUnitController.isMultipleBannerCachingOn();
    }

    /**
     * Builds an adaptive banner that fills the width; its height is the adaptive height in dp
     * converted to pixels, pinned to the top or bottom, added to the activity's content root, and
     * reports every callback to MaxAds.
     */
    private void createFlutterBannerView(Activity activity, AdUnit adUnit) {
        if (flutterBannerView != null)
            flutterBannerView.destroy();

        flutterBannerView = new MaxAdView(adUnit.getAdUnitId(), activity);
        GameSpecific.setFlutterBannerBackgroundColor(flutterBannerView);

        flutterBannerView.setExtraParameter("adaptive_banner", "true");
        int widthDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int height = AppLovinSdkUtils.dpToPx(activity, widthDp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

        if (AdsGameSpecific.getIsBannerAtTop())
            params.gravity = Gravity.TOP;
        else
            params.gravity = Gravity.BOTTOM;

        flutterBannerView.setLayoutParams(params);

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(flutterBannerView);

        flutterBannerView.setPlacement(adUnit.getName());

        flutterBannerView.setRevenueListener(_maxAds);
        flutterBannerView.setListener(_maxAds);
        flutterBannerView.setAdReviewListener(_maxAds);
    }

    /**
     * Only loaded units take part, and a unit replaces the best only if its CPM is strictly
     * greater, starting from 0. With loaded CPMs 0.4 and 1.2 the 1.2 unit's id is returned. With
     * none loaded, or only CPMs of 0, the result is empty, and ties keep whichever the HashMap
     * iterates first.
     */
    private String getAdUnitIdWithBestLoadedCpm() {
        double cpm = 0;
        String bestAdUnitId = "";

        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();

            if (adUnit == null)
                continue;

            if (adUnit.getLoaded()) {
                if (cpm < adUnit.getCpm()) {
                    cpm = adUnit.getCpm();
                    bestAdUnitId = adUnit.getAdUnitId();
                }

                new StringBuilder(1200).append("mediation log: max: multiple banners: getAdUnitIdWithBestLoadedCpm: ").
                        append(adUnit.getName()).append(" ").append(adUnit.getCpm());
            }
        }

        return bestAdUnitId;
    }

    public String getCPMDataForAllAdUnits() {
        StringBuilder cpmData = new StringBuilder(500);

        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();

            if (adUnit == null)
                continue;

            if (adUnit.getLoaded()) {
                Formatter cpmForTracking = new Formatter(Locale.US);
                cpmForTracking.format("%.6f", (adUnit.getCpm()));
                cpmData.append(Double.parseDouble(cpmForTracking.toString())).append("@");
                cpmForTracking.close();
            }
        }

        // Removes the final '@' separator.
        if (cpmData.length() > 0)
            return cpmData.substring(0, cpmData.length() - 1);
        else
            return "";
    }

    public boolean isAnyBannerLoadInProgress() {
        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();

            if (adUnit == null)
                continue;

            if (adUnit.getLoadInProgress()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing unless the load-fail retry feature is on; the delay comes in seconds from its
     * runtime config. onLoaded calls this after every successful load, so each load posts its own
     * retry.
     */
    private void scheduleBannerNotShownRetryCall() {
        if (!_maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled()) {
            return;
        }

        int bannerNotShownRetryDelay = _maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().
                getBannerLoadFailRetryRuntime().bannerNotShownRetryDelay;
        long delayInMilli = TimeUnit.SECONDS.toMillis(bannerNotShownRetryDelay);

        // The Handler uses the calling thread's looper. When the timer fires and shouldShow is
        // still set, each unit not mid-load is passed to load with the CPM check bypassed.
        new Handler().postDelayed(() -> {
            if (!shouldShow)
                return;

            StringBuilder adUnitIdList = new StringBuilder();

            for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {
                AdUnit adUnit = entry.getValue();

                if (adUnit == null)
                    continue;

                if (!adUnit.getLoadInProgress()) {
                    // load itself skips units that are loaded or already scheduled, but their ids
                    // still go into the tracked list.
                    load(adUnit.getAdUnitId(), true,
                            "loaded_not_shown_request");
                    adUnitIdList.append(adUnit.getAdUnitId()).append("@");
                }
            }

            if (adUnitIdList.length() > 0 && adUnitIdList.charAt(adUnitIdList.length() - 1) == '@')
                adUnitIdList.deleteCharAt(adUnitIdList.length() - 1);

            // Tracks the last load and show timestamps and loaded@initialised counts alongside the
            // ids retried.
            _maxAds.sendAdTracking("banner", "not_shown_retry", _bannerLoadAt + "@" + _bannerShownAt,
                    getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised(),
                    adUnitIdList.toString(), "");
        }, delayInMilli);
    }

    public void setMultipleBannersCachingData(MethodCall argumentSource) {
        _maxMediationBannerAdUnitController.setMultipleBannersCachingData(argumentSource);
    }

    /**
     * Counts units whose loaded flag is set; a unit stops counting once showBanner clears that
     * flag.
     */
    public int getNumberOfLoadedAdUnits() {
        new StringBuilder().append("mediation log: max: multiple banners: getNumberOfLoadedAdUnits: ").
                append(getAdUnitsMap().toString());

        int loaded = 0;

        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();

            if (adUnit == null)
                continue;

            if (adUnit.getLoaded()) {
                loaded += 1;
            }
        }

        return loaded;
    }

    public int getNumberOfAdUnitsInitialised() {
        return _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
    }

    public boolean isAnyBannerAvailable() {
        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();

            if (adUnit == null)
                continue;

            if (adUnit.getLoaded()) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty id means banner_0 for the model lookup. Returns false with no request when the unit
     * or its view is missing (the missing view is tracked as request_fail), or when a load is
     * scheduled, the unit is already loaded, or a load is in progress. True only means the request
     * was posted to the UI thread.
     */
    public boolean load(String adUnitId, boolean bypassCPMCheck, String trackP) {
        AdUnitBanner adUnit = (adUnitId.isEmpty()) ? Mediation.getInstance().getBannerAdModel().getAdUnitForName("BANNER".toLowerCase() + "_0") :
                Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitId);

        if (adUnit == null) {
            new StringBuilder().append("mediation log: max: multiple banners: banner adUnit is null for ").append(adUnitId);
            return false;
        }

        MaxAdView adView = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(adUnitId);

        if (adView == null) {
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            return false;
        }

        if (adUnit.getLoadScheduled()) {
            new StringBuilder(100).append("mediation log: max: multiple banners: load is already scheduled ").append(adUnitId);
            return false;
        }

        if (adUnit.getLoaded()) {
            return false;
        }

        if (adUnit.getLoadInProgress()) {
            return false;
        }

        // The in-progress flag is set here on the UI thread, not before returning, and the unit is
        // saved back to the model so other scans see it.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            adUnit.updateDataBeforeRequest(trackP);
            adUnit.setAdRequestTime();
            adUnit.setLoadInProgress(true);
            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount() + "", "");
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, trackP);

            // Feature tracking records loaded@initialised, retry@reload@refresh intervals and
            // every loaded CPM, each joined with '@'.
            if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature()) {
                try {
                    String key = "multiple_banners";
                    String subKey = "request";
                    String extraInfo1 = getNumberOfLoadedAdUnits() + "@" + _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
                    String extraInfo2 = adUnit.getRetryAttempt() + "@" + _maxMediationBannerAdUnitController.getBannerReloadInterval(adUnit.getNetworkServed())
                            + "@" + _maxMediationBannerAdUnitController.getBannerRefreshInterval(adUnit.getNetworkServed());
                    String extraInfo3 = getCPMDataForAllAdUnits();
                    String adUnitIdWithLabel = adUnit.getAdUnitId() + "@" + adUnit.getName();
                    _maxAds.sendAdTracking(key, subKey, extraInfo1, extraInfo2, extraInfo3, adUnitIdWithLabel);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            adView.setPlacement(adUnit.getName());

            new StringBuilder(100).append("mediation log: max: multiple banners: load call for ").append(adView.getAdUnitId()).append(" ").append(adUnitId);

            // With caching on, once loaded units reach the threshold and the check is not
            // bypassed, only the floor is applied; otherwise only the ceiling is. With threshold 2
            // and two loaded, a normal load gets the floor, while retries, which pass bypass true,
            // always get the ceiling.
            if (_maxMediationBannerAdUnitController.isMultipleBannerCachingOn()) {
                int loadedAdUnits = getNumberOfLoadedAdUnits();
                new StringBuilder(100).append("mediation log: max: multiple banners: call to set price data: ").append(loadedAdUnits).append(" ").append(_maxMediationBannerAdUnitController.getBannerThreshold()).append(" ").append(bypassCPMCheck).append(" ").append(cpmFloorValueToSet).append(" ").append(cpmCeilValueToSet);

                if (loadedAdUnits >= _maxMediationBannerAdUnitController.getBannerThreshold() && !bypassCPMCheck) {
                    if (!cpmFloorValueToSet.isEmpty()) {
                        _maxMediationBannerAdUnitController.setDynamicBidForAdView(adView, "",
                                cpmFloorValueToSet, userAvgCpm);
                    }
                } else {
                    if (!cpmCeilValueToSet.isEmpty()) {
                        _maxMediationBannerAdUnitController.setDynamicBidForAdView(adView, cpmCeilValueToSet,
                                "", userAvgCpm);
                    }
                }
            }

            Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

            if (CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("banner"))
                adView.setExtraParameter("disable_precache", "true");

            ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "banner");

            // APS bids are requested on the view when that integration is enabled and initialised;
            // otherwise the ad is loaded directly.
            if (_maxAds.maxMediationAPS.isAmazonBannerAdsEnabled() && _maxAds.maxMediationAPS.getInitDone()) {
                _maxAds.maxMediationAPSBanners.getAmazonBannerBids(adView);
            } else
                adView.loadAd();

            // A banner loaded while nothing should show stays hidden, and auto-refresh is stopped
            // so only this class's timers replace banners.
            if (!shouldShow)
                adView.setVisibility(View.GONE);

            adView.stopAutoRefresh();
        });

        return true;
    }

    /**
     * Each scan method here iterates this name-to-unit map and skips null values.
     */
    public HashMap<String, AdUnitBanner> getAdUnitsMap() {
        return Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap(1);
    }

    /**
     * Uses banner_0 only and does nothing if it is absent. The ceiling and floor are applied
     * together, and only when a ceiling is set. Request tracking is sent after the load call, and
     * no in-progress flag is set on this path.
     */
    public void addBannerToFlutterView(Activity activity) {
        AdUnitBanner adUnit = getAdUnitsMap().get("BANNER".toLowerCase() + "_0");

        if (adUnit == null)
            return;

        createFlutterBannerView(activity, adUnit);
        adUnit.updateDataBeforeRequest("initial_request");
        adUnit.setAdRequestTime();
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        if (!cpmCeilValueToSet.equals(""))
            _maxMediationBannerAdUnitController.setDynamicBidForAdView(flutterBannerView, cpmCeilValueToSet,
                    cpmFloorValueToSet, userAvgCpm);

        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

        if (CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("banner"))
            flutterBannerView.setExtraParameter("disable_precache", "true");

        ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "banner");

        if (_maxAds.maxMediationAPS.isAmazonBannerAdsEnabled() && _maxAds.maxMediationAPS.getInitDone())
            _maxAds.maxMediationAPSBanners.getAmazonBannerBids(flutterBannerView);
        else
            flutterBannerView.loadAd();

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount() + "", "");
        Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, "initial_request");
    }

    /**
     * Does nothing before a Flutter view exists; showing restarts MAX auto-refresh on that view,
     * while hiding stops it.
     */
    public void showOrHideFlutterBanner(Activity activity, final boolean show) {
        if (flutterBannerView != null) {
            if (show)
                activity.runOnUiThread(() -> {
                    flutterBannerView.setVisibility(View.VISIBLE);
                    flutterBannerView.startAutoRefresh();
                });
            else
                activity.runOnUiThread(() -> {
                    flutterBannerView.setVisibility(View.GONE);
                    flutterBannerView.stopAutoRefresh();
                });
        }
    }

    /**
     * Returns false when no app activity is in front. A call with no triggering unit while already
     * showing, not marked as initial, returns true at once and changes nothing. It otherwise shows
     * the best loaded unit, falling back to banner_0, and then posts one reload timer and one
     * rotation timer for the unit shown.
     */
    public boolean checkAndShowBanner(AdUnit adUnitWithSchedule, boolean isInitialRequest) {
        if (!PSUtil.isOnAnyAppActivity())
            return false;

        if (adUnitWithSchedule == null && shouldShow && !isInitialRequest)
            return true;

        shouldShow = true;
        showingBanner = true;

        new StringBuilder(1000).append("mediation log: max: multiple banners: checkAndShowBanner: ").append(adUnitWithSchedule);
        String adUnitIdWithLoadedBestCpm = getAdUnitIdWithBestLoadedCpm();
        new StringBuilder(1000).append("mediation log: max: multiple banners: checkAndShowBanner: ").append(adUnitWithSchedule).
                append(" ").append(adUnitIdWithLoadedBestCpm).append(" ").append(adUnitNameInView);

        // If the best id is non-empty but missing from the model, an error is tracked and nothing
        // is shown. If nothing is loaded, banner_0 is used, and showBanner will then start a load
        // and return false.
        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitIdWithLoadedBestCpm);

        if (adUnit == null) {
            if (!adUnitIdWithLoadedBestCpm.isEmpty()) {
                _maxAds.sendAdTracking("multiple_banners", "error_in_show", adUnitIdWithLoadedBestCpm, adUnitNameInView,
                        "", "");
                return false;
            }

            adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForName("BANNER".toLowerCase() + "_0");

            if (adUnit == null) {
                return false;
            }
        }

        long currentTime = MediationUtil.getCurrentTimestamp();
        boolean _showBanner = false;

        // No banner in view: show the chosen one directly.
        if (adUnitNameInView.isEmpty()) {
            if (!shouldShow)
                return false;

            _bannerShownAt = currentTime;
            _showBanner = showBanner(adUnit.getAdUnitId());
            Mediation.getInstance().getUnifiedTracking().bannerShow(adUnit);
        } else {
            // Within the refresh window of the banner in view, only that unit's own trigger
            // proceeds, and it re-shows that unit rather than the best one. With an interval of 30
            // and a show at 100, a call at 110 from banner_1's load while banner_0 is in view
            // returns false.
            if (adUnitWithSchedule != null && currentTime < _bannerShownAt + _lastShownBannerRefreshInterval) {
                if (!adUnitNameInView.equals(adUnitWithSchedule.getName())) // decide to show only if the refresh trigger is for the current adUnit
                {
                    return false;
                } else {
                    adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForName(adUnitNameInView);
                }

                if (adUnit == null)
                    return false;

                // Clearing the flag lets a new rotation timer be posted below for this unit.
                adUnit.setShowScheduled(false);
                Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
            } else {
                // Outside the window, the banner in view is hidden before another takes its place.
                MaxAdView adViewInView = _maxMediationBannerAdUnitController.getAdViewForAdUnitName(adUnitNameInView);
                Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                    adViewInView.setVisibility(View.GONE);
                    adViewInView.stopAutoRefresh();
                });
            }

            // Skipped when the chosen CPM is 0, as it is for a unit just re-shown, because
            // showBanner resets the CPM after each show.
            if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature() && adUnit.getCpm() != 0.0) {
                try {
                    String key = "multiple_banners";
                    String subKey = "view_cpm";

                    Formatter cpmForTracking = new Formatter(Locale.US);
                    cpmForTracking.format("%.6f", (adUnit.getCpm()));
                    double cpm = Double.parseDouble(cpmForTracking.toString());
                    cpmForTracking.close();

                    String extraInfo1, extraInfo2, extraInfo4;
                    extraInfo1 = getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised();
                    // Time since the last show is measured before _bannerShownAt is updated below.
                    extraInfo2 = cpm + "@" + (MediationUtil.getCurrentTimestamp() - getLastBannerShowTime());
                    extraInfo4 = getCPMDataForAllAdUnits();
                    String adUnitIdWithLabel = adUnit.getAdUnitId() + "@" + adUnit.getName();
                    _maxAds.sendAdTracking(key, subKey, extraInfo1, extraInfo2, extraInfo4, adUnitIdWithLabel);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            // update banner showing AU as current one
            _bannerShownAt = currentTime;
            _showBanner = showBanner(adUnit.getAdUnitId());
        }

        // A failed show posts no timers, so the next trigger must come from a later load or call.
        if (!_showBanner)
            return false;

        final AdUnitBanner shownAdUnit = adUnit;

        // set refresh interval
        _lastShownBannerRefreshInterval = _maxMediationBannerAdUnitController.getBannerRefreshInterval(shownAdUnit.getNetworkServed());

        // cache again
        if (!shownAdUnit.getLoadScheduled()) {
            // The flag stops a second reload being posted. After the reload interval it is cleared
            // and the unit is loaded again with trackP "view".
            shownAdUnit.setLoadScheduled(true);
            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(shownAdUnit.getName(), shownAdUnit);
            long delayInMilli = TimeUnit.SECONDS.toMillis(_maxMediationBannerAdUnitController.getBannerReloadInterval(shownAdUnit.getNetworkServed()));

            Mediation.getInstance().getMActivity().runOnUiThread(() ->
                    new Handler().postDelayed(() -> {
                        shownAdUnit.setLoadScheduled(false);
                        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(shownAdUnit.getName(), shownAdUnit);
                        load(shownAdUnit.getAdUnitId(), false, "view");
                    }, delayInMilli));
        }

        // trigger for new banner

        if (!shownAdUnit.getShowScheduled()) {
            // After the refresh interval the unit is offered again through checkAndShowBanner,
            // passing as the trigger so the window check lets it through.
            shownAdUnit.setShowScheduled(true);
            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(shownAdUnit.getName(), shownAdUnit);
            int bannerRefreshInterval = _maxMediationBannerAdUnitController.getBannerRefreshInterval(shownAdUnit.getNetworkServed());
            long delayInMilli = TimeUnit.SECONDS.toMillis(bannerRefreshInterval);

            Mediation.getInstance().getMActivity().runOnUiThread(() ->
                    new Handler().postDelayed(() -> {
                        shownAdUnit.setShowScheduled(false);
                        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(shownAdUnit.getName(), shownAdUnit);

                        // Skips the rotation if a newer show happened meanwhile: shown at 100 with
                        // interval 30 and then shown again at 120, the timer firing at 130 finds
                        // 150 > 130 and does nothing.
                        if (_bannerShownAt + bannerRefreshInterval <= MediationUtil.getCurrentTimestamp()) {
                            if (shouldShow)
                                checkAndShowBanner(shownAdUnit, false);
                        }
                    }, delayInMilli));
        }

        return true;
    }

    /**
     * Fails when the unit is missing, mid-load or has no view (tracked), or when it is not loaded,
     * in which case a force_retry load is started. The view is repositioned first if the game asks
     * for it.
     */
    private boolean showBanner(String adUnitId) {
        new StringBuilder(100).append("mediation log: max: multiple banners: coming here to show banner ad for ").append(adUnitId);
        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitId);

        if (adUnit == null) {
            new StringBuilder(100).append("mediation log: max: multiple banners: adUnit is null for ").append(adUnitId);
            return false;
        }

        if (adUnit.getLoadInProgress()) {
            new StringBuilder(100).append("mediation log: max: multiple banners: load already in progress ").append(adUnitId);
            return false;
        }

        MaxAdView adView = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(adUnitId);

        if (adView == null) {
            try {
                Track.trackCounter("ad_tracking_debug", "BANNER",
                        "null_value_tracking", "", adUnitId,
                        "adObj_null", "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }

            new StringBuilder(100).append("mediation log: max: multiple banners: banner view is null ").append(adUnitId);
            return false;
        }

        if (AdsGameSpecific.shouldChangeBannerPosition())
            changeBannerPosition(adView);

        if (!adUnit.getLoaded()) {
            load(adUnitId, false, "force_retry_request");
            return false;
        }

        // The visible-unit name is set on the UI thread, after this method has already returned
        // true.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            adUnitNameInView = adUnit.getName();

            // When the serving network name contains this label, the external custom adapter is
            // told about the show.
            if (adUnit.getNetworkServed() != null && adUnit.getNetworkServed().toLowerCase().contains("ps custom network 2".toLowerCase(Locale.US))) {
                ExternalCustomAdapterController.getInstance().sendBannerShowCall();
            }

            adView.setVisibility(View.VISIBLE);
            Mediation.getInstance().getMediationBannerHandler().sendShowStatusTracking(true);
            adView.stopAutoRefresh();
        });

        // Clearing the CPM and loaded flag keeps this creative out of the best-CPM pick and lets
        // load accept a fresh request for the unit.
        adUnit.setCpm(0.0);
        adUnit.setLoaded(false);
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        // View tracking fires only when the screen differs from the previous show, so rotations on
        // the same screen send no "view" event.
        String prevBannerShownScreen = bannerShownScreen;
        bannerShownScreen = Mediation.getInstance().getScreen();

        if (!prevBannerShownScreen.equals(Mediation.getInstance().getScreen())) {
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "view", PSUtil.isOnline() + "", adUnit.getAdTimeToLoad() + "");
            Mediation.getInstance().getBannerAdModel().setGameViewRequestTime();
        }

        return true;
    }

    /**
     * Wraps the view in a new 50dp-tall RelativeLayout added to the game's frame layout, centred
     * and at the bottom unless the banner is set at top and bottom display is not forced. The view
     * is moved only if it already has a parent.
     */
    public void changeBannerPosition(MaxAdView adView) {
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            RelativeLayout parent = new RelativeLayout(Mediation.getInstance().getMActivity());
            AdsGameSpecific.getFrameLayout().addView(parent);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            50, Mediation.getInstance().getMActivity().getResources().getDisplayMetrics()));

            if (!AdsGameSpecific.getIsBannerAtTop() || AdsGameSpecific.shouldDisplayBannerAtBottom())
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if (adView != null && adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                parent.addView(adView, params);
            }
        });

    }

    /**
     * The show flags are cleared before any lookup, so pending rotations stop even if the method
     * then returns false because nothing is in view.
     */
    public boolean hideBanner() {
        new StringBuilder(100).append("mediation log: max: multiple banners: coming here to hide banner ad ").append(adUnitNameInView);
        shouldShow = false;
        showingBanner = false;
        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForName(adUnitNameInView);

        if (adUnit == null) {
            new StringBuilder(100).append("mediation log: max: multiple banners: hideBanner adUnit is null for ").append(adUnitNameInView);
            return false;
        }

        MaxAdView adView = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(adUnit.getAdUnitId());

        if (adView == null) {
            new StringBuilder(100).append("mediation log: max: multiple banners: banner view is null ").append(adUnit.getAdUnitId());
            return false;
        }

        // Cleared at once, so a checkAndShowBanner call that follows treats the slot as empty.
        adUnitNameInView = "";
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
        });

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "hidden", "", "", adUnit.getAdUnitId());
        Mediation.getInstance().getUnifiedTracking().bannerHidden(adUnit);
        adUnit.setLastHideRequestTime();

        return true;
    }

    /**
     * Marks the unit not loaded and tracks the failure with the error text cut to 50 characters.
     */
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        new StringBuilder(200).append("mediation log: max: multiple banners: banner failed, ").append(error.toString()).append(" - ").append(adUnitId);
        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitId);

        if (adUnit == null) {
            new StringBuilder(100).append("mediation log: max: multiple banners: onAdLoadFailed: adUnit is null ").append(adUnitId);
            return;
        }

        adUnit.setLoaded(false);
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        // Becomes id@waterfall-name, or just id@ when the error has no waterfall.
        String adInfo = adUnit.getAdUnitId() + "@";

        if (error.getWaterfall() != null)
            adInfo += error.getWaterfall().getName();

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad() +
                "", error.toString().substring(0, 50), adInfo);
        // The exception counter key includes the unit's trackP, for example
        // ad_tracking_max-retry_request-load_fail.
        String key = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", error.toString(), key, "", "", "",
                "", "");

        if (isMultipleBannerCachingOn()) {
            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
            // exponential backoff, capped at 2^6 seconds
            int retryAttemptNumber = adUnit.getRetryAttempt();
            // The delay is 2 to the power of the retry count, capped at 6: attempt 0 waits 1
            // second, 3 waits 8 and 6 or more wait 64. The retry bypasses the CPM check, so it
            // gets the ceiling.
            double retryDelay = Math.pow(2, Math.min(6, retryAttemptNumber));
            long delayInMilli = TimeUnit.SECONDS.toMillis((long) retryDelay);
            new Handler().postDelayed(() -> load(adUnitId, true, "retry_request"), delayInMilli);
        }
    }

    /**
     * A display failure is only tracked; the unit's flags stay as they are.
     */
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (ad == null)
            return;

        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null) {
            new StringBuilder(100).append("mediation log: max: multiple banners: onAdDisplayFailed: adUnit is null ").append(ad.getAdUnitId());
            return;
        }

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_fail", error.toString().substring(0, 50), "");
    }

    /**
     * MAX revenue is per impression, so multiplying by 1000 gives CPM: revenue 0.0025 becomes CPM
     * 2.5, tracked as "2.50". Feature tracking runs before the unit is updated, so its counts show
     * the state before this load.
     */
    public void onLoaded(MaxAd ad) {
        if (ad == null)
            return;

        new StringBuilder(800).append("mediation log: max: multiple banners: onLoaded: id ").append(ad.getAdUnitId()).append(", network ").
                append(ad.getNetworkName()).append(" revenue ").append(Double.parseDouble(String.format(Locale.US, "%.6f", ad.getRevenue() * 1000)));

        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null) {
            new StringBuilder(100).append("mediation log: max: multiple banners: onLoaded: adUnit is null ").append(ad.getAdUnitId());
            return;
        }

        double newCpm = ad.getRevenue() * 1000;
        String cpmTrackingValue = String.format(Locale.US, "%.2f", newCpm);

        if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature()) {
            try {
                String key = "multiple_banners";
                String subKey = "load";
                String extraInfo1 = getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised();
                String extraInfo2 = cpmTrackingValue + "@" + _maxMediationBannerAdUnitController.getBannerReloadInterval(adUnit.getNetworkServed())
                        + "@" + adUnit.getRetryAttempt();
                String extraInfo3 = getCPMDataForAllAdUnits();
                String adUnitIdWithLabel = adUnit.getAdUnitId() + "@" + adUnit.getName();
                _maxAds.sendAdTracking(key, subKey, extraInfo1, extraInfo2, extraInfo3, adUnitIdWithLabel);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        // Marking the unit loaded and resetting its retry count comes before the show attempt, so
        // checkAndShowBanner can pick this unit.
        adUnit.setCpm(newCpm);
        adUnit.setLoaded(true);
        adUnit.setLoadInProgress(false);
        adUnit.resetRetryAttempt();
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
        Mediation.getInstance().updateAdUnitLoadStatus(true, adUnit);

        if (shouldShow)
            checkAndShowBanner(adUnit, false);

        String genusField = ad.getNetworkName() + "@";

        // genus: ceil, floor and post-impression ceil (when all set), then revenue
        try {
            Locale locale = Locale.US;
            Formatter valueToTrack = new Formatter(locale);

            if (!(adUnit.getCpmCeil().equals("") || adUnit.getCpmFloor().equals("") || cpmCeilPostImpression.equals(""))) {
                valueToTrack.format("%.6f", Double.parseDouble(adUnit.getCpmCeil()));
                genusField += valueToTrack + ",";
                valueToTrack.close();

                valueToTrack = new Formatter(locale);
                valueToTrack.format("%.6f", Double.parseDouble(adUnit.getCpmFloor()));
                genusField += valueToTrack + ",";
                valueToTrack.close();

                valueToTrack = new Formatter(locale);
                valueToTrack.format("%.6f", Double.parseDouble(cpmCeilPostImpression));
                genusField += valueToTrack + ",";
                valueToTrack.close();
            }

            valueToTrack = new Formatter(locale);
            valueToTrack.format("%.6f", ad.getRevenue());
            genusField += valueToTrack.toString();
            valueToTrack.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        new StringBuilder(1000).append("mediation log: max: multiple banners: load tracking genus field ").append(genusField).append(" ").append(adUnit.getCpmCeil()).append(" ").append(cpmCeilPostImpression);

        // Placement tracking is id@network placement@waterfall name, and call tracking is time to
        // load@time since last load@request count.
        String placementField = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@" + ad.getWaterfall().getName();
        String callField = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load", callField, genusField,
                placementField);

        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
        // The load time is recorded before the not-shown retry is posted, and the
        // first-load-success tracking comes last.
        _bannerLoadAt = MediationUtil.getCurrentTimestamp();
        scheduleBannerNotShownRetryCall();
        _maxAds.getMaxMediationBannerHandler().sendTrackingOnFirstLoadSuccess(adUnit);
    }

    /**
     * Click, expand and collapse events take no action here.
     */
    public void onAdClicked(MaxAd maxAd) {

    }

    public void onAdExpanded(MaxAd maxAd) {

    }

    public void onAdCollapsed(MaxAd maxAd) {

    }
}
