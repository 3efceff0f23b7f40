/* Stand-in for the BidMachine SDK's InterstitialRequest (io.bidmachine.interstitial): a plain local replacement written from this app's calls; no network. */
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class InterstitialRequest extends AdRequest {
    private InterstitialRequest(PriceFloorParams priceFloorParams, CustomParams customParams) {
        super(priceFloorParams, customParams);
    }

    public static class Builder {
        private PriceFloorParams priceFloorParams;
        private CustomParams customParams;

        public Builder setPriceFloorParams(PriceFloorParams params) {
            priceFloorParams = params;
            return this;
        }

        public Builder setCustomParams(CustomParams params) {
            customParams = params;
            return this;
        }

        public InterstitialRequest build() {
            return new InterstitialRequest(priceFloorParams, customParams);
        }
    }
}
