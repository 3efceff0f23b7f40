/*
 * Picks and shows app-open ads for a Mediation instance, using the multiplier and switch state
 * kept in its MediationAoController base. Eligible names come from MaxAds' app-open list, plus
 * INTERSTITIAL_PB when post-bid interstitials are enabled and the compare switch is on. They are
 * then sorted by CPM, highest first, and handed to DecisionMaker. setFlagsForAppOpenAds must run
 * first, because until it marks the app-open experiment eligible, getEligibleAdUnitNames returns
 * "". The availability and show checks both return false while mediation init is still pending.
 */
package in.mellavo.admon.src.controller;

import androidx.annotation.NonNull;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.Arrays;
import java.util.Locale;

public class MediationAoHandler extends MediationAoController {
    private final Mediation mediation;
    private final DecisionMaker decisionMaker;

    public MediationAoHandler(Mediation m) {
        mediation = m;
        decisionMaker = DecisionMaker.getInstance();
    }

    /**
     * While init is pending this reports false; otherwise DecisionMaker checks the colon-separated
     * eligible names.
     */
    protected boolean isAnyAdAvailable(boolean isInitIdle) {
        if (mediation.getMediationInitPending()) {
            return false;
        }
        String eligibleAdUnitNames = getEligibleAdUnitNames();
        return decisionMaker.isAnyAdUnitAvailable(eligibleAdUnitNames, 4);
    }

    /**
     * The compare switch takes precedence: when it is "1", the backfill flag is never set. The
     * multiplier is parsed only in that case, and a non-numeric value throws before eligibility is
     * set.
     */
    protected boolean setFlagsForAppOpenAds(@NonNull String isItCompareSwitch, String isITBackfillSwitchEnabled, String multiplier) {
        if (isItCompareSwitch.equals("1")) {
            this.setItCompareSwitchForAppOpen(true);
            this.setItAsAppOpenMultiplierValue(Double.parseDouble(multiplier));
        } else if (isITBackfillSwitchEnabled.equals("1")) {
            this.setIsAppOpenBackfillSwitchEnabled(true);
        }
        // Eligibility is set whichever switch is on, and only then are app-open ads initialised;
        // the method always returns true.
        this.setAppOpenExpEligible(true);
        decisionMaker.checkAndInitAppOpenAds();

        return true;
    }

