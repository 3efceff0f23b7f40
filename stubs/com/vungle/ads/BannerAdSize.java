/* Stand-in for the Vungle SDK's BannerAdSize (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

public enum BannerAdSize {
    BANNER(320, 50), BANNER_LEADERBOARD(728, 90);

    final int width;
    final int height;

    BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
