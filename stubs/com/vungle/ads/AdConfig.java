/* Stand-in for the Vungle SDK's AdConfig (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

public class AdConfig {
    public AdConfig() {
    }
}
