/*
 * Package-private abstract base that only stores the app-open switches and the
 * interstitial-as-app-open multiplier. It has no logic of its own. Each value holds whatever its
 * setter last wrote, and the defaults (switches off, multiplier 1.0) apply until then.
 */
package in.mellavo.admon.src.controller;

/**
 * App-open settings for MediationAoHandler, set from Dart through setFlagsForAppOpenAds.
 */
abstract class MediationAoController {
    /**
     * All three switches read false until their setters run.
     */
    private boolean appOpenExpEligible = false;
    private boolean itCompareSwitchForAppOpen = false;
    private boolean appOpenBackfillSwitchEnabled = false;
    /**
     * 1.0 leaves interstitial and RV backfill cpms unchanged until Dart sends a multiplier.
     */
    private double itAsAppOpenMultiplierValue = 1.0;

    public boolean getAppOpenExpEligible() {
        return appOpenExpEligible;
    }

    public boolean getIsAppOpenBackfillSwitchEnabled() {
        return appOpenBackfillSwitchEnabled;
    }

    public boolean getIsItCompareSwitchOnForAppOpen() {
        return itCompareSwitchForAppOpen;
    }

    public double getItAsAppOpenMultiplierValue() {
        return itAsAppOpenMultiplierValue;
    }

    public void setAppOpenExpEligible(boolean appOpenExpEligible) {
        this.appOpenExpEligible = appOpenExpEligible;
    }

    public void setIsAppOpenBackfillSwitchEnabled(boolean appOpenBackfillSwitchEnabled) {
        this.appOpenBackfillSwitchEnabled = appOpenBackfillSwitchEnabled;
    }

    /**
     * There is no range check here, so a multiplier of 0 or below is stored as given.
     */
    public void setItAsAppOpenMultiplierValue(double itAsAppOpenMultiplierValue) {
        this.itAsAppOpenMultiplierValue = itAsAppOpenMultiplierValue;
    }

    public void setItCompareSwitchForAppOpen(boolean itCompareSwitchForAppOpen) {
        this.itCompareSwitchForAppOpen = itCompareSwitchForAppOpen;
    }
}
