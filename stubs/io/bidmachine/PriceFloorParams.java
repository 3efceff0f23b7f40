/* Stand-in for the BidMachine SDK's PriceFloorParams (io.bidmachine): a plain local replacement written from this app's calls; no network. */
package io.bidmachine;

import java.util.ArrayList;
import java.util.List;

public class PriceFloorParams {
    final List<Double> floors = new ArrayList<>();

    public PriceFloorParams addPriceFloor(double price) {
        floors.add(price);
        return this;
    }
}
