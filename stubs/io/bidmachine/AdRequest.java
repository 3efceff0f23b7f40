/* Stand-in for the BidMachine SDK's AdRequest base (io.bidmachine): a plain local replacement written from this app's calls; no network. Holds a request's floors and reports mediation results to the log. */
package io.bidmachine;

import android.util.Log;

public abstract class AdRequest {
    private final PriceFloorParams priceFloorParams;
    private final CustomParams customParams;

    protected AdRequest(PriceFloorParams priceFloorParams, CustomParams customParams) {
        this.priceFloorParams = priceFloorParams;
        this.customParams = customParams;
    }

    /** The highest floor of the request, 0 when it has none. */
    double priceFloor() {
        double floor = 0.0;
        if (priceFloorParams != null) {
            for (double f : priceFloorParams.floors) {
                floor = Math.max(floor, f);
            }
        }
        return floor;
    }

    public void notifyMediationWin() {
        // Win and loss only go to the log here, while the real SDK reports them to its servers.
        Log.d("BidMachine", "mediation win, floor=" + priceFloor() + ", params=" + (customParams == null ? "{}" : customParams.params));
    }

    public void notifyMediationLoss(String winnerNetwork, Double winnerPrice) {
        Log.d("BidMachine", "mediation loss to " + winnerNetwork + " at " + winnerPrice);
    }
}
