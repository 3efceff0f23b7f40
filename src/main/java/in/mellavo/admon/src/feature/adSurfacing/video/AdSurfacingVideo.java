/*
 * Decides whether the ad surfacing video feature is on. initialize reads the experiment variant
 * and the matching runtime string from the game callback, and AdSurfacingVideoRuntime parses that
 * string. The feature is marked eligible only when parsing succeeds. getRuntimeJsonObject exposes
 * what was parsed, and isFeatureEligible stays false until initialize has run with a runtime that
 * parses.
 */
package in.mellavo.admon.src.feature.adSurfacing.video;

import in.mellavo.admon.src.controller.Mediation;

import org.json.JSONObject;

public class AdSurfacingVideo {
    private final AdSurfacingVideoRuntime adSurfacingVideoRuntime = new AdSurfacingVideoRuntime();
    private boolean featureEligibility = false;

    /**
     * Variant 1 reads var1 and variant 2 reads var2. Variant 0 and any other variant leave the
     * feature ineligible.
     */
    private boolean loadRuntime() {
        // Both runtime strings are read before the variant is checked, but only the one matching
        // the variant is parsed.
        String mediationRuntime1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("w2e_surfacing_var1");
        String mediationRuntime2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("w2e_surfacing_var2");
        int variantNumber = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_w2e_surfacing");
        if (variantNumber == 0) {//basecase no loading of runtime
            return false;
        }
        else if(variantNumber==1){
            return adSurfacingVideoRuntime.loadAdInfraVideoRuntime(mediationRuntime1);
        }
        else if(variantNumber==2){
            return adSurfacingVideoRuntime.loadAdInfraVideoRuntime(mediationRuntime2);
        }

        return false;
    }

    /**
     * The values the runtime parsed, keyed by the game's runtime keys.
     */
    public JSONObject getRuntimeJsonObject() {
        return adSurfacingVideoRuntime.getRuntimeJSONObject();
    }

    /**
     * Eligible only when the chosen variant's runtime parsed; a rejected runtime keeps the feature
     * off.
     */
    public void initialize() {

        boolean validData = loadRuntime();
        if (!validData) {
            return;
        }

        // Eligibility is only ever set to true, so calling initialize again after a success cannot
        // turn the feature off.
        featureEligibility = true;
    }

    public boolean isFeatureEligible() {
        return featureEligibility;
    }
}
