/*
 * Decides whether limited ad type initialisation applies to this user, and if so creates MAX ad
 * unit objects only for the ad types named in a JSON map. isLimitedAdTypesInitFeatureOnForUser
 * combines the native enable flag with an experiment runtime string from
 * loadAdmonLimitedAdTypesInitRuntime, checks its shape with areRuntimesInCorrect, and latches
 * limitedAdTypesInitEnabled. setLimitedAdTypesInitData keeps a banner refresh interval in memory
 * and saves the user phase in shared preferences. getSessionData reports the enable flag and
 * runtime string.
 */
package in.mellavo.admon.src.feature.limitedAdTypesInit;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.Constants;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.model.adUnitModel.AdUnitRv;
import in.mellavo.admon.src.admonNetwork.max.model.appOpen.singleAdUnit.MaxMediationAppOpen;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.videos.MaxMediationRewardedVideos;
import in.mellavo.admon.src.controller.GameSpecificAdmonCallback;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.common.Analytics;

import java.util.Iterator;

import org.json.JSONObject;

public class LimitedAdTypesInit {
    private final Mediation mediation;
    /**
     * Starts false and is set true by isLimitedAdTypesInitFeatureOnForUser or changed by the
     * setter; a failing check never sets it back to false.
     */
    private boolean limitedAdTypesInitEnabled = false;
    /**
     * -1 means no interval has been received; only setLimitedAdTypesInitData changes it.
     */
    private int bannerRefreshInterval = -1;
    public LimitedAdTypesInit() {
        // Only the singleton is kept, and its gameSpecificAdmonCallback is read again on each use.
        mediation = Mediation.getInstance();
    }

    /**
     * Returns true when the runtime is unusable: it is empty, or any "##"-separated entry has
     * fewer than eight "_"-separated parts. For "a_b_c_d_e_f_g_h##a_b" the second entry has two
     * parts, so the result is true. Trailing empty parts are dropped by split, so "a_______"
     * counts as one part.
     */
    private boolean areRuntimesInCorrect(String runtimeString){
        if (runtimeString.isEmpty()){
            return true;
        }
        String[] runTime = runtimeString.split("##");
        for(String fileName:runTime){
            if (fileName.split("_").length < 8){
                return true;
            }
        }
        return false;
    }

    /**
     * Keys that match no case are skipped. A value of "null" or an empty string falls back to the
     * matching Constants id. Any exception ends the loop, so later keys get no ad unit, and it is
     * only logged.
     */
    public void createAdUnitObjectForRequiredAdType(JSONObject adTypesInitList) {
        try {
            Iterator<String> adTypes = adTypesInitList.keys();
            while (adTypes.hasNext()) {
                String adType = adTypes.next();
                if (adTypesInitList.has(adType)) {
                        String adUnitId = adTypesInitList.getString(adType);
                        switch (adType){
                            case "VIDEO_1":
                                if(adUnitId.equals("null") || adUnitId.isEmpty()){
                                    adUnitId = Constants.APPLOVIN_MAX_VIDEO_1;
                                }
                                new StringBuilder("mediation log: max: limitedAdTypesInit: creating video1 adUnit ").append(adUnitId);
                                MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnitRv(0, "VIDEO_1", 3, adUnitId, "w2e", "max_1", 3, 1));
                                break;

                            case "VIDEO_2":
                                if( adUnitId.equals("null") || adUnitId.isEmpty()){
                                    adUnitId = Constants.APPLOVIN_MAX_VIDEO_2;
                                }
                                new StringBuilder("mediation log: max: limitedAdTypesInit: creating video2 adUnit ").append(adUnitId);
                                MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnitRv(5, "VIDEO_2", 3, adUnitId, "w2e", "max_2", 3, 1));
                                break;

                            case "BANNER":
                                if( adUnitId.equals("null") || adUnitId.isEmpty()){
                                    adUnitId = Constants.APPLOVIN_MAX_BANNER;
                                }
                                new StringBuilder("mediation log: max: limitedAdTypesInit: creating banner adUnit ").append(adUnitId);
                                MaxMediationBanners.maxBNObj.initAdUnit(new AdUnitBanner(3, "BANNER", 2, adUnitId, "banner", "max_banner", 2, 1));
                                break;

                            case "INTERSTITIAL":
                                if( adUnitId.equals("null") || adUnitId.isEmpty()){
                                    adUnitId = Constants.APPLOVIN_MAX_INTERSTITIAL;
                                }
                                new StringBuilder("mediation log: max: limitedAdTypesInit: creating interstitial adUnit ").append(adUnitId);
                                MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnitIt(1, "INTERSTITIAL", 1, adUnitId, "interstitial", "max_vi", 1, 1));
                                break;

                            case "RV_BACKFILL":
                                if( adUnitId.equals("null") || adUnitId.isEmpty()){
                                    adUnitId = Constants.APPLOVIN_MAX_RV_BACKFILL;
                                }
                                new StringBuilder("mediation log: max: limitedAdTypesInit: creating rvBackfill adUnit ").append(adUnitId);
                                // RV_BACKFILL is registered on the interstitial object as an
                                // AdUnitIt, so it shares that object with INTERSTITIAL.
                                MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnitIt(2, "RV_BACKFILL", 1, adUnitId, "w2e", "max_rv_backfill", 3, 1));
                                break;

                            case "APP_OPEN":
                                if( adUnitId.equals("null") || adUnitId.isEmpty()){
                                    adUnitId = Constants.APPLOVIN_MAX_APP_OPEN;
                                }
                                new StringBuilder("mediation log: max: limitedAdTypesInit: creating appOpen adUnit ").append(adUnitId);
                                // APP_OPEN builds no new ad unit; it only swaps the id on the
                                // existing app-open object.
                                MaxMediationAppOpen.maxAppOpenObj.setUpdatedAdUnitId(adUnitId);
                                break;
                        }
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public int getLimitedAdTypesInitBannerRefreshInterval() {
        return this.bannerRefreshInterval;
    }

