/* Stand-in for the BidMachine SDK's RewardedRequest (io.bidmachine.rewarded): a plain local replacement written from this app's calls; no network. */
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class RewardedRequest extends AdRequest {
    private RewardedRequest(PriceFloorParams priceFloorParams, CustomParams customParams) {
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

        public RewardedRequest build() {
            return new RewardedRequest(priceFloorParams, customParams);
        }
    }
}
