/*
 * Keeps one external and one internal runtime data object per ad type and fills them from runtime
 * strings chosen by experiment id. It answers setting lookups by ad type tracking name. Until
 * loadRuntimes runs, and always for unknown or null names, the getters read objects that still
 * hold their constructor values. Every getter resolves its object through getExternal or
 * getInternal, where "w2e" maps to the rewarded pair tied to videoExpId.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.common.Analytics;

/**
 * Internal and external flow settings per ad type tracking name ("banner", "interstitial",
 * "w2e"). Each type reads its ECA (external) and ICA (internal) runtime: the "_var" runtime for a
 * user in an experiment variant (id other than 0), else the "_cont" one, restricted to the
 * segments listed for that experiment id. An unknown ad type gets the defaults.
 */
public class CustomAdapterRuntimes {
    private final CustomAdapterExternalFlowRuntimeData externalBanner = new CustomAdapterExternalFlowRuntimeData();
    private final CustomAdapterExternalFlowRuntimeData externalInterstitial = new CustomAdapterExternalFlowRuntimeData();
    private final CustomAdapterExternalFlowRuntimeData externalRewarded = new CustomAdapterExternalFlowRuntimeData();
    /**
     * Never passed to loadRuntimes, so it keeps what a fresh CustomAdapterExternalFlowRuntimeData
     * holds; it is the fallback for names outside the three ad types.
     */
    private final CustomAdapterExternalFlowRuntimeData externalDefault = new CustomAdapterExternalFlowRuntimeData();
    private final CustomAdapterInternalFlowRuntimeData internalBanner = new CustomAdapterInternalFlowRuntimeData();
    private final CustomAdapterInternalFlowRuntimeData internalInterstitial = new CustomAdapterInternalFlowRuntimeData();
    private final CustomAdapterInternalFlowRuntimeData internalRewarded = new CustomAdapterInternalFlowRuntimeData();
    /**
     * Same fallback role as externalDefault, for the internal flow settings.
     */
    private final CustomAdapterInternalFlowRuntimeData internalDefault = new CustomAdapterInternalFlowRuntimeData();

    /**
     * Any exception on the way to the runtime string is logged and turned into null, so one failed
     * lookup does not stop the other five in loadRuntimes. A null Mediation instance or callback
     * would end here as NullPointerException.
     */
    private static String getRuntime(String key) {
        try {
            return Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(key);
        } catch (Exception e) {
            Analytics.logException(e);
            return null;
        }
    }

    /**
     * Each ad type picks its keys by its own experiment id, so types can sit in different arms.
     * E.g. bannerExpId 0 and videoExpId 7 read RUNTIME_ADMON_ECA_BANNER_CONTROL and
     * RUNTIME_ADMON_ICA_BANNER_CONT, but RUNTIME_ADMON_ECA_W2E_VAR and
     * RUNTIME_ADMON_ICA_REWARDED_VAR. The same id is passed on with the runtime.
     */
    public void loadRuntimes(int bannerExpId, int interstitialExpId, int videoExpId) {
        externalBanner.loadRuntimes(getRuntime(bannerExpId != 0 ? MediationConstants.RUNTIME_ADMON_ECA_BANNER_VAR
                : MediationConstants.RUNTIME_ADMON_ECA_BANNER_CONTROL), bannerExpId);
        internalBanner.loadRuntimes(getRuntime(bannerExpId != 0 ? MediationConstants.RUNTIME_ADMON_ICA_BANNER_VAR
                : MediationConstants.RUNTIME_ADMON_ICA_BANNER_CONT), bannerExpId);
        externalInterstitial.loadRuntimes(getRuntime(interstitialExpId != 0 ? MediationConstants.RUNTIME_ADMON_ECA_INTER_VAR
                : MediationConstants.RUNTIME_ADMON_ECA_INTER_CONTROL), interstitialExpId);
        internalInterstitial.loadRuntimes(getRuntime(interstitialExpId != 0 ? MediationConstants.RUNTIME_ADMON_ICA_INTERSTITIAL_VAR
                : MediationConstants.RUNTIME_ADMON_ICA_INTERSTITIAL_CONT), interstitialExpId);
        externalRewarded.loadRuntimes(getRuntime(videoExpId != 0 ? MediationConstants.RUNTIME_ADMON_ECA_W2E_VAR
                : MediationConstants.RUNTIME_ADMON_ECA_W2E_CONTROL), videoExpId);
        internalRewarded.loadRuntimes(getRuntime(videoExpId != 0 ? MediationConstants.RUNTIME_ADMON_ICA_REWARDED_VAR
                : MediationConstants.RUNTIME_ADMON_ICA_REWARDED_CONT), videoExpId);
    }

    private CustomAdapterExternalFlowRuntimeData getExternal(String adTypeTrackingName) {
        // The null check is needed because a switch on a null String throws NullPointerException.
        if (adTypeTrackingName == null) return externalDefault;
        switch (adTypeTrackingName) {
            case "banner":
                return externalBanner;
            case "interstitial":
                return externalInterstitial;
            case "w2e":
                return externalRewarded;
            default:
                return externalDefault;
        }
    }

    private CustomAdapterInternalFlowRuntimeData getInternal(String adTypeTrackingName) {
        if (adTypeTrackingName == null) return internalDefault;
        switch (adTypeTrackingName) {
            case "banner":
                return internalBanner;
            case "interstitial":
                return internalInterstitial;
            case "w2e":
                return internalRewarded;
            default:
                return internalDefault;
        }
    }

    /**
     * Every getter resolves the ad type on each call and reads the same final object, so values
     * that a later loadRuntimes writes into it show up without any new reference.
     */
    public int getExternalFlowWaterfallStartTimeGap(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getWaterfallStartTimeGap();
    }

    public int getExternalFlowNextLineRequestGap(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getNextLineRequestGap();
    }

    public int getExternalFlowMaxLiveRequest(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getMaxLiveRequest();
    }

    public int getExternalFlowLoadedAdNotShownCount(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getLoadedAdNotShownCount();
    }

    public int getExternalFlowLoadedAdFlushTime(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getLoadedAdFlushTime();
    }

    public int getExternalFlowLoadSuccessIncrementValue(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getLoadSuccessIncrementValue();
    }

    public double getExternalFlowFloorMultiplier(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getFloorMultiplier();
    }

    public double getExternalFlowCeilMultiplier(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getCeilMultiplier();
    }

    public boolean getExternalFlowRestartOnCloseValue(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getRestartOnClose();
    }

    public double getExternalFlowTrackingSamplingRate(String adTypeTrackingName) {
        return getExternal(adTypeTrackingName).getTrackingSamplingRate();
    }

    /**
     * The internal flow getters read the ICA runtime data of the type, picked the same way as the
     * external ones.
     */
    public int getInternalFlowRequestTimeOut(String adTypeTrackingName) {
        return getInternal(adTypeTrackingName).getRequestTimeOut();
    }

    public int getInternalFlowSequentialLoading(String adTypeTrackingName) {
        return getInternal(adTypeTrackingName).getSequentialLoading();
    }

    public double getInternalFlowTrackingSamplingRate(String adTypeTrackingName) {
        return getInternal(adTypeTrackingName).getTrackingSamplingRate();
    }
}
