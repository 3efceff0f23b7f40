/* Stand-in for the Amazon APS SDK's MRAIDPolicy (com.amazon.device.ads): a plain local replacement written from this app's calls; no network. */
package com.amazon.device.ads;

public enum MRAIDPolicy {
    /**
     * Only CUSTOM exists here; the SDK's enum has other policies too.
     */
    CUSTOM
}
