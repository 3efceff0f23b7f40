/*
 * Picks, orders, tracks and shows the ad units for the mid-puzzle interstitial slot, using
 * eligible unit names from the mediation interstitial handler and AdUnit lookups from
 * DecisionMaker. Nothing is eligible until setMidPuzzleEligible sets the eligibility flag, which
 * this class never resets. Unit names pass around as one colon-joined string. When force-close
 * forbids rewarded video, the rewarded names are removed; the rest is then split, sorted by
 * adjusted CPM if the handler asks for it, and handed to tracking or to DecisionMaker to show. The
 * show path can set rvNotShownDueToForceClose, and that path clears it again when nothing is
 * shown.
 */
package in.mellavo.admon.src.controller;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.feature.forceCloseAds.ForceCloseAds;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class MediationMidPuzzleHandler {

    /**
     * Set to true only on the show path, when the interstitial handler would lead with a rewarded
     * video unit that force-close blocks here; showAnyAdAvailable sets it back to false when no ad
     * is shown.
     */
    private boolean rvNotShownDueToForceClose;
    private boolean midPuzzleEligible;
    private final Mediation mediation;
    private final DecisionMaker decisionMaker;


    public MediationMidPuzzleHandler(Mediation mediation) {
        rvNotShownDueToForceClose = false;
        midPuzzleEligible = false;
        this.mediation = mediation;
        this.decisionMaker = DecisionMaker.getInstance();
    }

    /**
     * Splitting an empty eligible string still gives a one-element array holding "", so callers'
     * zero-length checks only catch an array that is truly empty.
     */
    private String[] getMidPuzzleAdUnitToSurface(boolean onShowCallback) {
        if (mediation.getMediationInitPending()) {
            return new String[]{""};
        }

        String[] adUnits = getEligibleAdUnitNames().split(":");
        try {
            //Sort by adjusted cpm, highest first, to show the best interstitial impression
            if (mediation.getMediationItHandler().shouldShowHighestCpmAdUnit()) {
                // The arguments are compared in reverse order to sort from high to low: with
                // adjusted CPMs 2.0 and 3.5, compare(3.5, 2.0) is positive, so the 3.5 unit comes
                // first. If the sort throws, the exception is logged and the array is returned
                // unsorted.
                Arrays.sort(adUnits, (adUnit1, adUnit2) -> {
                    AdUnit adUnitObject1 = decisionMaker.getAdUnitForAdUnitName(adUnit1);
                    double adjustedCpm1 = mediation.getMediationItHandler().getAdjustedCpm(adUnitObject1);
                    AdUnit adUnitObject2 = decisionMaker.getAdUnitForAdUnitName(adUnit2);
                    double adjustedCpm2 = mediation.getMediationItHandler().getAdjustedCpm(adUnitObject2);
                    return Double.compare(adjustedCpm2, adjustedCpm1);
                });
            }
        } catch (Exception ex) {
            new StringBuilder().append("mediation log: getMidPuzzleAdPlacementToSurface exception ").append(ex.getMessage());
            Analytics.logException(ex);

        }
        // The interstitial handler's own surfacing list is checked only for its first entry. With
        // onShowCallback true, force-close on and rewarded video not allowed, a leading VIDEO_1 or
        // VIDEO_2 sets the force-close flag.
        List<String> itAdUnitList = Arrays.asList(mediation.getMediationItHandler().getItAdUnitsToSurface(true));

        //RV is not shown here for some reason, so set the rvNotShown here
        if (onShowCallback &&
                mediation.getFeatureController().getForceCloseAds().getMidPuzzleAdForceCloseFlag() &&
                !mediation.getFeatureController().getForceCloseAds().getCanShowRvInMidPuzzleAd() &&
                !(itAdUnitList.isEmpty()) &&
                (itAdUnitList.get(0).equals("VIDEO_1") || (itAdUnitList.get(0).equals("VIDEO_2")))) {
            setRvNotShownDueToForceClose(true);
        }
        return adUnits;
    }

    /**
     * The rewarded-video check wins over the backfill check, and ordinary units get 1.0, so their
     * raw CPM is compared as is.
     */
    public double getCpmComparisonMultiplier(AdUnit adUnit) {
        if (adUnit.isRvShownAsMidPuzzleAd()) return mediation.getMediationItHandler().getRvMultiplierValue();
        else if (adUnit.isRvBackFillShownAsMidPuzzleAd())
            return mediation.getMediationItHandler().getRvbMultiplierValue();
        return 1.0;
    }

    /**
     * Returns "" while the slot is not eligible, which makes every caller see no units.
     */
    public String getEligibleAdUnitNames() {
        if (!getMidPuzzleEligible()) return "";

        String eligibleAdUnitNames = mediation.getMediationItHandler().getEligibleAdUnitNames();
        ForceCloseAds forceCloseAds = mediation.getFeatureController().getForceCloseAds();
        if (forceCloseAds.getMidPuzzleAdForceCloseFlag() && !forceCloseAds.getCanShowRvInMidPuzzleAd()) {
            // For example, "VIDEO_1:IT_1:REWARDED_PB" becomes "IT_1". List.remove drops only the
            // first match of each name.
            List<String> adUnitsListWithoutRv = Arrays.stream(eligibleAdUnitNames.split(":")).collect(Collectors.toList());
            adUnitsListWithoutRv.remove("VIDEO_1");
            adUnitsListWithoutRv.remove("VIDEO_2");
            adUnitsListWithoutRv.remove("REWARDED_PB");
            eligibleAdUnitNames = String.join(":", adUnitsListWithoutRv);
        }
        return eligibleAdUnitNames;
    }

    /**
     * Each entry becomes "name:cpm". For example, IT_1 with CPM 1.5 gives "IT_1:1.500000", and a
     * name with no AdUnit gives "name:0". Locale.US keeps '.' as the decimal mark. The flag
     * chooses between adjusted CPM and raw CPM.
     */
    public String[] getEligibleSortedAdUnitCpmArray(boolean ifNeedsHighestCpm) {
        String[] adUnits = getEligibleAdUnitNames().split(":");
        for (int i = 0; i < adUnits.length; i++) {
            AdUnit adUnit1 = decisionMaker.getAdUnitForAdUnitName(adUnits[i]);
            if (adUnit1 == null)
                adUnits[i] += ":" + 0;
            else {
                double cpm;
                if (ifNeedsHighestCpm) {
                    cpm = Mediation.getInstance().getMediationItHandler().getAdjustedCpm(adUnit1);
                } else {
                    cpm = adUnit1.getCpm();
                }
                adUnits[i] += ":" + String.format(Locale.US,"%.6f", cpm);
            }
        }
        return adUnits;
    }

    public boolean getMidPuzzleEligible() {
        return midPuzzleEligible;
    }

    /**
     * Checks the whole colon-joined eligible string in one call. Unlike the show path, it does not
     * sort and does not touch the force-close flag.
     */
    public boolean isAnyAdAvailable(boolean onShowCallback) {
        if (mediation.getMediationInitPending()) {
            return false;
        }

        String adUnitName = getEligibleAdUnitNames();
        return decisionMaker.isAnyAdUnitAvailable(adUnitName, 5);
    }

    public boolean isRvNotShownDueToForceClose() {
        return rvNotShownDueToForceClose;
    }

    public void sendMidPuzzleAdAvailableTracking(String placementName, String impsPerDau, String reqId) {
        if (mediation.getMediationInitPending()) {
            return;
        }

        String[] adUnitsList = getMidPuzzleAdUnitToSurface(false);
        if (adUnitsList.length == 0) {
            return;
        }
        String adUnitToSurface = adUnitsList[0];

        int ITImpsPerDAU;
        try {
            // A missing or non-numeric count becomes -1, which is always reported as exceeded and
            // skips the cooldown update below.
            ITImpsPerDAU = Integer.parseInt(impsPerDau);
        } catch (Exception ex) {
            new StringBuilder().append("mediation log: sendMidPuzzleAdAvailableTrackingNative - exception occurred ").append(ex.getMessage());
            ITImpsPerDAU = -1;
        }
        boolean isITImpsPerDAUExceeded = false;
        // When the impression check is off, a parsed count is never treated as exceeded.
        if (ITImpsPerDAU == -1) {
            isITImpsPerDAUExceeded = true;
        } else if (mediation.getFeatureController().getItImprovement().getIsITImpsPerDauOn() && !mediation.getFeatureController().getItImprovement().canShowITForITImpsPerDau(ITImpsPerDAU)) {
            isITImpsPerDAUExceeded = true;
        }

        TrackingHandler.getInstance().sendAdAvailableTracking("mid_interstitial", adUnitToSurface, placementName, isITImpsPerDAUExceeded, reqId);
        //Reduce number of turns as well
        if (ITImpsPerDAU != -1 && isITImpsPerDAUExceeded) {
            // Shortens the cooldown by the impressions already served. For example, a cooldown of
            // 10 turns and 3 impressions sends "7". This only runs when the count parsed and the
            // per-DAU check refused the interstitial.
            int newCoolDownNumberOfTurns = mediation.getFeatureController().getItImprovement().getItImprovementsCoolDownTime() - ITImpsPerDAU;
            mediation.getMediationItHandler().updateUserCoolDownTimeNative(String.valueOf(newCoolDownNumberOfTurns));
        }
    }

    /**
     * Reports a single game-view request against the top-ranked unit, using the same ranking as
     * the availability tracking.
     */
    void sendMidPuzzleAdGameViewRequestTracking(String gvId) {
        if (mediation.getMediationInitPending()) {
            return;
        }

        String[] adUnitsList = getMidPuzzleAdUnitToSurface(false);
        if (adUnitsList.length == 0) {
            return;
        }
        String adUnitToSurface = adUnitsList[0];
        TrackingHandler.getInstance().sendGameViewRequestTracking(adUnitToSurface, "mid_interstitial", gvId, 1);
    }

    public void setMidPuzzleEligible() {
        midPuzzleEligible = true;
    }

    public void setRvNotShownDueToForceClose(boolean isRvNotShown) {
        rvNotShownDueToForceClose = isRvNotShown;
    }

    /**
     * The only caller that passes true to getMidPuzzleAdUnitToSurface, so it alone can raise the
     * force-close flag.
     */
    protected boolean showAnyAdAvailable() {
        if (mediation.getMediationInitPending()) {
            return false;
        }

        String[] adUnitsList = getMidPuzzleAdUnitToSurface(true);
        if (adUnitsList.length == 0) {
            return false;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Builds a debug string with no separator between entries, for example
        // "IT_1@trueVIDEO_1@false".
        for (String adUnitName : adUnitsList) {
            stringBuilder.append(adUnitName);
            stringBuilder.append(decisionMaker.isAnyAdUnitAvailable(adUnitName, 5) ? "@true" : "@false");
        }
        String hc = mediation.getMediationItHandler().shouldShowHighestCpmAdUnit() ? "true" : "false";
        Track.trackCounter("debug", "interstitial", "view_request", hc, stringBuilder.toString(), "", "", "", "");

        new StringBuilder().append("mediation log: MediationItHandler: showAnyAdAvailableNative: ").append(Arrays.toString(adUnitsList));
        // call adapters show
        boolean adShown = decisionMaker.showAnyAdUnitAvailable(adUnitsList, 5);
        if (adShown) {
            // A shown ad marks the app as paused by the mid-puzzle ad.
            mediation.setIsAdAppPause(true, "MID_PUZZLE_AD");
        } else {
            // If mid puzzle ad is not shown, make sure to reset the RvNotShownDueToForceClose Flag
            setRvNotShownDueToForceClose(false);
        }
        return adShown;
    }
}
