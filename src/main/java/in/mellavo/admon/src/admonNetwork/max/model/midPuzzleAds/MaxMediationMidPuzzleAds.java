/*
 * Single lazily created instance that handles MAX callbacks for mid-puzzle ads. The display and
 * hide callbacks look up the AdUnit for the ad's unit id through MaxAds and return early when none
 * is found. Display marks an ad as playing, samples memory tracking and, when multiple
 * interstitials are cached, records the unit and fires view CPM tracking. Hide clears the playing
 * flag, samples close tracking, then resets, reloads and rebids the unit. The two sampling
 * counters are static and persist across calls.
 */
package in.mellavo.admon.src.admonNetwork.max.model.midPuzzleAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;

public class MaxMediationMidPuzzleAds {
    private static MaxMediationMidPuzzleAds maxMediationMidPuzzleAds;
    /**
     * -1 means no close has been tracked yet, so the first close of a known unit is tracked; after
     * that it counts closes since the last tracked one.
     */
    private static int memoryTrackingCloseCount = -1;
    private static int memoryTrackingViewCount = -1;
    private boolean isAdPlaying = false;

    private MaxMediationMidPuzzleAds(){
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MaxMediationMidPuzzleAds getMaxMediationMidPuzzleAds() {
        if(maxMediationMidPuzzleAds==null)
        {
            maxMediationMidPuzzleAds=new MaxMediationMidPuzzleAds();
        }
        return maxMediationMidPuzzleAds;
    }

    public boolean getIsPlacementPlaying() {
        return isAdPlaying;
    }

    public void onAdClicked(MaxAd ad) {
        String msg = "mediation log: max: midPuzzleAd: " + ad.getPlacement() + ": onAdClicked";
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        String msg = "mediation log: max: midPuzzleAd: " + ad.getPlacement() + ": onAdDisplayFailed";
    }

    public void onAdDisplayed(MaxAd ad) {
        String msg = "mediation log: max: midPuzzleAd: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName();
        AdUnit adUnitForAdUnitId = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        // An unknown unit id ends the callback here, leaving isAdPlaying and both counters
        // unchanged.
        if(adUnitForAdUnitId == null){
            return;
        }
        isAdPlaying = true;

        if (Mediation.getInstance().getMemoryTrackingViewSwitch()) {
            // Tracks on the first show, then once every rate+1 shows: with rate 3, show 1 tracks
            // and leaves the count at 1, shows 2 to 4 raise it to 4, and show 5 sees 4 > 3 and
            // tracks again.
            if (memoryTrackingViewCount == -1 || memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
                MaxAds.getInstance().trackMemoryForUser(adUnitForAdUnitId, "show");
                memoryTrackingViewCount = 0;
            }
        }
        // Counted even while the switch is off, so turning it on later tracks at the first show
        // whose count already exceeds the rate.
        memoryTrackingViewCount++;

        if (MaxAds.getInstance().getMaxMediationInterstitialHandler().isCachingMultipleInterstitialsOn()) {
            // Only interstitial or RV-backfill units are cast to AdUnitIt and stored by name; the
            // CPM view tracking below fires for any unit while caching is on.
            if (adUnitForAdUnitId.isInterstitialAdUnit() || adUnitForAdUnitId.isRvBackfillAdUnit()) {
                Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitForAdUnitId.getName(), (AdUnitIt) adUnitForAdUnitId);
            }
            MaxAds.getInstance().fireItViewCpmTracking(ad);
        }
    }

    public void onAdHidden(MaxAd ad) {
        String msg = "mediation log: max: midPuzzleAd: " + ad.getPlacement() + ": onAdHidden";
        AdUnit adUnitForAdUnitId = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnitForAdUnitId == null){
            return;
        }

        isAdPlaying = false;
        // Uses the same rate-plus-one sampling as views, but is not gated by the view switch.
        if (memoryTrackingCloseCount == -1 || memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnitForAdUnitId, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount++;

        // After the close, the unit's current-use marking is cleared before the interstitial
        // handler reloads it and new bids are requested under its name.
        adUnitForAdUnitId.resetCurrentlyUsedAs();
        MaxAds.getInstance().getMaxMediationInterstitialHandler().reloadAdUnits(adUnitForAdUnitId);
        MaxAds.getInstance().getBids(adUnitForAdUnitId.getName());
    }
}