    protected boolean showAnyAdAvailable() {
        if (mediation.getMediationInitPending()) {
            try {
                MaxAds instance = MaxAds.getInstance();
                // Records a debug show_status counter with MaxAds' readiness flags; any exception
                // here is logged and not rethrown, and the method still returns false.
                Track.trackCounter("ad_tracking_debug", "APP_OPEN", "show_status", "", "False", (instance.getAdUnitsComputed()?"True":"False") +"@"
                        +(instance.getMaxInitComplete()?"True":"False")+"@False@False@False"
                        , "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
            return false;
        }

        // If eligibility is off, the empty string splits into one empty name, which the sort
        // treats as CPM 0.
        String[] adUnitNames = getEligibleAdUnitNames().split(":");

        double multiplier = 1.0;
        if (this.getIsItCompareSwitchOnForAppOpen()) {
            multiplier = this.getItAsAppOpenMultiplierValue();
        }
        // An effectively final copy is needed so the comparator lambda can capture the multiplier.
        double finalMultiplier = multiplier;
        // Sorts highest effective CPM first; unknown names count as 0. Names containing
        // "interstitial" (any case), or exactly RV_BACKFILL, are scaled by the multiplier: an
        // interstitial at 2.0 with multiplier 1.5 becomes 3.0 and sorts ahead of an app-open unit
        // at 2.5.
        Arrays.sort(adUnitNames, (adUnit1, adUnit2) -> {
            double cpm1 = 0.0;
            double cpm2 = 0.0;

            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnit1);
            if (adUnit != null) {
                cpm1 = decisionMaker.getAdUnitForAdUnitName(adUnit1).getCpm();
            }
            adUnit = decisionMaker.getAdUnitForAdUnitName(adUnit2);
            if (adUnit != null) {
                cpm2 = decisionMaker.getAdUnitForAdUnitName(adUnit2).getCpm();
            }

            if (adUnit1.toLowerCase().contains("INTERSTITIAL".toLowerCase()) || adUnit1.equals("RV_BACKFILL")) {
                cpm1 = cpm1 * finalMultiplier;
            }
            if (adUnit2.toLowerCase().contains("INTERSTITIAL".toLowerCase()) || adUnit2.equals("RV_BACKFILL")) {
                cpm2 = cpm2 * finalMultiplier;
            }
            return Double.compare(cpm2, cpm1);

        });
        new StringBuilder().append("mediation log: MediationAoHandler: showAnyPlacementAvailableNative: final adUnitNames: ").append(Arrays.toString(adUnitNames));

        boolean result = decisionMaker.showAnyAdUnitAvailable(adUnitNames, 4);
        // Only a successful show marks the app as paused by an APP_OPEN ad.
        if (result) {
            mediation.setIsAdAppPause(true, "APP_OPEN");
        }

        return result;
    }

    /**
     * Sorts by raw CPM only, with no multiplier, unlike showAnyAdAvailable; if sorting fails, the
     * error is logged and the names come back in their current order.
     */
    public String[] getAdUnitsToSurface() {
        String allAdNetworks = getEligibleAdUnitNames();
        String[] adUnitNames = allAdNetworks.split(":");

        try {
            Arrays.sort(adUnitNames, (adUnit1, adUnit2) -> {
                double cpm1 = 0.0;
                double cpm2 = 0.0;

                AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnit1);
                if (adUnit != null) {
                    cpm1 = decisionMaker.getAdUnitForAdUnitName(adUnit1).getCpm();
                }

                adUnit = decisionMaker.getAdUnitForAdUnitName(adUnit2);
                if (adUnit != null) {
                    cpm2 = decisionMaker.getAdUnitForAdUnitName(adUnit2).getCpm();
                }

                return Double.compare(cpm2, cpm1);
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }

        new StringBuilder().append("mediation log: MediationRvHandler: showAnyPlacementAvailableNative: ").append(Arrays.toString(adUnitNames));

        return adUnitNames;
    }

    /**
     * Applies the multiplier to interstitial and RV-backfill units without checking the compare
     * switch; for example, a CPM of 2.0 with multiplier 1.2 gives 2.4. A null unit yields 0.0.
     */
    public double getAdjustedCpm(AdUnit adUnit) {
        if (adUnit == null) return 0.0;
        double cpm = adUnit.getCpm();
        double multiplier = 1.0;
        if (adUnit.isInterstitialAdUnit() || adUnit.isRvBackfillAdUnit()) {
            multiplier = getItAsAppOpenMultiplierValue();
            return cpm * multiplier;
        }
        return cpm;
    }

    /**
     * Returns the multiplier only for units flagged as shown as app-open while the compare switch
     * is on, and 1.0 in every other case.
     */
    public double getCpmComparisonMultiplier(AdUnit adUnit) {
        double multiplier = 1.0;
        if (adUnit.isInterstitialShownAsAppOpen() || adUnit.isRvBackfillShownAsAppOpen()) {
            if (getIsItCompareSwitchOnForAppOpen()) {
                multiplier = getItAsAppOpenMultiplierValue();
            }
        }
        return multiplier;
    }

    public String getEligibleAdUnitNames() {
        // Until setFlagsForAppOpenAds marks eligibility, no app-open units are offered.
        if (!getAppOpenExpEligible()) return "";

        String appOpenAdUnitList = MaxAds.getInstance().appendAppOpenCachingAdUnitNames("APP_OPEN");
        // Both the post-bid user check and the compare switch are read through the Mediation
        // singleton, so ":INTERSTITIAL_PB" is added only when both are true.
        if (Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isItEnabledForUser() && Mediation.getInstance().getMediationAoHandler().getIsItCompareSwitchOnForAppOpen()) {
            appOpenAdUnitList = appOpenAdUnitList + ":INTERSTITIAL_PB";
        }
        return appOpenAdUnitList;
    }

    public String getDefaultAppOpenAdUnitNames() {
        return MaxAds.getInstance().getDefaultAppOpenAdUnitNames();
    }

    /**
     * Each entry becomes "name:cpm", with six decimals in US locale so the separator is always a
     * dot, e.g. "X:2.400000"; unknown units get ":0". The order stays the raw-CPM order even when
     * adjusted values are printed.
     */
    public String[] getEligibleSortedAdUnitCpmArray(boolean useAdjustedValue) {
        String[] adUnitNames = getAdUnitsToSurface();
        for (int i = 0; i<adUnitNames.length; i++) {
            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitNames[i]);
            if (adUnit == null) {
                adUnitNames[i] = adUnitNames[i] + ":" + 0;
            } else if (useAdjustedValue) {
                adUnitNames[i] = adUnitNames[i] + ":" + String.format(Locale.US, "%.6f", getAdjustedCpm(adUnit));
            } else {
                adUnitNames[i] = adUnitNames[i] + ":" + String.format(Locale.US,  "%.6f", adUnit.getCpm());
            }
        }
        return adUnitNames;
    }
}
