/* Stand-in for the Unity Ads SDK's BannerErrorInfo (com.unity3d.services.banners): a plain local replacement written from this app's calls; no network. */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public BannerErrorCode errorCode;
    public String errorMessage;

    BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
