/*
 * Defines the contract through which the ad-mediation code reads identity, user, experiment and
 * feature-flag data from the hosting game and calls back into it. An implementor must supply the
 * abstract methods, while every default method is optional. The default getters report features as
 * off (false), text as empty, and the activity class and Adjust id as null. The default hooks do
 * nothing. A game therefore enables a feature or receives an event only by overriding the matching
 * method.
 */
package in.mellavo.admon.src.controller;

public interface GameSpecificAdmonCallback {
    /**
     * Calls into the game with a category and method name; every argument travels in one string,
     * so the caller and the game must agree on how that string is encoded.
     */
    void makeGameCall(String category, String method, String args);
    int getGameId();
    String getTrackingId();
    String getRuntimeData(String key);
    String getEnvironment();
    int getExperimentVariant(String experimentName);
    int getCalendarDayOfUser();
    String getIsPayer();
    int getLastPurchaseTime();

    /**
     * The default null means callers must handle an implementor that has no activity class to
     * give.
     */
    default Class<?> getAppActivityClass() {
        return null;
    }

    default boolean isLatUser() {
        return false;
    }

    default String getUserEmail() {
        return "";
    }

    default String getUserInstallSource() {
        return "";
    }

    default String getCountry() {
        return "";
    }

    /**
     * Like the other void defaults, this hook is a no-op, so the event is dropped unless the game
     * overrides it.
     */
    default void afterAudioAdViewFail(int impressionCount, String mediationCategory, String type, boolean isPlacementAvailableForHalfWay) {

    };

    default void afterAppOpenAdClose() {

    }

    default boolean getAdmonShowCallForBannersEnabled() {
        return false;
    }

    default boolean getFirstLaunch() {
        return false;
    }

    default void checkAndShowItAd(int itAdBlockCTAType) {};

    default boolean getIsCustomAdapterEnabled() {
        return false;
    }

    /**
     * The callback payload is passed as a single string to the game, which decides how to use it.
     */
    default void sendRevenueJSCallback(String revenueJSCallback) { }

    default void setEvtaVioGamePosition(int gamePosition) { }

    default boolean getIsLimitedAdTypesInitEnabled() { return false; }

    default void midPuzzleAdDismiss() {}

    default boolean getIsCustomAdUnitEnabled() { return false; }

    default boolean getIsRequestEnrichmentFeatureEnabled() { return false; }

    default void setItAdOnTimeDataStatusInGame(boolean shouldEnableItAtSessionStart, int itDueDayForSession) {

    }

    default boolean getIsAudioAdsCachingFeatureEnabled() {
        return false;
    }

    default boolean getIsW2eLetterRevealV2Enabled() {
        return false;
    }

    default boolean getIsAdSurfacingVideoFeatureEnabled() {
        return false;
    }

    /**
     * Unlike the other string defaults, this returns null rather than "", so callers need a null
     * check and not only an emptiness check.
     */
    default String getAdjustAdid() {
        return null;
    }

    default boolean getIsSelectiveInitFeatureEnabled() {
        return false;
    }

    default boolean getIsAdSurfacingBannerFeatureEnabled() {
        return false;
    }
    default boolean getIsBannerLoadFailRetryEnabled() {
        return false;
    }

    default boolean getIsAdSurfacingInterstitialFeatureEnabled() {
        return false;
    }

    default boolean getIsAdsSdkInitDelayEnabled() {
        return false;
    }

    default boolean getIsEligibleForAdsInitDelay() {
        return false;
    }

    default boolean getIsOfferwallSurfacingOptsEnabled() {
        return false;
    }

    default boolean getIsITCachingV3Enabled() {
        return false;
    }

    default boolean getIsAppOpenCachingEnabled() {
        return false;
    }

    default void setFeatureEligibilityForAdLoadingNudge(String featureEligibility) {

    }

    default boolean getIsAdsLoadingNudgeEnabled() {
        return false;
    }

    default boolean getIsIadsEnabled() {
        return false;
    }

    default boolean getIsForceCloseAdsEnabled() {
        return false;
    }

    default boolean getIsDtBuild() { return false; }

    default boolean getIsPostBidAdsEnabled() {
        return false;
    }

    default boolean getIsAdsSoundFeatureEnabled() {
        return false;
    }

    default boolean getIsSpinnerOptsEnabled() {
        return false;
    }

    default boolean getIsItAdOnTimeFeatureEnabled() {
        return false;
    };

    /**
     * Key and id getters default to "", so an implementor that does not override them hands the ad
     * code empty values.
     */
    default String getEvtaVioApiKey() {
        return "";
    };

    default String getOdeeoAppKey() {
        return "";
    }

    default String getOdeeoIconAdPlacementId() {
        return "";
    }

    default String getLastBuildUpdate() {
        return "";
    }

    default boolean getAdmonMemoryTrackingEnabled() {
        return false;
    }

    default boolean isCMPVariantUser() {
        return false;
    }

    default boolean isUserOnFlutterScreen() {
        return false;
    }

    /**
     * Default no-op; a game that needs to react once native initialisation finishes must override
     * it.
     */
    default void makeNativeInitDoneCall() {}
}
