/* Stand-in for the InMobi SDK's AdMetaInfo (com.inmobi.ads): a plain local replacement written from this app's calls; no network. */
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeID;
    private final double bid;

    AdMetaInfo(String creativeID, double bid) {
        this.creativeID = creativeID;
        this.bid = bid;
    }

    public String getCreativeID() {
        return creativeID;
    }

    /** The ad's price (CPM) as set by the request. */
    public double getBid() {
        return bid;
    }
}
