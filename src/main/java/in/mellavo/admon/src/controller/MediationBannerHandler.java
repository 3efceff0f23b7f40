/*
 * Chooses, shows and hides banner ads for a Mediation instance. Eligible names are the keys of the
 * banner model's name-to-ad-unit map, filtered by DecisionMaker, and showing and hiding go through
 * DecisionMaker. showTrackingPending links showAnyAdAvailable and sendShowStatusTracking, so a
 * show_status event is sent even when nothing clears the flag during the show. Flutter banners are
 * toggled through FlutterViewActivity or DecisionMaker, while a separate flag records whether one
 * should be shown.
 */
package in.mellavo.admon.src.controller;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterViewActivity;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

public class MediationBannerHandler {
    private final Mediation mediation;
    private final DecisionMaker decisionMaker;
    /**
     * Set at the start of each show attempt and cleared only by sendShowStatusTracking(true).
     */
    private boolean showTrackingPending = false;
    private boolean showFlutterBanner = false;

    public MediationBannerHandler(Mediation mediation) {
        this.mediation = mediation;
        decisionMaker = DecisionMaker.getInstance();
    }

    protected boolean isAnyAdAvailable(boolean isInitIdle) {
        if (mediation.getMediationInitPending()) {
            return false;
        }

        String eligibleAdUnitNames = getEligibleAdUnitNames();
        return decisionMaker.isAnyAdUnitAvailable(eligibleAdUnitNames, 2);
    }

    protected boolean showAnyAdAvailable() {
        // The request time is stamped before eligibility is computed, even if nothing is shown.
        Mediation.getInstance().getBannerAdModel().setGameViewRequestTime();
        String eligibleAdUnitNames = getEligibleAdUnitNames();
        String[] adUnitNames = eligibleAdUnitNames.split(":");
        // If a sendShowStatusTracking(true) call clears this flag during the show, the fallback
        // below is skipped; otherwise the event is sent here with false, which leaves the flag
        // set.
        showTrackingPending = true;
        boolean result = decisionMaker.showAnyAdUnitAvailable(adUnitNames, 2);
        if (showTrackingPending) {
            sendShowStatusTracking(false);
        }
        return result;
    }

    /**
     * Sends only while a show is pending. The value is whether any banner is available, and
     * extraInfo joins four True/False readiness flags with "@", including a trailing "@". Only
     * true clears the pending flag, and errors are logged instead of thrown.
     */
    public void sendShowStatusTracking(boolean isAlreadyCalled) {
        try {
            if (showTrackingPending) {
                MaxAds maxAds = MaxAds.getInstance();

                String extraInfo = (maxAds.getAdUnitsComputed()?"True":"False") + "@"
                        + (maxAds.getMaxInitComplete()?"True":"False") + "@"
                        + (maxAds.getMaxMediationBannerHandler().isAnyBannerAvailable()?"True":"False") + "@"
                        + (maxAds.getMaxMediationBannerHandler().isAnyBannerLoadInProgress()?"True":"False") + "@";

                Track.trackCounter("ad_tracking_debug", "BANNER", "show_status", "", (maxAds.getMaxMediationBannerHandler().isAnyBannerAvailable()?"True":"False"), extraInfo, "", "", "");
            }

            if (isAlreadyCalled) {
                showTrackingPending = false;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public boolean getShouldShowFlutterBanner() {
        return showFlutterBanner;
    }

    public void setShouldShowFlutterBanner(boolean shouldShowFlutterBanner) {
        showFlutterBanner = shouldShowFlutterBanner;
    }

    /**
     * Builds "a:b:" with a trailing colon in key-set iteration order and leaves removal of invalid
     * names to DecisionMaker.
     */
    public String getEligibleAdUnitNames() {
        Set<String> keySet  = Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap().keySet();
        StringBuilder names  = new StringBuilder();
        for(String name: keySet) {
            names.append(name).append(":");
        }
        return DecisionMaker.getInstance().filterInvalidAdUnitNames(names.toString());
    }

    public String[] getEligibleSortedAdUnitCpmArray(boolean useAdjustedValue) {
        String allAdNetworks = getEligibleAdUnitNames();
        String[] adUnitNames = allAdNetworks.split(":");

        // Highest raw CPM first; names without an ad unit count as 0.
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

        // Appends ":cpm" with six decimals in US locale, or ":0" for unknown names, for example
        // "B:1.250000".
        for (int i = 0; i<adUnitNames.length; i++) {
            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitNames[i]);
            if (adUnit == null) {
                adUnitNames[i] = adUnitNames[i] + ":" + 0;
            } else {
                adUnitNames[i] = adUnitNames[i] + ":" + String.format(Locale.US, "%.6f", adUnit.getCpm());
            }
        }
        return adUnitNames;
    }

    protected boolean hideBanner() {
        // Hiding is refused while mediation init is pending, so the banner stays as it is.
        if (mediation.getMediationInitPending()) {
            return false;
        }

        return decisionMaker.hideBanner();
    }

    public void addBannerToFlutterView() {
        decisionMaker.addBannerToFlutterView(mediation.getMActivity(true));
    }

    /**
     * Only the exact lowercase string "true" shows the banner; anything else hides it, and the
     * call always reports true.
     */
    protected boolean showOrHideFlutterBanner(String show) {
        FlutterViewActivity.showOrHideBanner(show.equals("true"));
        return true;
    }

    /**
     * Unlike the string overload, this goes through DecisionMaker with the current activity rather
     * than calling FlutterViewActivity directly.
     */
    public void showOrHideFlutterBanner(boolean show) {
        decisionMaker.showOrHideFlutterBanner(mediation.getMActivity(true), show);
    }
}
