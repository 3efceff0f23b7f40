/*
 * Models banner sizes as a sealed type: five fixed sizes are singleton objects and only the custom
 * size is a class. A when over this type must therefore handle all six cases.
 */
package com.draratix.android.sdk.banner

/**
 * The banner sizes a banner view can ask for in XML (AdViewUtils.getAdSize); Custom carries its
 * own width and height.
 */
sealed class DraraTixBannerSize {
    object DraraTixAdSizeShort : DraraTixBannerSize()
    object DraraTixAdSizeBanner : DraraTixBannerSize()
    object DraraTixAdSizeMediumRectangle : DraraTixBannerSize()
    object DraraTixAdSizeLeaderboard : DraraTixBannerSize()
    object DraraTixAdSizeSkyScraper : DraraTixBannerSize()
    class DraraTixAdSizeCustom(val width: Int, val height: Int) : DraraTixBannerSize()
}
