/* Stand-in for the Amazon APS SDK's DTBAdResponse (com.amazon.device.ads): a plain local replacement written from this app's calls; no network. */
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String appId;
    private final DTBAdSize size;

    DTBAdResponse(String appId, DTBAdSize size) {
        this.appId = appId;
        this.size = size;
    }

    @Override
    public String toString() {
        return "DTBAdResponse{app " + appId + ", network aps, " + size + "}";
    }
}
