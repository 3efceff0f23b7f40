/* Stand-in for the Unity Ads SDK's UnityBannerSize (com.unity3d.services.banners): a plain local replacement written from this app's calls; no network. */
package com.unity3d.services.banners;

public class UnityBannerSize {
    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
