/*
 * Wraps a MAX rewarded ad so that only its first load per instance is preceded by an Amazon video
 * bid request. The bid response or error is attached as a local extra parameter before the
 * callback starts the MAX load. Every later call loads the MAX ad straight away.
 */
package in.mellavo.admon.src.admonNetwork.max.networks.aps;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxRewardedAd;

import in.mellavo.Constants;
import in.mellavo.common.Analytics;

public class MaxMediationAPSRewardedVideos {

    /**
     * Per instance, not static, so a new object requests an Amazon bid again.
     */
    private boolean initialLoadDone = false;

    public void getAmazonRewardedVideoBids(final MaxRewardedAd maxRewardedAd) {
        // The flag is set before the request, so even if the request fails or throws, later calls
        // skip Amazon.
        if (!initialLoadDone) {
            initialLoadDone = true;
        } else {
            maxRewardedAd.loadAd();
            return;
        }
        DTBAdRequest adLoader = new DTBAdRequest();
        // Requests a 320x480 video size on the rewarded-video slot.
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, Constants.APS_REWARDED_VIDEO_SLOT_ID));

        // A throw here is only logged, and the MAX ad is then not loaded by this call.
        try {
            adLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    String msg = "max log: amazon log: rv on fail " + adError;
                    maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                    maxRewardedAd.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    String msg = "max log: amazon log: rv on success " + dtbAdResponse;
                    maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    maxRewardedAd.loadAd();
                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
