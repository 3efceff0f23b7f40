/*
 * Gives the first load of a MAX interstitial a preceding Amazon video bid. The first call per
 * instance requests a 320x480 video bid on the video-interstitial slot and starts the MAX load
 * from the callback with the response or error attached. Each later call just loads the MAX
 * interstitial.
 */
package in.mellavo.admon.src.admonNetwork.max.networks.aps;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.Constants;
import in.mellavo.common.Analytics;

public class MaxMediationAPSVideoInterstitials {

    /**
     * Per-instance flag, set on the first call however the Amazon request turns out.
     */
    private boolean initialLoadDone = false;

    public void getAmazonVideoInterstitialBids(final MaxInterstitialAd maxVideoInterstitialAd) {
        if (!initialLoadDone) {
            initialLoadDone = true;
        } else {
            maxVideoInterstitialAd.loadAd();
            return;
        }
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, Constants.APS_VIDEO_INTERSTITIAL_SLOT_ID));

        // Exceptions from starting the request are logged, and no MAX load follows in that case.
        try {
            adLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    String msg = "max log: amazon log: vi on fail " + adError;
                    // On failure the MAX interstitial still loads, carrying the Amazon error under
                    // "amazon_ad_error".
                    maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    maxVideoInterstitialAd.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    String msg = "max log: amazon log: vi on success " + dtbAdResponse;
                    // On success the bid response is attached under "amazon_ad_response" before
                    // the MAX load.
                    maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    maxVideoInterstitialAd.loadAd();
                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
