/*
 * Declares the calls that set up the house-ad video source with an app id, ad unit id and cmpFlag,
 * then load it and show it.
 */
package in.mellavo.admon.src.xpromo;

/**
 * The house-ad (xpromo) video source that XpromoVideos drives before the ads SDK starts. The ad
 * results come back through XpromoVideos.onAdLoaded, onAdLoadFailed and the other ad callbacks.
 */
public interface XpromoVideosListeners {
    void initPspnAd(String appId, String adUnitId, boolean cmpFlag);

    void loadPspnAd();

    void showPspnAd();
}
