/*
 * Initializes the banner, interstitial and video surfacing features that the game callback
 * enables. It then packs the runtime values of the eligible ones into one JSON object and hands
 * its string to Mediation. Eligibility is set only during each feature's initialize, so the send
 * step must follow initialization. A feature that is disabled or failed to load is left out of the
 * JSON.
 */
package in.mellavo.admon.src.feature.adSurfacing;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.feature.adSurfacing.banner.AdSurfacingBanner;
import in.mellavo.admon.src.feature.adSurfacing.interstitial.AdSurfacingInterstitial;
import in.mellavo.admon.src.feature.adSurfacing.video.AdSurfacingVideo;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class AdSurfacing {

    private final AdSurfacingBanner _adSurfacingBanner = new AdSurfacingBanner();
    private final AdSurfacingInterstitial _adSurfacingInterstitial = new AdSurfacingInterstitial();
    private final AdSurfacingVideo _adSurfacingVideo = new AdSurfacingVideo();

    /**
     * Keys are "asb", "asi" and "asv". An exception while building stops adding keys but still
     * sends what was collected, so "{}" goes out when nothing is eligible.
     */
    private void sendAdSurfacingDataToGame() {

        JSONObject currentAdSurfacingData = new JSONObject();
        try {
            if (_adSurfacingBanner.isFeatureEligible()) {
                currentAdSurfacingData.put("asb", _adSurfacingBanner.getRuntimeJsonObject());
            }
            if (_adSurfacingInterstitial.isFeatureEligible()) {
                currentAdSurfacingData.put("asi", _adSurfacingInterstitial.getRuntimeJsonObject());
            }
            if (_adSurfacingVideo.isFeatureEligible()) {
                currentAdSurfacingData.put("asv", _adSurfacingVideo.getRuntimeJsonObject());
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Mediation.getInstance().updateAdSurfacingValues(currentAdSurfacingData.toString());
    }


    public AdSurfacingBanner getAdSurfacingBanner () {
        return _adSurfacingBanner;
    }

    public void initialize() {
        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdSurfacingBannerFeatureEnabled()) {
            _adSurfacingBanner.initialize();
        }
        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdSurfacingInterstitialFeatureEnabled()) {
            _adSurfacingInterstitial.initialize();
        }
        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdSurfacingVideoFeatureEnabled()) {
            _adSurfacingVideo.initialize();
        }

        // Called unconditionally, so the game receives a value even when all three features are
        // off.
        sendAdSurfacingDataToGame();
    }

}
