/*
 * Loads spinner settings for payers and non-payers from experiment runtime strings and passes them
 * to the JS side through Util.sendJSCallBack. initialize picks the var1 or var2 runtime keys from
 * the experiment variant and parses both strings with SpinnerOptsRuntime. It then decides which
 * group is eligible and sends data that depends on the current user's payer status. An empty
 * payload tells the JS side the feature is off.
 */
package in.mellavo.admon.src.feature.spinnerOpts;

import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class SpinnerOpts {

    private boolean featureEnableForPayer;
    private boolean featureEnableForNonPayer;

    private final SpinnerOptsRuntime spinnerOptsRuntimePayer;
    private final SpinnerOptsRuntime spinnerOptsRuntimeNonPayer;

    public SpinnerOpts() {
        featureEnableForPayer = false;
        featureEnableForNonPayer = false;
        spinnerOptsRuntimePayer = new SpinnerOptsRuntime();
        spinnerOptsRuntimeNonPayer = new SpinnerOptsRuntime();
    }

    /**
     * A group is eligible only if its runtime parsed fully, its switch field was "1", and every
     * per-cohort field matched the bucket count.
     */
    private boolean checkFeatureEligibility(SpinnerOptsRuntime spinnerOptsRuntime){

        if (!spinnerOptsRuntime.getIsRuntimeLoaded()) return false;

        if (!spinnerOptsRuntime.getFeatureEnableSwitch()) return false;

        return spinnerOptsRuntime.getIsBucketsLengthValid();
    }

    /**
     * An exception stops adding keys, but the partial object is still returned, so keys after the
     * failing one are missing.
     */
    private String getSpinnerOptsData(SpinnerOptsRuntime spinnerOptsRuntime){
        JSONObject spinnerOptsData = new JSONObject();

        try{
            spinnerOptsData.put("probabilityData", spinnerOptsRuntime.getProbabilitySpinRuntime());
            spinnerOptsData.put("rewardSpinData", spinnerOptsRuntime.getRewardSpin());
            spinnerOptsData.put("videoCapSpinner", spinnerOptsRuntime.getVideoCapsSpinner());
            spinnerOptsData.put("grantSpinTime", spinnerOptsRuntime.getExtraSpinTimeRuntime());
            spinnerOptsData.put("maxSpin", spinnerOptsRuntime.getMaxSpinsRuntime());
            spinnerOptsData.put("minWalletBalance", spinnerOptsRuntime.getMinWalletBalanceThreshold());
            spinnerOptsData.put("extraSpins", spinnerOptsRuntime.getExtraSpinsRuntime());
        }catch (Exception e){
            Analytics.logException(e);
        }

        return spinnerOptsData.toString();
    }

    /**
     * The payload is "payerJson_nonPayerJson", with an empty side for a group that is not enabled;
     * if only non-payers are enabled it starts with "_". Data is sent only when the user's own
     * group is enabled. Any payer value other than "1" or "0" gets an empty payload.
     */
    private void sendDataToNative(){
        String isPayer = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer();

        if((isPayer.equals("1") && featureEnableForPayer) || (isPayer.equals("0") && featureEnableForNonPayer)){
            String payerData = (featureEnableForPayer) ? getSpinnerOptsData(spinnerOptsRuntimePayer) : "";
            String nonPayerData = (featureEnableForNonPayer) ? getSpinnerOptsData(spinnerOptsRuntimeNonPayer) : "";
            String callBackData =   payerData + "_" + nonPayerData;

            // init data values passing
            Util.sendJSCallBack("mediationObj.spinnerOptsData", callBackData);

        }else{
            Util.sendJSCallBack("mediationObj.spinnerOptsData", "");
        }
    }

    private void sendFirstSessionTracking(String isPayer){
        String maxVideoCaps = (isPayer.equals("1")) ? spinnerOptsRuntimePayer.getVideoCapsSpinner() : spinnerOptsRuntimeNonPayer.getVideoCapsSpinner();
        String callBackData = maxVideoCaps;

        Util.sendJSCallBack("mediationObj.spinnerOptsFirstSessionTracking", callBackData);
    }

    /**
     * Variant 0 returns without any callback. Any other variant except 1 uses the var2 keys. Both
     * strings must be valid, otherwise an empty payload is sent and nothing is parsed.
     */
    public void initialize(){
        int spinnerOptsVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_spinner_opts");

        if(spinnerOptsVariant == 0) return;

        String runtimeVariantPayer = (spinnerOptsVariant == 1) ?
                "admon_spinner_opts_payer_var1" :
                "admon_spinner_opts_payer_var2";

        String runtimeVariantNonPayer = (spinnerOptsVariant == 1) ?
                "admon_spinner_opts_nonpayer_var1" :
                "admon_spinner_opts_nonpayer_var2";

        String runtimeStrPayer = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(runtimeVariantPayer);
        String runtimeStrNonPayer = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(runtimeVariantNonPayer);

        if(!MediationUtil.isStringValid(runtimeStrPayer) || !MediationUtil.isStringValid(runtimeStrNonPayer)){
            Util.sendJSCallBack("mediationObj.spinnerOptsData", "");
            return;
        }

        // Both runtimes are loaded before eligibility is checked, because the check reads flags
        // that loadRuntimes sets.
        spinnerOptsRuntimePayer.loadRuntimes(runtimeStrPayer);
        spinnerOptsRuntimeNonPayer.loadRuntimes(runtimeStrNonPayer);

        featureEnableForPayer = checkFeatureEligibility(spinnerOptsRuntimePayer);
        featureEnableForNonPayer = checkFeatureEligibility(spinnerOptsRuntimeNonPayer);

        sendDataToNative();

    }
}
