/*
 * Declares what each ad network adapter must provide: loading rewarded, interstitial and banner
 * ads from a PlacementInfo, showing them by placement name, destroying each format, recording
 * request and success times, and counting ads that were not shown.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external;

import android.os.Bundle;
import android.view.View;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;

public interface NetworkInterface {
    boolean loadRewardedAd(PlacementInfo placementInfo);
    void showRewardedAd(String placement);
    boolean loadInterstitialAd(PlacementInfo placementInfo);
    void showInterstitialAd(String placement);
    boolean loadAdViewAd(PlacementInfo placementInfo);
    void destroyBanner();
    void destroyRewarded();
    void destroyInterstitial();
    long getLoadSuccessTime();
    long getLoadRequestTime();
    void setLoadSuccessTime();
    void setLoadRequestTime();
    View getBannerView();
    Bundle getExtraInfo();

    void incrementNotShownCount();
    int getNotShowCount();

    /**
     * Empty by default, so implementers override it only when a banner show must be reported.
     */
    default void sendBannerShowCall() {}
}
