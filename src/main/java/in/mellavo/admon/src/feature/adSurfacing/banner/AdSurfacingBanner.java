/*
 * Decides whether banner surfacing is active from the "admon_banner_surfacing" experiment variant.
 * When it applies, it loads the "banner_surfacing_var1" runtime string and exposes the resulting
 * start puzzle as JSON under "bsp".
 */
package in.mellavo.admon.src.feature.adSurfacing.banner;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class AdSurfacingBanner {
    private final AdSurfacingBannerRuntime adSurfacingBannerRuntime = new AdSurfacingBannerRuntime();
    private boolean featureEligibility = false;

    /**
     * Variant 0 returns false, so the feature stays ineligible, and variant 1 parses the runtime.
     * Any other variant returns true without loading, leaving the start puzzle at its default of
     * -1. Eligibility doesn't depend on whether the parse succeeds.
     */
    private boolean loadRuntime() {
        String mediationRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("banner_surfacing_var1");
        int variantNumber = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_banner_surfacing");
        if (variantNumber == 0) {//basecase no loading of runtime
            return false;
        }
        else if(variantNumber==1){
            adSurfacingBannerRuntime.loadAdInfraBannerRuntime(mediationRuntime);
        }

        return true;
    }

    public JSONObject getRuntimeJsonObject() {
        JSONObject currentBannerOfferJSONObject = new JSONObject();

        try {
            currentBannerOfferJSONObject.put("bsp", adSurfacingBannerRuntime.getBannerStartPuzzle());
        }
        catch (Exception e) {
            Analytics.logException(e);
        }

        return currentBannerOfferJSONObject;
    }

    public void initialize() {
        boolean validData = loadRuntime();

        if (!validData) {
            return;
        }

        featureEligibility = true;
    }

    public boolean isFeatureEligible() {
        return featureEligibility;
    }
}
