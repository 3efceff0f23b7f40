/*
 * Runs one AppLovin MAX banner ad unit and a separate banner view for a Flutter screen. init()
 * picks the first ad unit whose name starts with "BANNER", builds a MaxAdView on the activity's
 * content root and sets MaxAds as its listener. load() queues a request on the UI thread: it
 * records tracking, applies any pending price ceiling, and requests either through the APS bid
 * path or loadAd(). onLoaded and onAdLoadFailed update the static load flags, then show the banner
 * or schedule retries. Static fields shared through the singleton maxBNObj hold the load state,
 * the wanted visibility, the resolved ad unit id and the price-ceiling values.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit;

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
import in.mellavo.admon.model.adTypeModel.BannerAdModel;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationBanners  {
    /**
     * Shared instance; the delayed retry in onAdLoadFailed loads through it.
     */
    public static MaxMediationBanners maxBNObj = new MaxMediationBanners();
    /**
     * Main banner view, created by init(); load() destroys and rebuilds it when the configured ad
     * unit id no longer matches the view's id.
     */
    private MaxAdView maxAdView;
    /**
     * Separate view for the Flutter screen; createFlutterBannerView destroys any earlier one
     * before replacing it.
     */
    private MaxAdView flutterBannerView;
    /**
     * isBannerLoaded becomes true only in onLoaded and false only in onAdLoadFailed;
     * loadInProgress is set inside load's UI-thread block and cleared by both callbacks;
     * shouldShow is the wanted visibility, which load() and onLoaded consult.
     */
    private static boolean isBannerLoaded = false, isInitDone = false, loadInProgress = false, shouldShow = false;
    /**
     * Filled by updateBannerAdUnit; stays empty when no ad unit name starts with "BANNER", and
     * then lookups by this id return null.
     */
    private static String MAX_BANNER_AD_UNIT_ID ="";
    /**
     * Time of the latest request, used to compute the latency in the load, load_fail and view
     * tracking.
     */
    private static long adRequestTime = 0;
    /**
     * Flips to true only once, so checkAndRetryForBannerShowCall runs only after the first queued
     * request.
     */
    private boolean isFirstLoadRequestSent = false;
    /**
     * Screen where a view was last tracked; showBanner sends view tracking only when the screen
     * differs from this one.
     */
    private String bannerShownScreen = "";

    /**
     * cpmCeilValueToSet and cpmCeilAdUnitId hold a ceiling waiting for a view with a matching ad
     * unit id, which is applied on the next init, load or addBannerToFlutterView;
     * currentCPMCeilSet is the last applied value, cpmCeilPostImpression the value reported after
     * an impression, and userAvgCpm is recorded on every request.
     */
    private static String currentCPMCeilSet = "", cpmCeilAdUnitId = "", cpmCeilValueToSet = "", cpmCeilPostImpression = "", userAvgCpm = "0.0";

    /**
     * Builds a full-width view at MAX's adaptive banner height. The height comes in dp and is
     * turned into pixels, for example 50 dp at density 2.0 gives 100 px. Gravity then pins it to
     * the top or bottom of the content root. It adds the view directly, so it must run on the UI
     * thread.
     */
    private void createFlutterBannerView(Activity activity, AdUnitBanner adUnitBanner){
        if(flutterBannerView != null) flutterBannerView.destroy();
        flutterBannerView = new MaxAdView(adUnitBanner.getAdUnitId(), activity);
        GameSpecific.setFlutterBannerBackgroundColor(flutterBannerView);
        flutterBannerView.setExtraParameter("adaptive_banner", "true");
        int height_d = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int height_px = AppLovinSdkUtils.dpToPx(activity, height_d);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height_px);
        if(AdsGameSpecific.getIsBannerAtTop())
            params.gravity = Gravity.TOP;
        else
            params.gravity = Gravity.BOTTOM;

        flutterBannerView.setLayoutParams(params);

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(flutterBannerView);
        flutterBannerView.setPlacement(adUnitBanner.getName());
        // The refresh extra is set only for a positive interval; zero or a negative value leaves
        // the SDK's own refresh.
        if(Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()){
            int max_ad_refresh_seconds = Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
            if(max_ad_refresh_seconds > 0)
                flutterBannerView.setExtraParameter("ad_refresh_seconds", String.valueOf(max_ad_refresh_seconds));
        }
        flutterBannerView.setRevenueListener(MaxAds.getInstance());
        flutterBannerView.setListener(MaxAds.getInstance());
        flutterBannerView.setAdReviewListener(MaxAds.getInstance());
    }

    public static boolean getIsBannerLoaded(){
        return isBannerLoaded;
    }

    /**
     * Reloads a banner that loaded but may not be visible. It does nothing unless the retry
     * feature is on and shouldShow is true. After bannerNotShownRetryDelay seconds (for example 30
     * becomes 30000 ms) it requests again unless a load is already running, then tracks the last
     * load and view times and the loaded flag.
     */
    private void scheduleBannerNotShownRetryCall(){
        if(!MaxAds.getInstance().getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled())
            return;

        if(!shouldShow){
            return;
        }

        int delay = MaxAds.getInstance().getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().getBannerLoadFailRetryRuntime().bannerNotShownRetryDelay;

        long lDelay = TimeUnit.SECONDS.toMillis(delay);
        // Handler() binds to the looper of the thread calling this method, so the runnable runs on
        // that thread.
        new Handler().postDelayed(() -> {
            AdUnit adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);

            if(!loadInProgress){
                load("loaded_not_shown_request");
            }
            if(adUnit != null) MaxAds.getInstance().sendAdTracking("banner", "not_shown_retry" , adUnit.getLastLoadTime()+"@"+adUnit.getLastViewTime(),  (isBannerLoaded?1:0)+"@1", adUnit.getAdUnitId(), "");
        }, lDelay);
    }

    /**
     * Walks the name-to-unit map, registering each id-to-name pair as it goes, and stops at the
     * first name starting with "BANNER". Entries visited after the match are not registered in
     * this pass, and which unit wins depends on the map's iteration order.
     */
    private void updateBannerAdUnit() {
        BannerAdModel bannerAdModel = Mediation.getInstance().getBannerAdModel();
        String bnnrAdUnitId = "";
        for(Map.Entry<String, AdUnitBanner> set : bannerAdModel.getNameToAdUnitMap().entrySet()){
            AdUnitBanner adUnit = set.getValue();
            bannerAdModel.updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
            if(adUnit.getName().startsWith("BANNER")){
                bnnrAdUnitId = adUnit.getAdUnitId();
                break;
            }
        }
        MAX_BANNER_AD_UNIT_ID = bnnrAdUnitId;
    }

    /**
     * Needs a unit named exactly "BANNER"; otherwise nothing is created. The request data,
     * timestamp and ceiling are prepared before the request so the tracking sent afterwards
     * reflects this request's count. It adds views directly, so call it on the UI thread.
     */
    public void addBannerToFlutterView(Activity activity){
        AdUnitBanner adUnitBanner = Mediation.getInstance().getBannerAdModel().getAdUnitForName("BANNER");
        if(adUnitBanner == null)
            return;
        createFlutterBannerView(activity, adUnitBanner);
        adUnitBanner.updateDataBeforeRequest("initial_request");
        adRequestTime = MediationUtil.getCurrentTimestamp();
        if(CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("banner")){
            flutterBannerView.setExtraParameter("disable_precache", "true");
        }
        ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnitBanner.getAdUnitId(), "banner");
        // setPriceCeilingCPM also writes to the Flutter view, but only when maxAdView exists with
        // the matching id; otherwise the value stays pending.
        if(!cpmCeilValueToSet.isEmpty())
            setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet, userAvgCpm);
        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
        if(MaxAds.getInstance().maxMediationAPS.isAmazonBannerAdsEnabled() && MaxAds.getInstance().maxMediationAPS.getInitDone())
            MaxAds.getInstance().maxMediationAPSBanners.getAmazonBannerBids(flutterBannerView);
        else
            flutterBannerView.loadAd();
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnitBanner, "request", adUnitBanner.getRequestCount() + "", "");
        Mediation.getInstance().getUnifiedTracking().requestTracking(adUnitBanner, "initial_request");
    }

    /**
     * Each call adds a new 50 dp RelativeLayout to the game frame layout and moves maxAdView into
     * it, but only if the view already has a parent.
     */
    public void changeBannerPosition() {
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            RelativeLayout layout = new RelativeLayout(Mediation.getInstance().getMActivity());
            AdsGameSpecific.getFrameLayout().addView(layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            Mediation.getInstance().getMActivity().getResources().getDisplayMetrics())
            );
            // The banner goes to the top only when top placement is configured and bottom display
            // is not forced; for example top=true and forceBottom=false gives top, and any other
            // combination gives bottom.
            if(!AdsGameSpecific.getIsBannerAtTop() || AdsGameSpecific.shouldDisplayBannerAtBottom())
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if(maxAdView != null && maxAdView.getParent() != null) {
                ((ViewGroup)maxAdView.getParent()).removeView( maxAdView );
                layout.addView( maxAdView, params );

            }
        });
    }

    public boolean doesFirstLoadRequestSent(){
        return isFirstLoadRequestSent;
    }

    public int getAdUnitsActive(){
        return Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap(1).size();
    }

    /**
     * Returns true whenever the view exists, even if load() then refuses the request at one of its
     * gates.
     */
    public boolean getBids(){
        if(maxAdView == null)
            return false;
        load("force_retry_request");
        return true;
    }

    /**
     * Returns 0 when the resolved id matches no ad unit, for example before init.
     */
    public long getLastBannerLoadTime(){
        AdUnit adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        if(adUnit == null)
            return 0;
        return adUnit.getLastLoadTime();
    }

    public long getLastBannerShowTime(){
        AdUnit adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        if(adUnit == null)
            return 0;
        return adUnit.getLastViewTime();
    }

    public boolean getShouldShowBanner(){
        return shouldShow;
    }

    /**
     * Clears shouldShow first, so a load still in flight also ends up hidden by load() and is not
     * shown by onLoaded. The visibility change is posted to the UI thread, and the method always
     * returns true.
     */
    public boolean hideBanner(){
        setShouldShowBanner(false);
        if(maxAdView != null){
            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            });

            AdUnitBanner adUnitBanner = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnitBanner, "hidden", "", "", MAX_BANNER_AD_UNIT_ID);
            if(adUnitBanner != null) {
                Mediation.getInstance().getUnifiedTracking().bannerHidden(adUnitBanner);

                adUnitBanner.setLastHideRequestTime();
            }
        }
        return true;
    }

    /**
     * Resolves the ad unit id and attaches a new view to the content root. Placement and refresh
     * interval are set later, by load(). isInitDone gates updateAdUnit. When load() calls this
     * after an id change, the latency flag here can queue a further load.
     */
    public void init() {
        updateBannerAdUnit();

        maxAdView = new MaxAdView(MAX_BANNER_AD_UNIT_ID, Mediation.getInstance().getMActivity());
        GameSpecific.setFlutterBannerBackgroundColor(maxAdView);
        maxAdView.setExtraParameter("adaptive_banner", "true");
        int height_d = MaxAdFormat.BANNER.getAdaptiveSize(Mediation.getInstance().getMActivity()).getHeight();
        int height_px = AppLovinSdkUtils.dpToPx(Mediation.getInstance().getMActivity(), height_d);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height_px);
        if(AdsGameSpecific.getIsBannerAtTop())
            params.gravity = Gravity.TOP;
        else
            params.gravity = Gravity.BOTTOM;

        maxAdView.setLayoutParams(params);

        ViewGroup rootView = Mediation.getInstance().getMActivity().findViewById(android.R.id.content);
        rootView.addView(maxAdView);
        maxAdView.setRevenueListener(MaxAds.getInstance());
        maxAdView.setListener(MaxAds.getInstance());
        maxAdView.setAdReviewListener(MaxAds.getInstance());

        isInitDone = true;

        // A ceiling stored before the view existed is applied now, if its id matches the new view.
        if(!cpmCeilValueToSet.isEmpty())
            setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet, userAvgCpm);

        if(AdsGameSpecific.getAdmonBannerLatencyImprovementEnabled())
            load("initial_request");

        // Shows at init only when the game asked for the banner and the experiment variant is 1.
        if(Mediation.getInstance().gameSpecificAdmonCallback.getAdmonShowCallForBannersEnabled() && shouldShow){
            int show_banner_variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_show_banner_call");
            if(show_banner_variant == 1)
                showBanner();
        }
        Track.trackCounter("ad_tracking_max", "banner_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
        MaxAds.getInstance().sendCustomAdUnitInitTracking("banner_init");
    }

    /**
     * Registers the unit by name only; its id becomes the active banner only when init or
     * updateAdUnit resolves it.
     */
    public void initAdUnit(AdUnitBanner adUnitBanner) {
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnitBanner.getName(), adUnitBanner);
    }

    public boolean isAnyBannerAvailable() {
        return isBannerLoaded;
    }

    public boolean isAnyBannerLoadInProgress() {
        return loadInProgress;
    }

    /**
     * Checks its gates in order: selective init, a first load already scheduled by the banner
     * handler, a missing ad unit, and a missing view, which also sends request_fail tracking. Past
     * them it queues the work on the UI thread and returns true at once, so true means queued, not
     * loaded.
     */
    public boolean load(String reason) {
        if(!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(MAX_BANNER_AD_UNIT_ID))
            return false;
        if(MaxAds.getInstance().getMaxMediationBannerHandler().getFirstBannerLoadScheduled() == true)
            return false;
        AdUnitBanner adUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);

        if(adUnit==null) return false;

        if(maxAdView == null){
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            return false;
        }

        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            adUnit.updateDataBeforeRequest(reason);
            adUnit.setUserAvgCpmAtRequest(userAvgCpm);
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount()+"", "");
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, reason);
            // Set before the request, so showBanner returns early until a callback clears it.
            loadInProgress = true;
            // Recreate the view if the configured ad unit id has changed
            if (!maxAdView.getAdUnitId().equals(MAX_BANNER_AD_UNIT_ID)) {
                Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), "banner_unit_changed", Mediation.getInstance().getScreen(), maxAdView.getAdUnitId(), MAX_BANNER_AD_UNIT_ID, "", "", "");
                maxAdView.destroy();
                // init() replaces maxAdView, so the rest of this block configures and loads the
                // new view.
                init();
            }
            maxAdView.setPlacement(adUnit.getName());
            if(Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()){
                int max_ad_refresh_seconds = Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
                if(max_ad_refresh_seconds > 0)
                    maxAdView.setExtraParameter("ad_refresh_seconds", String.valueOf(max_ad_refresh_seconds));
            }

            Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
            // Applied after any recreation so a rebuilt view with a matching id gets the pending
            // ceiling.
            if(!cpmCeilValueToSet.isEmpty())
                setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet, userAvgCpm);
            adRequestTime = MediationUtil.getCurrentTimestamp();
            if(CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("banner")){
                maxAdView.setExtraParameter("disable_precache", "true");
            }
            ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "banner");
            if(MaxAds.getInstance().maxMediationAPS.isAmazonBannerAdsEnabled() && MaxAds.getInstance().maxMediationAPS.getInitDone()){
                MaxAds.getInstance().maxMediationAPSBanners.getAmazonBannerBids(maxAdView);
            }else
                maxAdView.loadAd();

            if(!isFirstLoadRequestSent) {
                isFirstLoadRequestSent = true;
                MaxAds.getInstance().getMaxMediationBannerHandler().checkAndRetryForBannerShowCall();
            }

            // Loading never makes the banner visible on its own; unless a show is wanted, the view
            // stays hidden and does not refresh.
            if(!shouldShow) {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            }
        });
        return true;
    }

    /**
     * Read only when onLoaded builds its tracking string; setPriceCeilingCPM overwrites it with
     * each applied ceiling.
     */
    public void newCPMCeilAfterBannerImpressionReceived(String cpmCeil){
        cpmCeilPostImpression = cpmCeil;
    }

    public void onAdClicked(MaxAd ad) {
    }

    public void onAdCollapsed(MaxAd ad) {

    }

    /**
     * Sends the first 50 characters of the error text as view_fail tracking.
     */
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AdUnit adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_fail", error.toString().substring(0, 50) , "");
    }

    public void onAdExpanded(MaxAd ad) {

    }

    /**
     * Clears both flags, then tracks the failure with the latency since the request (request at
     * 1000 and failure at 1800 give "800") and "unitId@" plus the waterfall name when there is
     * one.
     */
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        loadInProgress = false;
        isBannerLoaded = false;
        AdUnitBanner adUnit1 = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        Mediation.getInstance().updateAdUnitLoadStatus(isBannerLoaded, adUnit1);

        String waterfallData = adUnit1.getAdUnitId()+"@";
        if(error.getWaterfall()!=null)
            waterfallData += error.getWaterfall().getName();

        long currentTimeStamp = MediationUtil.getCurrentTimestamp();
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit1, "load_fail", (currentTimeStamp - adRequestTime) +""
                , error.toString().substring(0, 50)
                , waterfallData);

        // The exception counter is keyed as "ad_tracking_max-<trackP>-load_fail".
        String p = "ad_tracking_max-" + adUnit1.getTrackP() + "-" + "load_fail";
        Track.trackCounter("exception", "", error.toString(), p, "", "", "", "", "");

        // Each failure schedules one more load after bannerRetryDelay seconds, so repeated
        // failures keep retrying at that interval while the feature is on; load's gates may still
        // refuse a retry.
        if(MaxAds.getInstance().getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled()){
            int delay = MaxAds.getInstance().getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().getBannerLoadFailRetryRuntime().bannerRetryDelay;

            long lDelay = TimeUnit.SECONDS.toMillis(delay);
            new Handler().postDelayed(() -> {
                maxBNObj.load("retry_request");
                MaxAds.getInstance().sendAdTracking("banner", "delayed_retry", delay+"", "", "", adUnit1.getAdUnitId());
            }, lDelay);
        }
    }

    /**
     * Marks the banner loaded and shows it if a show was requested while loading. It then tracks
     * the load with "unitId@placement@waterfall" and "latency@timeFromLastLoad@requestCount",
     * schedules the not-shown retry, and sends the first-load tracking.
     */
    public void onLoaded(MaxAd ad) {
        loadInProgress = false;
        isBannerLoaded = true;

        AdUnitBanner adUnitBanner = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        Mediation.getInstance().updateAdUnitLoadStatus(isBannerLoaded, adUnitBanner);

        if(adUnitBanner != null)
            adUnitBanner.setLoaded(true);

        if(shouldShow){
            showBanner();
        }
        String genus = ad.getNetworkName()+"@";
        try{
            Formatter formatter1 = new Formatter(Locale.US);
            // Both ceilings must be non-empty; if either is empty, only the revenue follows the
            // "@".
            if(!currentCPMCeilSet.isEmpty() && !cpmCeilPostImpression.isEmpty()) {
                formatter1.format("%.6f", Double.parseDouble(currentCPMCeilSet));
                genus += formatter1 + ",";
                formatter1.close();

                Formatter formatter2 = new Formatter(Locale.US);
                formatter2.format("%.6f", Double.parseDouble(cpmCeilPostImpression));
                genus += formatter2 + ",";
                formatter2.close();
            }

            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            genus += formatter.toString();
            formatter.close();
        }catch (Exception e){
            Analytics.logException(e);
        }

        if(adUnitBanner != null) {
            String _id = adUnitBanner.getAdUnitId()+"@"+ad.getNetworkPlacement()+"@"+ad.getWaterfall().getName();
            String value = MediationUtil.getCurrentTimestamp() - adRequestTime +"@"+ adUnitBanner.getTimeFromLastLoad() +"@"+ adUnitBanner.getRequestCount();
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnitBanner
                    , "load", value, genus, _id);
        }

        // Banner not shown new moment retry feature
        scheduleBannerNotShownRetryCall();
        MaxAds.getInstance().getMaxMediationBannerHandler().sendTrackingOnFirstLoadSuccess(adUnitBanner);
        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
    }

    /**
     * Ignores a null or empty id or ceiling, and a null average keeps the previous one. When the
     * view exists with the same id, the ceiling is applied to it and to any Flutter view, recorded
     * as both the current and post-impression value, and the pending slot is cleared. Otherwise
     * the ceiling becomes pending and replaces any earlier pending value.
     */
    public void setPriceCeilingCPM(String _cpmCeilAdUnitId, String _cpmCeil, String _userAvgCpm) {
        if(_cpmCeilAdUnitId!=null && !_cpmCeilAdUnitId.isEmpty() && _cpmCeil!=null && !_cpmCeil.isEmpty()){

            if(_userAvgCpm!=null) userAvgCpm = _userAvgCpm;
            if(maxAdView!=null){
                if(maxAdView.getAdUnitId().equals(_cpmCeilAdUnitId)){
                    AdUnit adUnit1 = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(_cpmCeilAdUnitId);
                    if(adUnit1 != null)
                        adUnit1.setUserAvgCpmAtRequest(userAvgCpm);
                    maxAdView.setExtraParameter("mCv4b", _cpmCeil);
                    if(flutterBannerView != null)
                        flutterBannerView.setExtraParameter("mCv4b", _cpmCeil);
                    currentCPMCeilSet = _cpmCeil;
                    cpmCeilPostImpression = _cpmCeil;
                    cpmCeilValueToSet = "";
                    cpmCeilAdUnitId = "";
                }else{
                    cpmCeilValueToSet = _cpmCeil;
                    cpmCeilAdUnitId = _cpmCeilAdUnitId;
                }

            }else{
                cpmCeilValueToSet = _cpmCeil;
                cpmCeilAdUnitId = _cpmCeilAdUnitId;
            }

        }
    }

    public void setShouldShowBanner(boolean _shouldShow){
        shouldShow = _shouldShow;
    }

    /**
     * Sets shouldShow before any early return, so a load still running shows the banner when
     * onLoaded arrives. An unloaded banner triggers a request through getBids instead.
     */
    public boolean showBanner() {
        if(!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(MAX_BANNER_AD_UNIT_ID))
            return false;

        boolean previouslyShouldShowValue = getShouldShowBanner();

        setShouldShowBanner(true);

        if(AdsGameSpecific.shouldChangeBannerPosition()){
            changeBannerPosition();
        }

        if(loadInProgress){
            return false;
        }

        if(maxAdView == null){
            try {
                Track.trackCounter("ad_tracking_debug", "BANNER", "null_value_tracking", "", MAX_BANNER_AD_UNIT_ID, "adObj_null", "", "", "");
            }catch(Exception e){
                Analytics.logException(e);
            }
            return false;
        }

        if(!isBannerLoaded){
            return getBids();
        }

        AdUnitBanner adUnitBanner = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        // Case-insensitive substring match on the network that served the ad.
        if(adUnitBanner.getNetworkServed() != null && adUnitBanner.getNetworkServed().toLowerCase().contains("ps custom network 2".toLowerCase(Locale.US))){
            ExternalCustomAdapterController.getInstance().sendBannerShowCall();
        }
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                    maxAdView.setVisibility(View.VISIBLE);
                    maxAdView.startAutoRefresh();

        });

        Mediation.getInstance().getMediationBannerHandler().sendShowStatusTracking(true);
        // Unified show tracking fires only when the banner moves from not wanted to wanted, not on
        // repeated show calls.
        if(!previouslyShouldShowValue){
            Mediation.getInstance().getUnifiedTracking().bannerShow(adUnitBanner);
        }
        // For example, last tracked on "menu" and now on "game" sends view tracking; a second show
        // on "game" sends none.
        String tempBannerShownScreen = bannerShownScreen;
        bannerShownScreen = Mediation.getInstance().getScreen();

        if(!tempBannerShownScreen.equals(Mediation.getInstance().getScreen())) {
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnitBanner, "view", PSUtil.isOnline() + "", (MediationUtil.getCurrentTimestamp() - adRequestTime) + "");
            Mediation.getInstance().getBannerAdModel().setGameViewRequestTime();
        }
        return true;
    }

    /**
     * Does nothing when no Flutter view has been created; the visibility change is posted to the
     * given activity's UI thread.
     */
    public void showOrHideFlutterBanner(Activity activity, boolean show){
        if(flutterBannerView != null){
            if(show)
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
     * Ignored before init. Otherwise it registers the unit in both maps, re-resolves the active id
     * and requests a load; if the id changed, load() rebuilds the view before requesting.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if(!isInitDone)
            return;
        AdUnitBanner adUnitBanner = (AdUnitBanner)adUnit;
        String ID = adUnitBanner.getAdUnitId();

        BannerAdModel bannerAdModel = Mediation.getInstance().getBannerAdModel();
        bannerAdModel.updateAdUnitIdToNameMap(ID, adUnitBanner.getName());
        bannerAdModel.updateNameToAdUnitMap(adUnit.getName(), adUnitBanner);

        updateBannerAdUnit();
        load("initial_request");
    }

}
