/*
 * Connects the Fyber Inneractive SDK to the mediation layer's banner, interstitial and rewarded
 * flows by implementing NetworkInterface. Each load method checks its listener, SDK
 * initialization, placement and activity, pushes the current privacy settings into the SDK, and
 * creates a fresh ad spot with a unit controller. It then attaches a request listener that reports
 * success or failure with requestId and the request time, and issues the request. Show methods
 * attach event listeners just before showing, so SDK events are turned into the shared PS listener
 * callbacks. Destroy methods release the spot and null the listener field, which makes later
 * callbacks return early. Initialization and the cached GDPR values are static, so every instance
 * shares them.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

public class FyberAdsManager implements NetworkInterface {

    /**
     * Bundle holding the creative id from the most recent impression of any format on this
     * instance. It stays null until an impression reports a non-empty creative id. It is handed to
     * fullscreen display callbacks and exposed through getExtraInfo.
     */
    private Bundle extraInfo = null;
    /**
     * Millisecond timestamp set by setLoadRequestTime just before each requestAd call, and 0
     * before the first load. It is passed back in every load callback.
     */
    private long loadRequestTime = 0;
    /**
     * Set by setLoadSuccessTime when a request succeeds. Subtracting loadRequestTime gives the
     * load duration, for example 1500 - 1000 = 500 ms.
     */
    private long loadSuccessTime = 0;
    /**
     * Counter raised only by incrementNotShownCount and read through getNotShowCount; nothing in
     * this class resets it.
     */
    private int notShowCount = 0;
    /**
     * Echoed back in every load success and failure callback so the receiver can match the result
     * to the request that started it.
     */
    final int requestId;
    /**
     * Container created on each banner load; on success the SDK's ad view is bound into it, and
     * getBannerView returns it. destroyBanner sets it to null.
     */
    ViewGroup loadedBannerAdView;

    /**
     * One spot per format. Each load replaces the field with a new spot, show reads it, and the
     * matching destroy method destroys it and clears it.
     */
    private InneractiveAdSpot interstitialAd;
    private InneractiveAdSpot rewardedAd;
    private InneractiveAdSpot bannerAd;

    /**
     * Set to true by the reward-grant listener. onAdDismissed of the rewarded listener reads it to
     * decide whether to report onUserRewarded before the ad is hidden.
     */
    private boolean hasGrantedReward = false;

    /**
     * The listeners start as the shared getInstance objects and are set to null by the destroy
     * methods. Every callback checks its listener first, so a destroyed format stops forwarding
     * events. Because the fields are volatile, the null write is visible to the threads that run
     * SDK callbacks.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    /**
     * Static GDPR state shared by all instances. gdprApplies is compared with 1, and consentString
     * holds the stored TC string; both keep these defaults until the preferences are read.
     */
    static int gdprApplies = 0;
    static String consentString = "";

    /**
     * Once true, the TCF values stay cached in the static fields above for as long as the class is
     * loaded, and the preferences are not read again.
     */
    static boolean gdprReadSuccess = false;

    public FyberAdsManager(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Builds a new banner events listener for each load. It turns SDK view events into
     * bannerAdListener calls, and each call is wrapped so an exception is logged instead of thrown
     * back into the SDK.
     */
    private InneractiveAdViewEventsListener getBannerViewListener() {
        return new InneractiveAdViewEventsListenerWithImpressionData() {
            // This overload forwards nothing; a display is reported only from the overload that
            // carries ImpressionData.
            @Override
            public void onAdImpression(InneractiveAdSpot adSpot) {

            }

            @Override
            public void onAdImpression(InneractiveAdSpot adSpot, ImpressionData impressionData) {
                try {
                    if (bannerAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdImpression: bannerAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdImpression: ").append(adSpot.getRequestedSpotId());
                    // If the creative id is empty, extraInfo is left as it was, so it may still
                    // hold the id of an earlier impression or be null.
                    String creativeId = impressionData.getCreativeId();
                    if (!TextUtils.isEmpty(creativeId)) {
                        extraInfo = new Bundle(1);
                        extraInfo.putString("creative_id", creativeId);
                    }
                    // The banner display callback takes no bundle, so the creative id reaches
                    // callers only through getExtraInfo.
                    bannerAdListener.onAdViewAdDisplayed();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                try {
                    if (bannerAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdClicked: bannerAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdClicked: ").append(adSpot.getRequestedSpotId());
                    bannerAdListener.onAdViewAdClicked();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {

                new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdWillOpenExternalApp: ").append(adSpot.getRequestedSpotId());
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                try {
                    if (bannerAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdFailedToPlay: bannerAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdFailedToPlay: ").append(adSpot.getRequestedSpotId());

                    // The SDK's AdDisplayError is not passed on; every display error is reported
                    // as AD_DISPLAY_FAILED.
                    bannerAdListener.onAdViewAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot adSpot) {
                try {
                    new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdExpanded: ").append(adSpot.getRequestedSpotId());
                    // This callback has no null check on the listener; if the listener was
                    // cleared, the resulting exception is caught and logged below.
                    bannerAdListener.onAdViewAdExpanded();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onAdResized(InneractiveAdSpot adSpot) {

                new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdResized: ").append(adSpot.getRequestedSpotId());
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot adSpot) {
                try {
                    if (bannerAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdEnd: bannerAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    // The collapse event is forwarded without the spot id, which is only used for
                    // the log text.
                    bannerAdListener.onAdViewAdCollapsed();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {

                new StringBuilder().append("mediation log: max: customAdapter: External banner: fyber: banner onAdWillOpenExternalApp: ").append(adSpot.getRequestedSpotId());
            }
        };
    }

    /**
     * Builds the interstitial events listener that showInterstitialAd attaches to the selected
     * unit controller just before showing.
     */
    private InneractiveFullscreenAdEventsListener getInterstitialAdEventListener() {
        return new InneractiveFullscreenAdEventsListenerWithImpressionData() {
            @Override
            public void onAdImpression(InneractiveAdSpot adSpot) {

            }

            @Override
            public void onAdImpression(InneractiveAdSpot adSpot, ImpressionData impressionData) {
                try {
                    if (interstitialAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdImpression: interstitialAdListener is null, not proceeding:").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdImpression: ").append(adSpot.getRequestedSpotId());
                    String creativeId = impressionData.getCreativeId();
                    if (!TextUtils.isEmpty(creativeId)) {
                        extraInfo = new Bundle(1);
                        extraInfo.putString("creative_id", creativeId);
                    }
                    // extraInfo may be null here if no impression so far has carried a creative
                    // id.
                    interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
                } catch (Exception e) {
                    // The new exception's message holds the callback name plus the original
                    // exception's text, so the log shows which callback failed.
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onAdImpression: error: " + e));
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                try {
                    if (interstitialAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdClicked: interstitialAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdClicked: ").append(adSpot.getRequestedSpotId());
                    interstitialAdListener.onInterstitialAdClicked();
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onAdClicked: error: " + e));
                }
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                if (interstitialAdListener == null) return;
                new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdWillOpenExternalApp: ").append(adSpot.getRequestedSpotId());
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                try {
                    if (interstitialAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdEnteredErrorState: interstitialAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdEnteredErrorState: ").append(adSpot.getRequestedSpotId());

                    // As with banners, the display error detail is reduced to AD_DISPLAY_FAILED.
                    interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onAdEnteredErrorState: error: " + e));
                }
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot adSpot) {
                try {
                    if (interstitialAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdDismissed: interstitialAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdDismissed: ").append(adSpot.getRequestedSpotId());
                    // Dismissal is reported as hidden, which closes the interstitial lifecycle for
                    // the listener.
                    interstitialAdListener.onInterstitialAdHidden();
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onAdDismissed: error: " + e));
                }
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                if (interstitialAdListener == null) return;

                new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdWillCloseInternalBrowser: ").append(adSpot.getRequestedSpotId());
            }
        };
    }

    /**
     * Builds the rewarded events listener. It mirrors the interstitial one, except that dismissal
     * also settles the reward recorded by the grant listener.
     */
    private InneractiveFullscreenAdEventsListener getRewardedAdEventListener() {
        return new InneractiveFullscreenAdEventsListenerWithImpressionData() {
            @Override
            public void onAdImpression(InneractiveAdSpot adSpot) {

            }

            @Override
            public void onAdImpression(InneractiveAdSpot adSpot, ImpressionData impressionData) {
                try {
                    if (rewardedAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdImpression: rewardedAdListener is null, not proceeding:").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdImpression: ").append(adSpot.getRequestedSpotId());
                    String creativeId = impressionData.getCreativeId();
                    if (!TextUtils.isEmpty(creativeId)) {
                        extraInfo = new Bundle(1);
                        extraInfo.putString("creative_id", creativeId);
                    }
                    // The same extraInfo field is shared with the other formats, so it holds
                    // whichever creative id arrived last on this instance.
                    rewardedAdListener.onRewardedAdDisplayed(extraInfo);
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: fyber: onAdImpression: error: " + e));
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                try {
                    if (rewardedAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: interstitial onAdClicked: rewardedAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdClicked: ").append(adSpot.getRequestedSpotId());
                    rewardedAdListener.onRewardedAdClicked();
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: Fyber: onAdClicked: error: " + e));
                }
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                if (interstitialAdListener == null) return;

                new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdWillOpenExternalApp: ").append(adSpot.getRequestedSpotId());
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                try {
                    if (rewardedAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdEnteredErrorState: rewardedAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdEnteredErrorState: ").append(adSpot.getRequestedSpotId());

                    rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: Fyber: onAdEnteredErrorState: error: " + e));
                }
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot adSpot) {
                try {
                    if (rewardedAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdDismissed: rewardedAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    // The reward is reported at dismissal, not when the SDK grants it. Because
                    // onUserRewarded runs before onRewardedAdHidden, the receiver learns of the
                    // reward before the ad closes.
                    if (hasGrantedReward) {
                        rewardedAdListener.onUserRewarded();
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdDismissed: ").append(adSpot.getRequestedSpotId());
                    rewardedAdListener.onRewardedAdHidden();
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: Fyber: onAdDismissed: error: " + e));
                }
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                if (interstitialAdListener == null) return;

                new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdWillCloseInternalBrowser: ").append(adSpot.getRequestedSpotId());
            }
        };
    }

    /**
     * Reward-grant listener attached in showRewardedAd. It only records the grant in
     * hasGrantedReward; the callback itself is made later, in onAdDismissed. If the rewarded
     * listener is already cleared, the grant is not recorded.
     */
    private InneractiveFullScreenAdRewardedListener getRewardedRewardGrantListener() {
        return spot -> {
            if (rewardedAdListener == null) {
                return;
            }
            hasGrantedReward = true;
        };
    }

    /**
     * Returns the container rather than the SDK view, and returns null before any banner load or
     * after destroyBanner.
     */
    @Override
    public View getBannerView() {
        return loadedBannerAdView;
    }

    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    @Override
    public long getLoadRequestTime() {
        return loadRequestTime;
    }

    @Override
    public long getLoadSuccessTime() {
        return loadSuccessTime;
    }

    @Override
    public int getNotShowCount() {
        return notShowCount;
    }

    @Override
    public void incrementNotShownCount() {
        notShowCount++;
    }

    /**
     * Maps a Fyber error code to a MAX adapter error. Codes not listed in the switch stay
     * UNSPECIFIED. The result carries the MAX code and message plus the Fyber ordinal and constant
     * name. For example, LOAD_TIMEOUT gives the TIMEOUT code and message with "LOAD_TIMEOUT" as
     * the network message.
     */
    private MaxAdapterError toMaxError(InneractiveErrorCode fyberError) {
        MaxErrorImpl impl = MaxAdapterError.UNSPECIFIED;
        switch (fyberError) {
            case NO_FILL:
                impl = MaxAdapterError.NO_FILL;
                break;
            case SERVER_INTERNAL_ERROR:
                impl = MaxAdapterError.SERVER_ERROR;
                break;
            case SERVER_INVALID_RESPONSE:
                impl = MaxAdapterError.BAD_REQUEST;
                break;
            // All of these SDK-side or capability problems fold into INTERNAL_ERROR.
            case SDK_INTERNAL_ERROR:
            case ERROR_CODE_NATIVE_VIDEO_NOT_SUPPORTED:
            case NATIVE_ADS_NOT_SUPPORTED_FOR_OS:
            case UNSUPPORTED_SPOT:
            case NON_SECURE_CONTENT_DETECTED:
                impl = MaxAdapterError.INTERNAL_ERROR;
                break;
            case CANCELLED:
                impl = MaxAdapterError.AD_NOT_READY;
                break;
            case CONNECTION_TIMEOUT:
            case LOAD_TIMEOUT:
            case IN_FLIGHT_TIMEOUT:
                impl = MaxAdapterError.TIMEOUT;
                break;

            case CONNECTION_ERROR:
                impl = MaxAdapterError.NO_CONNECTION;
                break;

            // Bad app id and bad input are grouped with the not-initialized codes, so all of them
            // report NOT_INITIALIZED.
            case UNKNOWN_APP_ID:
            case INVALID_INPUT:
            case SDK_NOT_INITIALIZED:
            case SDK_NOT_INITIALIZED_OR_CONFIG_ERROR:
                impl = MaxAdapterError.NOT_INITIALIZED;
                break;
            case ERROR_CONFIGURATION_MISMATCH:
            case ERROR_CONFIGURATION_NO_SUCH_SPOT:
            case SPOT_DISABLED:
                impl = MaxAdapterError.INVALID_CONFIGURATION;
                break;
        }

        // ordinal() is the constant's position in the enum declaration, not a code defined by the
        // network.
        int fyberCode = fyberError.ordinal();
        String fyberMessage = fyberError.name();
        return new MaxAdapterError(impl.getErrorCode(), impl.getErrorMessage(), fyberCode, fyberMessage);
    }

    /**
     * Pushes consent into the SDK. Earlier GDPR and US privacy data are cleared first, so each
     * call starts from an empty state and only the current values are applied. It runs before
     * every load and before initialization.
     */
    private static void updateUserPrivacySettings() {
        try {
            InneractiveAdManager.clearGdprConsentData();
            InneractiveAdManager.clearUSPrivacyString();

            // Read before the cache check so the consent flag is current on every call, while the
            // TCF values below are read only once.
            Boolean currentGdprConsent = CustomAdapterController.getInstance().getUserConsentStatus();
            if (!gdprReadSuccess) {
                try {
                    Context activity = Mediation.getInstance().getMActivity();
                    // packageName + "_preferences" is the default SharedPreferences file, where
                    // IAB TCF consent tools store the IABTCF_ keys.
                    SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);

                    // Missing keys give "" and 0, so GDPR is treated as not applying and no
                    // consent string is set.
                    consentString = preferences.getString("IABTCF_TCString", "");
                    gdprApplies = preferences.getInt("IABTCF_gdprApplies", 0);
                    // Set only after both reads succeed. If getting the activity or preferences
                    // throws, the flag stays false and the next call tries again.
                    gdprReadSuccess = true;
                }
                catch (Exception e) {
                    Analytics.logException(e);
                }

            }
            // Consent is applied only when gdprApplies is exactly 1; otherwise the SDK keeps the
            // cleared GDPR state from the start of this method.
            if (gdprApplies == 1) {
                InneractiveAdManager.setGdprConsent(currentGdprConsent);
                // An empty or invalid stored string is skipped, so the SDK gets only the boolean
                // consent.
                if (MediationUtil.isStringValid(consentString)) {
                    InneractiveAdManager.setGdprConsentString(consentString);
                }
            }

            // This is a three-way choice. true gives "1YY-", false gives "1YN-", and null (status
            // unknown) gives "1---".
            Boolean currentDoNotSellStatus = CustomAdapterController.getInstance().getDoNotSellStatus();
            if (currentDoNotSellStatus != null) {
                if (currentDoNotSellStatus) {
                    InneractiveAdManager.setUSPrivacyString("1YY-");
                } else {
                    InneractiveAdManager.setUSPrivacyString("1YN-");
                }
            } else {
                InneractiveAdManager.setUSPrivacyString("1---");
            }
        } catch (Exception e) {
            // If any step throws, the remaining steps are skipped, and the SDK may keep only the
            // cleared state.
            new StringBuilder().append("mediation log: max: customAdapter: external fyber: failed to create consent JSON object: ").append(e);
        }
    }

    /**
     * Returns false without requesting anything when the listener is cleared, the SDK is not
     * initialized, the placement id is missing or empty, or there is no activity. A true result
     * means a request was issued, and the outcome arrives later through the request listener.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo) {

        if (bannerAdListener == null) return false;

        if (!InneractiveAdManager.wasInitialized()) return false;

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external banner: Fyber: loading banner ad for placement: ").append(placementInfo.getPlacementId());

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) return false;

        // Privacy is applied before the spot is created and requested, so the request uses the
        // consent in effect at load time.
        updateUserPrivacySettings();

        // The events listener is set on the controller before it is added to the spot, so events
        // from the bound view go straight to bannerAdListener.
        InneractiveAdViewUnitController inneractiveAdViewUnitController = new InneractiveAdViewUnitController();
        inneractiveAdViewUnitController.setEventsListener(getBannerViewListener());

        // A new container is made for each load and replaces the previous reference.
        loadedBannerAdView = new RelativeLayout(activity);

        bannerAd = InneractiveAdSpotManager.get().createSpot();

        bannerAd.addUnitController(inneractiveAdViewUnitController);

        // The request listener closes over inneractiveAdViewUnitController, so a later success
        // binds this load's controller into the current container.
        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                try {
                    if (bannerAdListener == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: banner: Fyber: banner onAdLoaded: bannerAdListener is null, not proceeding: ").append(adSpot.getRequestedSpotId());
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: banner: Fyber: banner onAdLoaded: ").append(adSpot.getRequestedSpotId());
                    // The success time is recorded before the readiness check, so it is set even
                    // when no loaded callback follows.
                    setLoadSuccessTime();

                    // Loaded is reported only when the spot is ready and the container exists. A
                    // missing container reports INVALID_LOAD_STATE instead.
                    if ((bannerAd != null) && bannerAd.isReady()) {

                        if (loadedBannerAdView != null) {
                            // The view is bound before onAdViewAdLoaded, so getBannerView already
                            // returns a filled container when the listener reacts.
                            inneractiveAdViewUnitController.bindView(loadedBannerAdView);
                            bannerAdListener.onAdViewAdLoaded(adSpot.getRequestedSpotId(), requestId, getLoadRequestTime());
                        } else {
                            bannerAdListener.onAdViewAdLoadFailed(adSpot.getRequestedSpotId(), requestId, getLoadRequestTime(), MaxAdapterError.INVALID_LOAD_STATE);
                        }

                    }

                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: fyber: onInneractiveSuccessfulAdRequest: error: " + e));
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
                try {
                    if (bannerAdListener == null) return;
                    new StringBuilder().append("mediation log: max: customAdapter: external: banner: Fyber: banner onAdFailedToLoad: ").append(adSpot.getRequestedSpotId()).append(" ").append(inneractiveErrorCode);
                    // Banner failures pass the full MaxAdapterError, while the fullscreen formats
                    // pass only its message.
                    bannerAdListener.onAdViewAdLoadFailed(adSpot.getRequestedSpotId(), requestId, getLoadRequestTime(), toMaxError(inneractiveErrorCode));
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onInneractiveFailedAdRequest: error: " + e));
                }
            }
        };
        bannerAd.setRequestListener(requestListener);

        // The timestamp is taken just before requestAd, so the load duration measures only the
        // network request.
        setLoadRequestTime();
        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementInfo.getPlacementId());
        bannerAd.requestAd(adRequest);

        return true;
    }

    /**
     * Follows the same flow as the banner load but without a view. The spot gets a fullscreen unit
     * controller, and the events listener is attached later, at show time.
     */
    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo) {

        if (interstitialAdListener == null) {
            return false;
        }

        if (!InneractiveAdManager.wasInitialized()) return false;

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: loading interstitial ad for placement: ").append(placementInfo.getPlacementId());

        updateUserPrivacySettings();

        interstitialAd = InneractiveAdSpotManager.get().createSpot();

        InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();
        // The video content controller is added so the fullscreen unit can play video creatives.
        unitController.addContentController(new InneractiveFullscreenVideoContentController());
        interstitialAd.addUnitController(unitController);

        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                try {
                    if (interstitialAdListener == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: interstitial onAdLoaded: ").append(adSpot.getRequestedSpotId());
                    setLoadSuccessTime();
                    interstitialAdListener.onInterstitialAdLoaded(adSpot.getRequestedSpotId(), requestId, getLoadRequestTime());
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: fyber: onInneractiveSuccessfulAdRequest: error: " + e));
                }

            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
                try {
                    if (interstitialAdListener == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: onAdFailedToLoad: ").append(adSpot.getRequestedSpotId()).append(" ").append(inneractiveErrorCode);
                    // Only the mapped error's message string is passed to the listener.
                    interstitialAdListener.onInterstitialAdLoadFailed(adSpot.getRequestedSpotId(), requestId, getLoadRequestTime(), toMaxError(inneractiveErrorCode).getMessage());
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: fyber: onInneractiveFailedAdRequest: error: " + e));
                }

            }
        };

        interstitialAd.setRequestListener(requestListener);

        setLoadRequestTime();
        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementInfo.getPlacementId());
        interstitialAd.requestAd(adRequest);

        return true;
    }

    /**
     * Same flow as loadInterstitialAd except that it uses rewardedAd and rewardedAdListener and
     * checks the placement before the activity.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo) {
        if (rewardedAdListener == null) {
            return false;
        }

        if (!InneractiveAdManager.wasInitialized()) return false;

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external rewarded: Fyber: loading rewarded ad for placement: ").append(placementInfo.getPlacementId());

        updateUserPrivacySettings();

        rewardedAd = InneractiveAdSpotManager.get().createSpot();

        InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();
        unitController.addContentController(new InneractiveFullscreenVideoContentController());
        rewardedAd.addUnitController(unitController);

        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                try {
                    if (rewardedAdListener == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdLoaded: ").append(adSpot.getRequestedSpotId());
                    setLoadSuccessTime();
                    // loadSuccessTime is set before the callback, so the receiver can read it
                    // through getLoadSuccessTime.
                    rewardedAdListener.onRewardedAdLoaded(adSpot.getRequestedSpotId(), requestId, getLoadRequestTime());
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: fyber: onInneractiveSuccessfulAdRequest: error: " + e));
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
                try {
                    if (rewardedAdListener == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: onAdFailedToLoad: ").append(adSpot.getRequestedSpotId()).append(" ").append(inneractiveErrorCode);
                    rewardedAdListener.onRewardedAdLoadFailed(adSpot.getRequestedSpotId(), requestId, getLoadRequestTime(), toMaxError(inneractiveErrorCode).getMessage());
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: Fyber: onAdFailedToLoad: error: " + e));
                }
            }
        };
        rewardedAd.setRequestListener(requestListener);

        setLoadRequestTime();
        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementInfo.getPlacementId());
        rewardedAd.requestAd(adRequest);


        return true;
    }

    /**
     * Uses MediationUtil's millisecond clock, so both stored times share one time base.
     */
    @Override
    public void setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * adUnitId is used only for the log text; the ad shown is whatever interstitialAd holds from
     * the last load. Each failure path reports a display failure with a specific MAX error instead
     * of throwing.
     */
    @Override
    public void showInterstitialAd(String adUnitId) {
        if (interstitialAdListener == null) {
            return;
        }

        if (!InneractiveAdManager.wasInitialized()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: showing interstitial ad for placement: ").append(adUnitId);

        if ((interstitialAd != null) && interstitialAd.isReady()) {
            // The selected controller is the fullscreen controller added at load time. Attaching
            // the events listener here routes the display, click, error and dismiss events of this
            // showing to interstitialAdListener.
            InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) interstitialAd.getSelectedUnitController();
            unitController.setEventsListener(getInterstitialAdEventListener());
            unitController.show(activity);
        } else {
            new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: Fyber: interstitial ad not ready to show for placement: ").append(adUnitId);
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Works like showInterstitialAd, but also attaches the reward-grant listener so a reward
     * earned during playback is recorded for reporting at dismissal.
     */
    @Override
    public void showRewardedAd(String adUnitId) {

        if (rewardedAdListener == null) {
            return;
        }

        if (!InneractiveAdManager.wasInitialized()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external rewarded: Fyber: showing rewarded ad for placement: ").append(adUnitId);

        if ((rewardedAd != null) && rewardedAd.isReady()) {
            InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) rewardedAd.getSelectedUnitController();
            unitController.setEventsListener(getRewardedAdEventListener());
            // This must be attached before show so a grant made during playback sets
            // hasGrantedReward.
            unitController.setRewardedListener(getRewardedRewardGrantListener());
            unitController.show(activity);
        } else {
            new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: Fyber: rewarded ad not ready to show for placement: ").append(adUnitId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Destroys the spot, then clears the listener and container. Any SDK callback still in flight
     * then finds a null listener and returns without forwarding.
     */
    @Override
    public void destroyBanner() {
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            bannerAdListener = null;
            loadedBannerAdView = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * After this call a new load returns false right away, because interstitialAdListener is null
     * and nothing in this class sets it again.
     */
    @Override
    public void destroyInterstitial() {
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
            interstitialAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public void destroyRewarded() {
        try {
            if (rewardedAd != null) {
                rewardedAd.destroy();
                rewardedAd = null;
            }
            rewardedAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    /**
     * Static one-time SDK setup. It returns at once if the SDK is already initialized, if there is
     * no app id config, or if the Fyber app id is missing. Privacy settings and the mediation name
     * and version are pushed before initialize, so the SDK has them from the start.
     */
    public static void initialize(Activity activity) {
        try {
            if (InneractiveAdManager.wasInitialized()) return;
            AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null) return;
            String fyberAppId = appIdConfig.getFyberAppId();
            if (fyberAppId == null || fyberAppId.isEmpty()) {
                // Records the missing app id as a tracking counter, because no init callback will
                // follow.
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "fyber", "no_app_id", "", "", "", "", "");
                return;
            }
            updateUserPrivacySettings();
            InneractiveAdManager.setMediationName("Max");
            InneractiveAdManager.setMediationVersion(AppLovinSdk.VERSION);
            // The callback only sends tracking. Success and the three failure statuses are
            // reported, and any other status falls to default and is ignored.
            InneractiveAdManager.initialize(activity, fyberAppId, (OnFyberMarketplaceInitializedListener.FyberInitStatus status) -> {
                switch (status) {
                    case SUCCESSFULLY:
                        new StringBuilder().append("mediation log: max: customAdapter: external: Fyber: init success: ").append(InneractiveAdManager.wasInitialized());
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "fyber", "success", "", "");
                        break;

                    case FAILED:
                    case FAILED_NO_KITS_DETECTED:
                    case INVALID_APP_ID:
                        new StringBuilder().append("mediation log: max: customAdapter: external: Fyber: init fail: ").append(status);
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "fyber", "fail", "", "");
                        break;

                    default:
                        break;
                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

}
