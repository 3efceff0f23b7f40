/* Stand-in for the Unity Ads SDK's BannerErrorCode (com.unity3d.services.banners): a plain local replacement written from this app's calls; no network. */
package com.unity3d.services.banners;

public enum BannerErrorCode {
    NO_FILL, NATIVE_ERROR, WEBVIEW_ERROR
}