    public boolean getLimitedAdTypesInitEnabled() {
        return this.limitedAdTypesInitEnabled;
    }

    /**
     * Writes into the caller's object and returns that same object. The nested info is stored as a
     * JSON string, not as a nested object. On any failure, such as a null callback, the exception
     * is logged and data is returned without the key.
     */
    public JSONObject getSessionData(JSONObject data) {
        try {
            JSONObject limitedAdTypesInitInfo = new JSONObject();
            limitedAdTypesInitInfo.put("initLimitedAdTypes", mediation.gameSpecificAdmonCallback.getIsLimitedAdTypesInitEnabled());
            limitedAdTypesInitInfo.put("limitedAdTypesRuntime", this.loadAdmonLimitedAdTypesInitRuntime());
            data.put("limitedAdTypesInitInfo", limitedAdTypesInitInfo.toString());
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return data;
    }

    /**
     * A null callback gives false without touching the flag. Otherwise the native flag must be
     * true and the runtime must pass the shape check; e.g. an empty runtime string always yields
     * false.
     */
    public boolean isLimitedAdTypesInitFeatureOnForUser() {
        GameSpecificAdmonCallback gameSpecificAdmonCallback = this.mediation.gameSpecificAdmonCallback;
        if (gameSpecificAdmonCallback == null) {
            return false;
        } else {
            boolean isLimitedAdTypesInitFeatureOnFromNative = gameSpecificAdmonCallback.getIsLimitedAdTypesInitEnabled();
            String runtimeString = this.loadAdmonLimitedAdTypesInitRuntime();
            if (isLimitedAdTypesInitFeatureOnFromNative && !areRuntimesInCorrect(runtimeString)) {
                this.limitedAdTypesInitEnabled = true;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Variant 1 uses var1 and variant 2 uses var2. The matching country runtime, when present, is
     * put in front with "##": variant 1 with var1 "A" and country "C" gives "C##A". Any other
     * variant, or a missing base runtime, gives "". A country runtime alone is ignored.
     */
    public String loadAdmonLimitedAdTypesInitRuntime() {
        try {
            String runtimeOne = this.mediation.gameSpecificAdmonCallback.getRuntimeData("admon_limited_ad_types_init_var1");
            String runtimeTwo = this.mediation.gameSpecificAdmonCallback.getRuntimeData("admon_limited_ad_types_init_var2");
            String runtimeThree = this.mediation.gameSpecificAdmonCallback.getRuntimeData("admon_limited_ad_types_init_country_var1");
            String runtimeFour = this.mediation.gameSpecificAdmonCallback.getRuntimeData("admon_limited_ad_types_init_country_var2");
            int limitedAdTypesInitVariant = this.mediation.gameSpecificAdmonCallback.getExperimentVariant("admon_limited_ad_types_init");
            if (limitedAdTypesInitVariant == 1 && runtimeOne != null) {
                return runtimeThree != null ? runtimeThree + "##" + runtimeOne : runtimeOne;
            } else {
                return limitedAdTypesInitVariant == 2 &&  runtimeTwo != null ? (runtimeFour != null ? runtimeFour + "##" + runtimeTwo : runtimeTwo) : "";
            }
        } catch (Exception e) {
            Analytics.logException(e);
            return "";
        }
    }

    /**
     * Both arguments are optional and sent as strings. The banner interval is parsed outside the
     * try, so non-numeric text throws out of the method and the phase is not saved. A bad phase is
     * only logged.
     */
    public void setLimitedAdTypesInitData(MethodCall call) {
        new StringBuilder("mediation log: user Phase: limitedAdTypeData ").append(call.arguments);
        if (call.hasArgument("bannerRefreshInterval")){
            String bannerTime = (String) call.argument("bannerRefreshInterval");
            if (bannerTime != null){
                this.bannerRefreshInterval = Integer.parseInt(bannerTime);
            }
        }
        try {
            if (call.hasArgument("phase")){
                String phase = (String) call.argument("phase");
                if (phase != null){
                    // The phase is stored as a long under limited_ads_user_phase in the
                    // prefs_mediation preferences.
                    FileManager.saveLongDataInSharedPref("prefs_mediation", "limited_ads_user_phase", Long.parseLong(phase));
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * The argument is unboxed, so passing null throws a NullPointerException.
     */
    public void setLimitedAdTypesInitEnabled(Boolean cond) {
        this.limitedAdTypesInitEnabled = cond;
    }
}
