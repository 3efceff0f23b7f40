/* Stand-in for the Amazon APS SDK's DTBAdNetworkInfo (com.amazon.device.ads): a plain local replacement written from this app's calls; no network. */
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }

    @Override
    public String toString() {
        return "DTBAdNetworkInfo{" + network + "}";
    }
}
