/*
 * The first nine methods supply request settings and feature switches, such as ad id, environment,
 * game id and client id. The rest are event callbacks: load events receive string arrays, and
 * display, click, close and reward events receive the ad id.
 */
package in.mellavo.common;

/**
 * What a host gives PsXpromoAdsManager: the request settings, and the callbacks for the
 * cross-promotion ads' events.
 */
public interface PsXpromoAdsInterface {
    String getAdId();

    String getEnvironment();

    boolean isLat();

    boolean isTablet();

    String getGameId();

    boolean allowInstalledApps();

    boolean allowToasters();

    int getClientId();

    boolean isFeatureActive();

    void onInitSuccess();

    void onInitFailed(String error);

    void onAdRequested(String[] args);

    void onAdLoaded(String[] args);

    void onAdLoadFailed(String[] args);

    void onAdDisplayed(String adId);

    void onAdDisplayFailed(String adId);

    void onAdClicked(String adId, String type);

    void onAdClose(String adId);

    void onRewardGranted(String adId);
}
