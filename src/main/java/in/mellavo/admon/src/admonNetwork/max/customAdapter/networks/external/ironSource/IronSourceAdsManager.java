/*
 * Connects the ironSource demand-only SDK to the custom MAX adapter interface for banner,
 * interstitial and rewarded ads. initialize() must run first, because it sets a shared static flag
 * that every load and show method checks. Each load does the same steps in order: refresh privacy
 * settings, build a fresh static SDK listener bound to the loading instance, stamp the request
 * time, then start the SDK load. SDK callbacks record the success time and pass events, with this
 * instance's requestId and timestamps, to shared listener singletons, converting SDK errors
 * through toMaxError. Show methods check SDK readiness by placement and report failures to those
 * same singletons.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;
import com.unity3d.ironsourceads.IronSourceAds;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceAdsManager implements NetworkInterface {
    /**
     * Set once an app ID is found, before the init result arrives, and cleared only if init fails, so
     * initialize() does nothing on later calls and loads are gated on it rather than on
     * onInitSuccess.
     */
    private static final AtomicBoolean isIronSourceInitialized = new AtomicBoolean(/* initialValue */ false);
    /**
     * Rebuilt for the loading instance on each load; see getInterstitialListener().
     */
    @Nullable
    static ISDemandOnlyInterstitialListener ironSourceInterstitialListener = null;

    /**
     * Static like the interstitial listener: the load method nulls it and rebuilds it, so its
     * callbacks report the requestId and timestamps of the instance that loaded last.
     */
    @Nullable
    static ISDemandOnlyRewardedVideoListener ironSourceRewardedListener = null;

    /**
     * Unlike the other two SDK listeners, this one is attached to each banner layout rather than
     * set globally on the SDK, but it is still cached statically and rebuilt per load.
     */
    @Nullable
    static ISDemandOnlyBannerListener ironsourceBannerListener = null;

    /**
     * Downstream listener singletons, shared by all instances and written by every constructor.
     * The SDK callbacks read them through the static getters at the bottom and drop the event when
     * the value is null.
     */
    @Nullable
    private static volatile PSCustomAdapterBannerAdListener bannerAdListener;

    @Nullable
    private static volatile PSCustomAdapterInterstitialAdListener interstitialAdListener;

    @Nullable
    private static volatile PSCustomAdapterRewardedAdListener rewardedAdListener;

    /**
     * Layout created by the latest banner load on this instance; destroyBanner uses its placement
     * name to tear it down.
     */
    @Nullable
    ISDemandOnlyBannerLayout bannerLayout;

    /**
     * Set to bannerLayout only when the SDK reports a banner loaded, so getBannerView returns null
     * before that and after destroyBanner.
     */
    @Nullable
    View loadedBannerAdView = null;

    /**
     * Final and null, so getExtraInfo always returns null.
     */
    private final Bundle extraInfo = null;
    /**
     * Millisecond timestamps from MediationUtil; the request time is stamped just before each SDK
     * load call and sent with every load result, success or failure.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;
    /**
     * Raised only by incrementNotShownCount and never reset in this code, so it counts across
     * every load this instance makes.
     */
    private int notShowCount = 0;

    /**
     * Sent with every load success and failure so the receiver can match an SDK callback to the
     * request that started it.
     */
    final int requestId;


    public IronSourceAdsManager(int requestId) {
        // These are static fields, so creating any instance resets the shared listeners for every
        // existing instance too.
        this.bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
        this.interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
        this.rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();
        this.requestId = requestId;
    }

    // The listener is built for the instance that is loading and replaces the previous one.
    private ISDemandOnlyInterstitialListener getInterstitialListener() {
        // A cached listener is returned as is and keeps the instance that built it;
        // loadInterstitialAd nulls the field first so a new one is built for the loading instance.
        if (ironSourceInterstitialListener != null) {
            return ironSourceInterstitialListener;
        }

        // The anonymous class captures this instance, so requestId, getLoadRequestTime() and
        // setLoadSuccessTime() in its callbacks refer to the loader that built it.
        ironSourceInterstitialListener = new ISDemandOnlyInterstitialListener() {

            @Override
            public void onInterstitialAdClicked(String s) {
                try {
                    // Events are dropped silently when no downstream listener is registered; each
                    // callback repeats this guard.
                    if (getInterstitialAdListener() == null) {
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdClicked: ").append(s);
                    getInterstitialAdListener().onInterstitialAdClicked();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onInterstitialAdClosed(String s) {
                try {
                    if (getInterstitialAdListener() == null) {
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdClosed: ").append(s);
                    getInterstitialAdListener().onInterstitialAdHidden();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(String s, IronSourceError ironSourceError) {
                try {
                    if (getInterstitialAdListener() == null) {
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdLoadFailed: ").append(s).append(" ").append(ironSourceError);
                    // The load failure is passed on as a plain message string taken from the
                    // converted MaxAdapterError, not as the error object the banner path uses.
                    getInterstitialAdListener().onInterstitialAdLoadFailed(s, requestId, getLoadRequestTime(), toMaxError(ironSourceError).getMessage());
                } catch (Exception e) {
                    // Wrapping keeps the callback name in the logged message, so this failure can
                    // be told apart from others in the analytics log.
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external interstitial: IronSource: onInterstitialAdLoadFailed: error: " + e));
                }
            }

            @Override
            public void onInterstitialAdOpened(String s) {
                try {
                    if (getInterstitialAdListener() == null) {
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdOpened: ").append(s);
                    // The SDK gives only an instance ID on open, so no ad info is passed on.
                    getInterstitialAdListener().onInterstitialAdDisplayed(null);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onInterstitialAdReady(String s) {
                try {
                    if (getInterstitialAdListener() == null) {
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdReady: ").append(s);
                    // Success time is stamped before forwarding, so a listener reading
                    // getLoadSuccessTime() during onInterstitialAdLoaded sees the new value.
                    setLoadSuccessTime();
                    getInterstitialAdListener().onInterstitialAdLoaded(s, requestId, getLoadRequestTime());
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external interstitial: IronSource: onInterstitialAdReady: error: " + e));
                }
            }

            @Override
            public void onInterstitialAdShowFailed(String s, IronSourceError ironSourceError) {
                try {
                    if (getInterstitialAdListener() == null) {
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdShowFailed: ").append(s).append(" ").append(ironSourceError);
                    // Show failures keep the full MaxAdapterError, including the SDK's own code
                    // and message from toMaxError.
                    MaxAdapterError adapterError = toMaxError(ironSourceError);
                    getInterstitialAdListener().onInterstitialAdDisplayFailed(adapterError);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        };

        return ironSourceInterstitialListener;
    }

    /**
     * Same lazy pattern as getInterstitialListener(); the rewarded listener is rebuilt for the
     * loading instance on each load.
     */
    private ISDemandOnlyRewardedVideoListener getRewardedListener() {
        if (ironSourceRewardedListener != null) {
            return ironSourceRewardedListener;
        }
        ironSourceRewardedListener = new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdClicked(String s) {
                try {
                    // Same null guard and event forwarding as the interstitial listener, with the
                    // rewarded singleton as the target.
                    if (getRewardedAdListener() == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdClicked: ").append(s);
                    getRewardedAdListener().onRewardedAdClicked();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(String s) {
                try {
                    if (getRewardedAdListener() == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: ironSource: onRewardedVideoAdClosed: ").append(s);
                    getRewardedAdListener().onRewardedAdHidden();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String s, IronSourceError ironSourceError) {
                try {
                    if (getRewardedAdListener() == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadFailed: ").append(s).append(" ").append(ironSourceError);
                    // As with interstitials, the load failure reaches the listener as a message
                    // string with this instance's requestId and request time.
                    getRewardedAdListener().onRewardedAdLoadFailed(s, requestId, getLoadRequestTime(), toMaxError(ironSourceError).getMessage());
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadFailed: error: " + e));
                }
            }

            @Override
            public void onRewardedVideoAdLoadSuccess(String s) {
                try {
                    if (getRewardedAdListener() == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadSuccess: ").append(s);
                    // Stamped first so the success time is current when the downstream loaded
                    // event runs.
                    setLoadSuccessTime();
                    getRewardedAdListener().onRewardedAdLoaded(s, requestId, getLoadRequestTime());
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadSuccess: error: " + e));
                }
            }

            @Override
            public void onRewardedVideoAdOpened(String s) {
                try {
                    if (getRewardedAdListener() == null) {
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdOpened: ").append(s);
                    // No ad info is available from the SDK callback, so null is passed.
                    getRewardedAdListener().onRewardedAdDisplayed(null);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(String s) {
                try {
                    if (getRewardedAdListener() == null) {
                        return;
                    }
                    // The SDK callback carries only the instance ID, so the reward event carries
                    // no amount or type.
                    getRewardedAdListener().onUserRewarded();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError) {
                try {
                    if (getRewardedAdListener() == null) {
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdShowFailed: ").append(s).append(" ").append(ironSourceError);
                    MaxAdapterError maxError = toMaxError(ironSourceError);
                    getRewardedAdListener().onRewardedAdDisplayFailed(maxError);
                } catch (Exception e) {
                    Analytics.logException(e);
                }

            }
        };

        return ironSourceRewardedListener;
    }

    // Maps ironSource error codes to MAX adapter errors, keeping the original code and message.
    private MaxAdapterError toMaxError(final IronSourceError ironSourceError) {
        // Starts as UNSPECIFIED, so any code not listed below keeps that category.
        MaxErrorImpl result = MaxAdapterError.UNSPECIFIED;
        int code = ironSourceError.getErrorCode();
        // Several SDK codes share one MAX category. For example code 509 lands in the NO_FILL
        // group, and an unlisted code such as 9999 falls through to default and stays UNSPECIFIED.
        switch (code) {
            case 2:
            case 501:
            case 1063:
                result = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case 505:
            case 506:
                result = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case 508:
            case 600:
            case 700:
            case 1010:
                result = MaxAdapterError.NOT_INITIALIZED;
                break;
            case 509:
            case 606:
            case 706:
            case 1058:
            case 1158:
            case 3306:
                result = MaxAdapterError.NO_FILL;
                break;
            case 520:
                result = MaxAdapterError.NO_CONNECTION;
                break;
            case 524:
            case 525:
            case 526:
            case 530:
            case 1042:
            case 1043:
                result = MaxAdapterError.AD_FREQUENCY_CAPPED;
                break;
            case 1025:
            case 1052:
            case 1055:
                result = MaxAdapterError.TIMEOUT;
                break;
            case 1057:
                result = MaxAdapterError.AD_EXPIRED;
                break;
            default:
                break;
        }

        // Builds a new error each call. The MAX category's code and message go in the first two
        // arguments and the SDK's raw code and message in the last two, so the original details
        // reach the listener.
        return new MaxAdapterError(result.getErrorCode(), result.getErrorMessage(), code, ironSourceError.getErrorMessage());
    }

    /**
     * Rebuilt for the loading instance like the interstitial and rewarded listeners; attached to
     * each new banner layout in loadAdViewAd().
     */
    public ISDemandOnlyBannerListener getBannerListener() {
        if (ironsourceBannerListener != null) {
            return ironsourceBannerListener;
        }
        ironsourceBannerListener = new ISDemandOnlyBannerListener() {
            @Override
            public void onBannerAdClicked(String instanceId) {
                try {
                    // Banner callbacks follow the same guard as the others but record a separate
                    // message for the null-listener case.
                    if (getBannerAdListener() == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerClick: bannerAdListener is null, not proceeding: ").append(instanceId);
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerClick: ").append(instanceId);
                    getBannerAdListener().onAdViewAdClicked();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onBannerAdLoaded(String instanceId) {
                try {
                    if (getBannerAdListener() == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerLoaded: bannerAdListener is null, not proceeding: ").append(instanceId);
                        return;
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerLoaded: ").append(instanceId);
                    // Success time is stamped before the downstream loaded event, which receives
                    // this instance's requestId and request time.
                    setLoadSuccessTime();
                    getBannerAdListener().onAdViewAdLoaded(instanceId, requestId, getLoadRequestTime());
                    // The view is exposed only after a successful load, so getBannerView stays
                    // null for a banner that failed or is still loading.
                    loadedBannerAdView = bannerLayout;
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: IronSource: onBannerAdLoaded: error: " + e));
                }
            }

            @Override
            public void onBannerAdLoadFailed(String instanceId, IronSourceError error) {
                try {
                    if (getBannerAdListener() == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerFailedToLoad: bannerAdListener is null, not proceeding: ").append(instanceId);

                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerFailedToLoad: ").append(instanceId).append(" ").append(error);
                    // Unlike interstitial and rewarded, the banner failure passes the converted
                    // MaxAdapterError object itself.
                    getBannerAdListener().onAdViewAdLoadFailed(instanceId, requestId, getLoadRequestTime(), toMaxError(error));
                } catch (Exception e) {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: IronSource: onBannerFailedToLoad: error: " + e));
                }
            }

            @Override
            public void onBannerAdShown(String instanceId) {
                try {
                    if (getBannerAdListener() == null) {
                        new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerShown: bannerAdListener is null, not proceeding: ").append(instanceId);
                        return;
                    }

                    new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerShown: ").append(instanceId);
                    getBannerAdListener().onAdViewAdDisplayed();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onBannerAdLeftApplication(String instanceId) {
                // No downstream event exists for this case, so nothing is forwarded and no guard
                // is needed.
                new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: onBannerAdLeftApplication: ").append(instanceId);
            }
        };

        return ironsourceBannerListener;
    }

    @Nullable
    @Override
    public View getBannerView() {
        // Null until a banner load succeeds and again after destroyBanner.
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
        // Pre-increment on a plain int field; nothing here guards it against calls from more than
        // one thread.
        ++notShowCount;
    }

    @Override
    public boolean loadAdViewAd(@Nullable final PlacementInfo placementInfo) {
        // Each guard returns false before any SDK call, so a false result means no request was
        // made and no callback will arrive.
        if (bannerAdListener == null) {
            return false;
        }

        // The flag is set before init completes, so a load can reach the SDK while init is still
        // running.
        if (!isIronSourceInitialized.get()) {
            return false;
        }

        if (placementInfo == null) {
            return false;
        }

        String instanceId = placementInfo.getPlacementId();
        // An empty instance ID is refused the same way as null, since the SDK loads by this ID.
        if (instanceId == null || instanceId.isEmpty()) {
            return false;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external: banner: IronSource: loading banner ad for placement: ").append(instanceId);
        // The SDK needs the current Activity both to create the layout and to load the banner.
        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        updateUserPrivacySettings();
        ISBannerSize bannerSize = ISBannerSize.BANNER;
        // Tablets get the LARGE size; all other devices get the standard BANNER size.
        if (CustomAdapterController.getInstance().getIsTablet()) {
            bannerSize = ISBannerSize.LARGE;
        }
        // A new layout is created on every load and replaces the field, so destroyBanner only
        // reaches the most recent layout.
        bannerLayout = IronSource.createBannerForDemandOnly(activity, bannerSize);
        // Clearing the cache forces getBannerListener() to build a listener bound to this instance
        // instead of returning one from an earlier load.
        ironsourceBannerListener = null;
        bannerLayout.setBannerDemandOnlyListener(getBannerListener());
        // Stamped immediately before the SDK call so the request time passed in callbacks covers
        // only this load.
        setLoadRequestTime();
        IronSource.loadISDemandOnlyBanner(activity, bannerLayout, instanceId);

        // True means only that the request was sent; the result arrives later through the banner
        // listener.
        return true;
    }

    @Override
    public boolean loadInterstitialAd(@Nullable final PlacementInfo placementInfo) {
        // The same guard order as the banner path, except that the Activity is checked before the
        // placement.
        if (interstitialAdListener == null) {
            return false;
        }
        if (!isIronSourceInitialized.get()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        if (placementInfo == null) {
            return false;
        }

        String instanceId = placementInfo.getPlacementId();
        if (instanceId == null || instanceId.isEmpty()) {
            return false;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: IronSource: loading interstitial ad for placement: ").append(instanceId);
        updateUserPrivacySettings();
        // Nulling before the getter makes the SDK-wide listener point to this instance, so
        // callbacks from here on carry this instance's requestId and timestamps.
        ironSourceInterstitialListener = null;
        IronSource.setISDemandOnlyInterstitialListener(getInterstitialListener());
        // Set after the listener is installed and right before the load call, so callbacks read
        // this load's timestamp.
        setLoadRequestTime();
        IronSource.loadISDemandOnlyInterstitial(activity, instanceId);
        // True signals only that the load was sent; the outcome comes through
        // onInterstitialAdReady or onInterstitialAdLoadFailed.
        return true;
    }

    @Override
    public boolean loadRewardedAd(@Nullable final PlacementInfo placementInfo) {
        // Mirrors loadInterstitialAd: any guard failure returns false with no SDK call.
        if (rewardedAdListener == null) {
            return false;
        }
        if (!isIronSourceInitialized.get()) {
            return false;
        }

        if (placementInfo == null) {
            return false;
        }

        String instanceId = placementInfo.getPlacementId();
        if (instanceId == null || instanceId.isEmpty()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }
        new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: IronSource: loading rewarded ad for placement: ").append(instanceId);
        updateUserPrivacySettings();
        // Rebuilt for this instance before being set on the SDK, as in the interstitial path.
        ironSourceRewardedListener = null;
        IronSource.setISDemandOnlyRewardedVideoListener(getRewardedListener());
        setLoadRequestTime();
        // The outcome arrives through onRewardedVideoAdLoadSuccess or onRewardedVideoAdLoadFailed
        // on the listener installed above.
        IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId);
        return true;
    }

    @Override
    public void setLoadRequestTime() {
        // Called by each load method just before the SDK load call.
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime() {
        // Called from the SDK success callbacks on the instance that built the listener.
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void showInterstitialAd(@Nullable final String placement) {
        // Without a listener no failure can be reported, so the call returns quietly.
        if (interstitialAdListener == null) {
            return;
        }
        // Show failures are reported through the listener rather than a return value, since this
        // method returns nothing.
        if (!isIronSourceInitialized.get()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        // The SDK readiness check uses the same placement string that was loaded as the instance
        // ID; a missing ad is reported as AD_NOT_READY.
        if (!IronSource.isISDemandOnlyInterstitialReady(placement)) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external interstitial: IronSource: showing interstitial ad for placement: ").append(placement);
        // A successful show is reported later through onInterstitialAdOpened, which becomes
        // onInterstitialAdDisplayed.
        IronSource.showISDemandOnlyInterstitial(placement);
    }

    @Override
    public void showRewardedAd(@Nullable final String placement) {
        // Same checks as showInterstitialAd, reported to the rewarded singleton.
        if (rewardedAdListener == null) {
            return;
        }

        if (!isIronSourceInitialized.get()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        // For rewarded ads the SDK checks availability rather than readiness.
        if (!IronSource.isISDemandOnlyRewardedVideoAvailable(placement)) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }

        new StringBuilder().append("mediation log: max: customAdapter: external: rewarded: IronSource: showing rewarded ad for placement: ").append(placement);
        // Display, reward and close events arrive later through the rewarded SDK listener.
        IronSource.showISDemandOnlyRewardedVideo(placement);
    }

    /**
     * Runs the SDK init once unless it fails. A missing config or app ID returns before the flag is set,
     * so a later call can still initialize. Exceptions are logged, never thrown.
     */
    public static void initialize(Activity activity) {
        try {
            // Once the flag is set, later calls return here even while the first init is still in
            // progress.
            if (isIronSourceInitialized.get()) {
                return;
            }
            // Without a config, the method returns without touching the flag, so a later call can
            // try again.
            AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null) {
                return;
            }
            String appId = appIdConfig.getIronSourceAppId();
            if (appId == null || appId.isEmpty()) {
                // A missing or empty app ID is counted and init is skipped, leaving the flag
                // false.
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "fyber", "no_app_id", "", "", "", "", "");
                return;
            }

            // Consent and do-not-sell values are applied before the SDK starts, so init uses the
            // current privacy state.
            updateUserPrivacySettings();
            // Set before the async init call, so concurrent or later initialize() calls return
            // early and loads proceed without waiting for the result.
            isIronSourceInitialized.set(true);

            // All three legacy formats are requested, matching the three load paths above.
            List<IronSourceAds.AdFormat> adFormats = new ArrayList<>(Arrays.asList(IronSourceAds.AdFormat.BANNER,
                    IronSourceAds.AdFormat.INTERSTITIAL, IronSourceAds.AdFormat.REWARDED));
            InitRequest initRequest = new InitRequest.Builder(appId)
                    .withLegacyAdFormats(adFormats)
                    .build();

            // The init outcome is tracked; a failure clears the initialized flag so init can run again.
            IronSourceAds.init(activity, initRequest, new InitListener() {
                @Override
                public void onInitFailed(@NonNull IronSourceError cause) {
                    // Resetting the flag lets the next initialize() call retry init, and load
                    // calls return false until then.
                    isIronSourceInitialized.set(false);
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "ironsource", "fail", "", "");
                }

                @Override
                public void onInitSuccess() {
                    // Success only sends a tracking event; the flag is already true from before
                    // the init call.
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "ironsource", "success", "", "");
                }
            });
        } catch (Exception e) {
            // Any exception is logged and not rethrown; if it comes after the flag was set, the
            // flag stays true.
            Analytics.logException(e);
        }

    }

    @Override
    public void destroyBanner() {
        try {
            // Only the latest layout is destroyed, through the SDK, using that layout's placement
            // name.
            if (bannerLayout != null) {
                IronSource.destroyISDemandOnlyBanner(bannerLayout.getPlacementName());
            }
            // Cleared even when there was no layout, so getBannerView returns null afterwards.
            loadedBannerAdView = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    @Override
    public void destroyInterstitial() {

    }

    @Override
    public void destroyRewarded() {

    }

    private static void updateUserPrivacySettings() {
        try {
            Boolean userConsent = CustomAdapterController.getInstance().getUserConsentStatus();
            // A null consent status leaves the SDK's current consent unchanged instead of forcing
            // a value.
            if (userConsent != null) {
                IronSource.setConsent(userConsent);
            }
            Boolean doNotSellStatus = CustomAdapterController.getInstance().getDoNotSellStatus();
            if (doNotSellStatus != null) {
                // The SDK takes this as metadata with a string value, so the Boolean is written as
                // "true" or "false".
                IronSource.setMetaData("do_not_sell", doNotSellStatus ? "true" : "false");
            }
        } catch (Exception e) {
            // Failures are caught here, so a privacy error never stops the init or load that
            // called this method.
            new StringBuilder().append("mediation log: max: customAdapter: external: IronSource: failed to create consent JSON object: ").append(e);
        }
    }

    @Nullable
    static PSCustomAdapterBannerAdListener getBannerAdListener() { return bannerAdListener;  }

    @Nullable
    static PSCustomAdapterInterstitialAdListener getInterstitialAdListener() { return interstitialAdListener; }

    @Nullable
    static PSCustomAdapterRewardedAdListener getRewardedAdListener() { return rewardedAdListener; }
}
