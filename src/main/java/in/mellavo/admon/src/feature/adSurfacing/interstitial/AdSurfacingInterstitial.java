/*
 * Decides interstitial surfacing from the "admon_inter_surfacing" experiment variant and picks one
 * of two runtime strings to parse. It exposes the parsed start puzzle, puzzle bucket, frequency
 * and cooldown as JSON. AdSurfacing calls initialize first, then reads isFeatureEligible and
 * getRuntimeJsonObject.
 */
package in.mellavo.admon.src.feature.adSurfacing.interstitial;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class AdSurfacingInterstitial {
    private final AdSurfacingInterstitialRuntime adSurfacingInterstitialRuntime = new AdSurfacingInterstitialRuntime();
    private boolean featureEligibility = false;

    /**
     * Both runtime strings are fetched up front, but only one is parsed: variant 1 uses var1 and
     * variant 2 uses var2. Variant 0 or any other number returns false. Eligibility here follows
     * the parse result.
     */
    private boolean loadRuntime() {
        String mediationRuntime1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("interstitial_surfacing_var1");
        String mediationRuntime2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("interstitial_surfacing_var2");
        int variantNumber = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_inter_surfacing");
        if (variantNumber == 0) {//basecase no loading of runtime
            return false;
        }
        else if(variantNumber==1){
            return adSurfacingInterstitialRuntime.loadAdInfraInterstitialRuntime(mediationRuntime1);
        }
        else if(variantNumber==2){
            return adSurfacingInterstitialRuntime.loadAdInfraInterstitialRuntime(mediationRuntime2);
        }

        return  false;
    }

    /**
     * The bucket, frequency and cooldown are Strings that stay null if never loaded. org.json's
     * put removes a key for a null value, so those keys are then absent.
     */
    public JSONObject getRuntimeJsonObject() {
        JSONObject currentInterstitialOfferJSONObject = new JSONObject();

        try {
            currentInterstitialOfferJSONObject.put("itsp", adSurfacingInterstitialRuntime.getInterstitialStartPuzzle());
            currentInterstitialOfferJSONObject.put("itpb", adSurfacingInterstitialRuntime.getInterstitialPuzzleBucket());
            currentInterstitialOfferJSONObject.put("itf", adSurfacingInterstitialRuntime.getInterstitialFrequency());
            currentInterstitialOfferJSONObject.put("itcd", adSurfacingInterstitialRuntime.getInterstitialCooldown());
        }
        catch (Exception e) {
            Analytics.logException(e);
        }

        return currentInterstitialOfferJSONObject;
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
