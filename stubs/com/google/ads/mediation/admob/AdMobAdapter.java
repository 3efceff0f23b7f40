/* Stand-in for the Google Mobile Ads SDK's AdMobAdapter (com.google.ads.mediation.admob): a plain local replacement written from this app's calls; no network. Used only as the key of a network-extras bundle. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {}
}
