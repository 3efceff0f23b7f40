/* Stand-in for the AppLovin MAX SDK's MaxAdFormat (com.applovin.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Only five formats here; the SDK also defines MREC, NATIVE and others.
 */
public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 90);
    // Formats of the full-screen ad objects; the app only reads their label.
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0);

    private final String label;
    private final int heightDp;

    private MaxAdFormat(String label, int heightDp) {
        this.label = label;
        this.heightDp = heightDp;
    }

    public String getLabel() {
        return label;
    }

    /** Height for the device: a banner on a large screen (600dp or wider) gets the leaderboard height. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        int widthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        int height = (this == BANNER && widthDp >= 600) ? LEADER.heightDp : heightDp;
        return new AppLovinSdkUtils.Size(height);
    }
}
