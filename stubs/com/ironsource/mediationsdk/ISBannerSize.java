/* Stand-in for the ironSource SDK's ISBannerSize (com.ironsource.mediationsdk): a plain local replacement written from this app's calls; no network. */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER 320x50");
    public static final ISBannerSize LARGE = new ISBannerSize("LARGE 320x90");

    private final String description;

    private ISBannerSize(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
