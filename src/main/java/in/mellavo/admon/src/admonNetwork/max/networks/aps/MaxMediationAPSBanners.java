/*
 * Fetches an Amazon banner bid sized for the device and then loads the given MAX banner view,
 * passing the Amazon response or error along as a local extra parameter. The MAX load is started
 * from inside the Amazon callback, so it waits for the Amazon result either way.
 */
package in.mellavo.admon.src.admonNetwork.max.networks.aps;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.Constants;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

public class MaxMediationAPSBanners {

    /**
     * Starts as the phone slot; the first call on a tablet switches it to the tablet slot, which
     * then stays for this instance.
     */
    private String amazonBannerAdSlotId = Constants.APS_BANNER_PHONE_SLOT_ID;

    public void getAmazonBannerBids(final MaxAdView maxAdView) {
        if (PSUtil.isTablet()) {
            amazonBannerAdSlotId = Constants.APS_BANNER_TABLET_SLOT_ID;
        }
        int width, height;
        // Tablets request 728x90 and phones 320x50, matching the slot chosen above.
        if (PSUtil.isTablet()) {
            width = 728;
            height = 90;
        } else {
            width = 320;
            height = 50;
        }

        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(width, height, amazonBannerAdSlotId));

        // If starting the Amazon request throws, the exception is logged and this call does not
        // load the MAX view.
        try {
            adLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    String msg = "max log: amazon log: banner on fail " + adError;
                    // Failure still loads the MAX banner, with the error under "amazon_ad_error"
                    // in place of a response.
                    maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                    maxAdView.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    String msg = "max log: amazon log: banner on success " + dtbAdResponse;
                    maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    maxAdView.loadAd();
                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
