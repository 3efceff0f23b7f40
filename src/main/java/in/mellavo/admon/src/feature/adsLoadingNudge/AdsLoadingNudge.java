/*
 * Decides, from an experiment variant and a colon-separated runtime string, whether the ad-loading
 * nudge applies to this user, and hands the game a JSON string of its switches. initialize reads
 * the variant, picks a runtime string, has AdsLoadingNudgeRuntime parse it, and only after a
 * successful parse runs the cohort and payer checks, which read those parsed values. Any early
 * return leaves the game callback uncalled.
 */
package in.mellavo.admon.src.feature.adsLoadingNudge;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoadingNudge {

    private final AdsLoadingNudgeRuntime _adsLoadingNudgeRuntime = new AdsLoadingNudgeRuntime();

    /**
     * If both gates pass, each of the four switches becomes true only when its runtime value is
     * exactly 1, so 0, 2 or -1 all give false.
     */
    private void checkFeatureEligibility(final int cohort, final boolean isPayer) {


        if (!MediationUtil.isUserCohortEligible(_adsLoadingNudgeRuntime.getMinCohort(), cohort))
            return;

        if(!MediationUtil.getPayerFlagEligibility(_adsLoadingNudgeRuntime.getPnpFlag(), isPayer))
            return;

        new StringBuilder().append("mediation log: max: adsLoadingNudge: checkFeatureEligibility: ").append(cohort).append(" ").append(isPayer);

        final JSONObject adsLoadingNudgeObj = new JSONObject();
        try{
            adsLoadingNudgeObj.put("itSwitch", _adsLoadingNudgeRuntime.getItSwitch() == 1);
            adsLoadingNudgeObj.put("rvSwitch", _adsLoadingNudgeRuntime.getRvSwitch() == 1);
            adsLoadingNudgeObj.put("itDelay", _adsLoadingNudgeRuntime.getItShowDelaySwitch() == 1);
            adsLoadingNudgeObj.put("rvDelay", _adsLoadingNudgeRuntime.getRvShowDelaySwitch() == 1);

        }catch (JSONException e){
            Analytics.logException(e);
        }

        // Reached even after a JSONException, in which case the string holds only the keys put
        // before the failure.
        Mediation.getInstance().gameSpecificAdmonCallback.setFeatureEligibilityForAdLoadingNudge(adsLoadingNudgeObj.toString());
    }

    public void initialize(final int cohort, final boolean isPayer) {

        final int experimentVar = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_ads_loading_nudge");

        if(experimentVar == 0)
            return;

        final String runtime1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ads_loading_nudge_var1");

        // Variant 2 uses the var2 key; any other nonzero variant, such as 1 or 3, uses the var1
        // string.
        final String runtime = (experimentVar == 2) ? Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ads_loading_nudge_var2") : runtime1;

        if(!_adsLoadingNudgeRuntime.loadRuntimes(runtime))
            return;

        checkFeatureEligibility(cohort, isPayer);

    }



}
