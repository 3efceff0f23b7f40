/*
 * Connects cross-promotion video ads to the rest of the app by playing two roles. As a settings
 * source, it supplies the ad id, environment, limit-ad-tracking flag, tablet flag and fixed
 * values. Through it, loads and shows are started via PsXpromoAdsManager. As a listener, each ad
 * or init event callback passes its arguments unchanged to the same-named method on the
 * XpromoVideos singleton. init must run for this object to be registered as those callbacks.
 * initPspnAd must run before the getters return anything but their fallbacks.
 */
package in.mellavo;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.admon.src.xpromo.XpromoVideos;
import in.mellavo.admon.src.xpromo.XpromoVideosListeners;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PsXpromoAdsInterface;
import in.mellavo.common.PsXpromoAdsManager;

public class AdsPspnManager implements XpromoVideosListeners,PsXpromoAdsInterface {
    private String advertiserId;
    private String environment;
    /**
     * Starts false and is set to true only by initPspnAd; nothing here sets it back to false.
     */
    private boolean isFeatureActive = false;
    private boolean isLimitAdTracking = false;

    @Override
    public String getAdId() {
        // Falls back to an empty string whenever MediationUtil.isStringValid rejects the stored
        // id, for example before initPspnAd has stored one.
        if(MediationUtil.isStringValid(this.advertiserId)) {
            return this.advertiserId;
        }
        return "";
    }

    @Override
    public String getEnvironment() {
        // Falls back to "prod" whenever the stored environment is rejected, for example before
        // initPspnAd has run.
        if(MediationUtil.isStringValid(this.environment)) {
            return this.environment;
        }
        return "prod";
    }

    @Override
    public boolean isLat() {
        return this.isLimitAdTracking;
    }

    @Override
    public boolean isTablet() {
        return PSUtil.isTablet();
    }

    @Override
    public String getGameId() {
        return "41";
    }

    @Override
    public boolean allowInstalledApps() {
        return false;
    }

    @Override
    public boolean allowToasters() {
        return false;
    }

    @Override
    public int getClientId() {
        return 0;
    }

    public void init() {
        // Registers this object with the XpromoVideos singleton; the forwarding methods below are
        // reached through this registration.
        XpromoVideos.getInstance().setCallbacks(this);
    }

    @Override
    public void initPspnAd(String advId, String env, boolean isLat) {
        // Stores the settings later read back by getAdId, getEnvironment and isLat, then marks the
        // feature active.
        this.advertiserId = advId;
        this.environment = env;
        this.isLimitAdTracking = isLat;
        this.isFeatureActive = true;
    }

    @Override
    public boolean isFeatureActive() {
        return this.isFeatureActive;
    }

    @Override
    public void loadPspnAd() {
        // Passes this object itself as the PsXpromoAdsInterface for the request.
        PsXpromoAdsManager.adRequest(this);
    }

    @Override
    public void showPspnAd() {
        PsXpromoAdsManager.showAd();
    }

    @Override
    public void onAdLoadFailed(String[] args) {
        XpromoVideos.getInstance().onAdLoadFailed(args);
    }

    @Override
    public void onAdLoaded(String[] args) {
        XpromoVideos.getInstance().onAdLoaded(args);
    }

    @Override
    public void onAdRequested(String[] args) {
        XpromoVideos.getInstance().onAdRequested(args);
    }

    @Override
    public void onAdDisplayed(String adId) {
        XpromoVideos.getInstance().onAdDisplayed(adId);
    }

    @Override
    public void onAdClicked(String adId,String type) {
        XpromoVideos.getInstance().onAdClicked(adId,type);
    }

    @Override
    public void onAdClose(String adId) {
        XpromoVideos.getInstance().onAdClose(adId);
    }

    @Override
    public void onAdDisplayFailed(String adId) {
        XpromoVideos.getInstance().onAdDisplayFailed(adId);
    }

    @Override
    public void onInitFailed(String error) {
        XpromoVideos.getInstance().onInitFailed(error);
    }

    @Override
    public void onInitSuccess() {
        XpromoVideos.getInstance().onInitSuccess();
    }

    @Override
    public void onRewardGranted(String adId) {
        XpromoVideos.getInstance().onRewardGranted(adId);
    }
}
