/* Stand-in for the InMobi SDK's BannerAdEventListener (com.inmobi.ads.listeners): a plain local replacement written from this app's calls; no network. */
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

public abstract class BannerAdEventListener {
    public BannerAdEventListener() {
    }

    public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
    }

    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
    }

    public void onAdDisplayed(InMobiBanner ad) {
    }

    public void onAdDismissed(InMobiBanner ad) {
    }

    public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
    }

    public void onAdImpression(InMobiBanner ad) {
    }
}
