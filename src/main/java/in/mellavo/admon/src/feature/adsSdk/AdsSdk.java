/*
 * Wraps the AdmonMediation SDK singleton for the game. It starts the SDK on a dedicated
 * single-thread executor, gives it an AdmonConfig whose answers are read live from the game-side
 * Mediation singleton and its helpers, and forwards ad, app-lifecycle, purchase and puzzle events
 * to it. initialize must come first: it creates the executor and queues the setup, and
 * isInitialized turns true only at the end of that queued task. Until then most forwarding methods
 * drop their events, while initBridgeDependentFeatures queues behind setup. Because all SDK work
 * runs on one thread, calls reach the SDK in submission order.
 */
package in.mellavo.admon.src.feature.adsSdk;

import androidx.annotation.NonNull;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.AdmonConfig;
import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.AndroidData;
import in.mellavo.admon.UnifiedTracking;
import in.mellavo.admon.adSources.postbid.PostBidAds;
import in.mellavo.admon.features.historicClient.HistoricClient;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AdsSdk {

    /**
     * Assigned on the executor thread inside the setup task, so it stays null until that task
     * runs, and stays null for good if initialize is never called.
     */
    private AdmonMediation adsSdkInstance = null;
    /**
     * Becomes true only after the SDK's initialize returns without throwing; if setup throws, it
     * stays false and every event method that checks it keeps returning early.
     */
    private boolean isInitialized = false;
    /**
     * Created once in initialize; every SDK call in this class is submitted here, so the calls run
     * one at a time in the order they were queued.
     */
    private ExecutorService backgroundExecutor;

    /**
     * Builds a new anonymous config whose methods cache nothing: each SDK query reads Mediation,
     * PSUtil, DeviceInfo or the other helpers at that moment, so answers follow the game's current
     * state.
     */
    private AdmonConfig getAdmonConfig() {
        return new AdmonConfig() {

            @Override
            @NonNull
            public String getApplicationBundleId() {
                return AdsGameSpecific.getApplicationId();
            }

            @Override
            public long getAvailableMemory() {
                return DeviceInfo.getAvailableMemory(Mediation.getInstance().getMActivity());
            }

            @Override
            public int getCalenderDayForUser() {
                return Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
            }

            @Override
            public int getDeviceHeight() {
                return PSUtil.getDeviceHeight();
            }

            @Override
            public int getDeviceVolume() {
                return DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity());
            }

            @Override
            public int getDeviceWidth() {
                return PSUtil.getDeviceWidth();
            }

            @Override
            public String getEnviroment() {
                return Mediation.getInstance().gameSpecificAdmonCallback.getEnvironment();
            }

            @Override
            public int getExperimentVariant(@NonNull String acslExperimentName) {
                return Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant(acslExperimentName);
            }

            @Override
            @NonNull
            public Map<String, Boolean> getFeatureFlags() {
                // Each call builds a new map from the callback's current flags and wraps it as
                // unmodifiable, so a write attempt by the SDK throws instead of changing it.
                Map<String, Boolean> flagsMap = new HashMap<>();
                flagsMap.put("iads", Mediation.getInstance().gameSpecificAdmonCallback.getIsIadsEnabled());
                flagsMap.put("postBid", Mediation.getInstance().gameSpecificAdmonCallback.getIsPostBidAdsEnabled());
                flagsMap.put("w2elrv2", Mediation.getInstance().gameSpecificAdmonCallback.getIsW2eLetterRevealV2Enabled());
                flagsMap.put("w2elrv2", Mediation.getInstance().gameSpecificAdmonCallback.getIsW2eLetterRevealV2Enabled());
                flagsMap.put("admon_audio_ads_caching", Mediation.getInstance().gameSpecificAdmonCallback.getIsAudioAdsCachingFeatureEnabled());
                return Collections.unmodifiableMap(flagsMap);
            }

            @Override
            public int getGid() {
                return 41;
            }

            @Override
            public long getForceCloseTime() {
                return Mediation.getInstance().getFeatureController().getForceCloseAds().getForceCloseTime();
            }

            @Override
            public boolean getIsTablet() {
                return PSUtil.isTablet();
            }

            @Override
            @NonNull
            public String getRuntime(@NonNull String runtimeKey) {
                return Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(runtimeKey);
            }

            @Override
            public String getScreen() {
                return Mediation.getInstance().getScreen();
            }

            @Override
            @NonNull
            public String getUidToken() {
                return UidIntegration.getUidIntegrationObj().getUidToken("od");
            }

            @Override
            public boolean getUserConsentStatus() {
               return Mediation.getInstance().getConsentStatusFlag();
            }

            @Override
            @NonNull
            public String getUserCountry() {
                return Mediation.getInstance().gameSpecificAdmonCallback.getCountry();
            }

            @Override
            @NonNull
            public String getUserInstallSource() {
                // Falls back to "paid" when the raw string is empty, is not valid JSON, or is JSON
                // without trackerName; otherwise the trackerName value is lower-cased, so
                // {"trackerName":"Organic"} gives "organic".
                String trakerName = "paid";
                String rawInstallSourceInfo = Mediation.getInstance().gameSpecificAdmonCallback.getUserInstallSource();
                if(rawInstallSourceInfo.isEmpty()){
                    return trakerName;
                }
                try {
                    JSONObject userInstallSource = new JSONObject(rawInstallSourceInfo);
                    if(userInstallSource.has("trackerName"))
                        trakerName = userInstallSource.get("trackerName").toString().toLowerCase();
                }
                catch (Exception e) {
                    new StringBuilder().append("mediation log: getUserInstallSource: Exception: ").append(e);

                }
                return trakerName;
            }

            @Override
            @NonNull
            public String getUserSyncId() {
                return AdsGameSpecific.getUserSyncId();
            }

            @Override
            public void logException(@NonNull Exception e) {
                Analytics.logException(e);
            }

            @Override
            public void makeGameCall(@NonNull String accessHash, @NonNull String parameters, @NonNull String transId) {
                Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall(accessHash,  parameters,  transId);
            }

            @Override
            public void sendHistoricalClientDataToNative(@NonNull List<? extends List<Double>> listListDouble) {
                // Hands the SDK's nested lists of doubles back to the game-side historic-data
                // feature.
                Mediation.getInstance().getFeatureController().getHistoricDataNative().loadKmpHistoricRevData(listListDouble);
            }

            @Override
            public void setEvtaVioUiConfig(int position) {
                Mediation.getInstance().gameSpecificAdmonCallback.setEvtaVioGamePosition(position);
            }

            @Override
            public void trackCounter(@NonNull String screenName, @NonNull String module, @NonNull String target, @NonNull String extra, @NonNull String list, @NonNull String action, @NonNull String value) {
                // The game tracker takes two more fields than the SDK supplies; both are passed as
                // empty strings.
                Track.trackCounter(screenName, module, target, extra, list, action, value, "", "");
            }
        };
    }

    /**
     * These getters read the SDK's own instance, so before the background initialization they
     * answer with its parts not yet initialized.
     */
    public HistoricClient getHistoricClient() {
        return AdmonMediation.Companion.getInstance().getFeatureController().getHistoricClient();
    }

    public PostBidAds getPostBidAds() {
        return AdmonMediation.Companion.getInstance().getPosBidAds();
    }

    public UnifiedTracking getUnifiedTracking() {
        return AdmonMediation.Companion.getInstance().getFeatureController().getUnifiedTracking();
    }

    public void initBridgeDependentFeatures() {
        // This checks the executor rather than isInitialized. Because the executor is
        // single-threaded, the task still runs after the initialize task.
        if (backgroundExecutor == null) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.initBridgeDependentFeatures();
        });
    }

    /**
     * A completed setup makes this return at once. Otherwise, while adsSdkInstance is still null,
     * it creates the executor and queues one task. That task sets the current activity on
     * AndroidData, fetches the SDK singleton and initializes it with a new config and the
     * DecisionMaker singleton. It sets isInitialized last, so event methods stay inactive until
     * setup has finished.
     */
    public void initialize() {
        if (isInitialized)
            return;
        try {

            if (adsSdkInstance == null) {
                backgroundExecutor = Executors.newSingleThreadExecutor();
                backgroundExecutor.submit(() -> {
                    try {
                        AndroidData.INSTANCE.setPlatformActivity(Mediation.getInstance().getMActivity());
                        adsSdkInstance = AdmonMediation.Companion.getInstance();
                        adsSdkInstance.initialize(getAdmonConfig(), DecisionMaker.getInstance());
                        isInitialized = true;
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                });
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Like the other event methods, this drops the event until setup has finished, then queues the
     * call so it runs on the executor thread after all earlier work.
     */
    public void onAdClick(int adUnitLeft, int age, int calenderDay, String topActivity) {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onAdClick(adUnitLeft, age, calenderDay, topActivity);
        });
    }

    /**
     * Units whose mediation source is 3 are skipped. The others are reported by name to the
     * historic client from a second task queued inside the first, so the report runs after
     * anything queued while the first task was waiting.
     */
    public void onAdLoadFailed(AdUnit adUnit) {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            if (adUnit.getMediationSource() != 3) {
                backgroundExecutor.submit(() -> {
                    adsSdkInstance.getFeatureController().getHistoricClient().onAdLoadFailed(adUnit.getName());
                });
            }
        });
    }

    /**
     * Units whose mediation source is 3 are ignored entirely. The others are recorded as loaded in
     * the historic client. Unless the PS ad type is 2, 7 or 8, post-bid ads is then told that
     * another source loaded that type and asked to check whether a reload is needed, in that
     * order.
     */
    public void onAdLoaded(AdUnit adUnit) {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            if (adUnit.getMediationSource() != 3) {
                adsSdkInstance.getFeatureController().getHistoricClient().onAdLoaded(adUnit.getName());
                if (adUnit.getPsAdType() != 2 && adUnit.getPsAdType() != 7 && adUnit.getPsAdType() != 8) {
                    adsSdkInstance.getPosBidAds().adLoadedOtherSourcesCallback(adUnit.getPsAdType());
                    adsSdkInstance.getPosBidAds().checkReloadRequired();
                }
            }
        });
    }

    public void onAdRequest(String adUnitName) {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onAdRequest(adUnitName);
        });
    }

    /**
     * Pause and resume are queued like ad events, so the SDK sees them in the order they arrived
     * here relative to those events.
     */
    public void onAppPause() {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.onAppPause();
        });
    }

    public void onAppResume() {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.onAppResume();
        });
    }

    public void onImpressionReceived(String adUnitName, int mediationSourceCode, int admonAdType, int impressionLevel, Double ecpm) {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onImpressionReceived(adUnitName, mediationSourceCode, admonAdType, impressionLevel, ecpm);
        });
    }

    public void onPuzzleClear(String base, String info) {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onPuzzleClear(base, info);
        });
    }

    public void onUserPurchase(Double amount, boolean isFirstPurchase) {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().updateUserPurchase(amount, isFirstPurchase);
        });
    }

    /**
     * Goes to the iads feature rather than the historic client, unlike most event methods here.
     */
    public void updateNetworkData() {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getIads().updateNetworksData();
        });
    }

    public void updatePendingImpressionDetails() {
        if (!isInitialized)
            return;
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().checkAndUpdatePendingImpression();
        });
    }


    /**
     * Parses on the calling thread before queuing. Exactly five colon-separated parts are
     * required, and any other count returns silently. The parts are the initial-purchase flag,
     * trial flag, purchase count, last purchase time and amount, and a flag is true only when its
     * part is exactly "1". Example: "1:0:3:12345:7" gives true, false, 3, 12345 and 7 / 0.7, about
     * 10. A non-numeric count, time or amount throws NumberFormatException to the caller, since
     * nothing here catches it.
     */
    public void updateUserPurchaseInfo(String purchaseData, Boolean isOrganicUser) {
        if (!isInitialized)
            return;
        String rawPurchaseData = purchaseData;
        String[] parsedPurchaseInfo = rawPurchaseData.split(":");
        if(parsedPurchaseInfo.length != 5) {
            return;
        }
        boolean isInitialPurchaseCompleted = parsedPurchaseInfo[0].equals("1");
        boolean isTrialPurchaseCompleted = parsedPurchaseInfo[1].equals("1");
        int userPurchaseCount = Integer.parseInt(parsedPurchaseInfo[2]);
        long lastPurchaseTime = Long.parseLong(parsedPurchaseInfo[3]);
        double userPurchaseAmount = Double.parseDouble(parsedPurchaseInfo[4])/ 0.7;
        new StringBuilder().append("mediation log: purchaseData: parsedPurchaseInfo").append(isInitialPurchaseCompleted).append(" ").append(isTrialPurchaseCompleted).append(" ").append(userPurchaseCount).append(" ").append(lastPurchaseTime).append(" ").append(userPurchaseAmount);
        // Only the parsed values are captured; isOrganicUser is passed through unchanged to the
        // historic client's session-start update.
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().updateUserDataAtSessionStart(isInitialPurchaseCompleted, isTrialPurchaseCompleted, userPurchaseAmount, lastPurchaseTime, userPurchaseCount, isOrganicUser);
        });
    }
}
