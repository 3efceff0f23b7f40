/*
 * Parses one colon-separated runtime string into spinner settings for the user's calendar-day
 * cohort. Field 1 lists cohort bucket thresholds, and each later field holds one value per bucket.
 * getRuntimeBasedOnCohort picks the user's value from each field and marks the whole runtime
 * invalid when the counts differ. SpinnerOpts reads the load, switch and validity flags to decide
 * eligibility.
 */
package in.mellavo.admon.src.feature.spinnerOpts;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SpinnerOptsRuntime {

    private boolean featureEnableSwitch;
    private boolean runtimesLoaded;
    /**
     * Starts true and can only become false; loadRuntimes never resets it, so one mismatched field
     * invalidates the runtime.
     */
    private boolean isBucketsLengthValid;
    /**
     * Must be set before the first getRuntimeBasedOnCohort call, because every field's value count
     * is compared with it.
     */
    private int cohortBucketLength;

    private String extraSpins;
    private String maxSpinsRuntime;
    private String spinGrantIntervalRuntime;
    private String maxVideoCapsSpinner;
    private List<String> rewardSpinRuntime;
    private List<String> probabilitySpinRuntime;
    private String minWalletBalanceThreshold;

    public SpinnerOptsRuntime() {
        featureEnableSwitch = false;
        runtimesLoaded = false;
        isBucketsLengthValid = true;
        cohortBucketLength = 0;
    }

    /**
     * Scans from the last bucket backwards and returns the highest index whose threshold
     * MediationUtil.isUserCohortEligible accepts, or 0 if none does. With thresholds [0,3,7], if 0
     * and 3 are accepted but 7 is not, the result is 1.
     */
    private int getCohortBucketIndex(List<Integer> cohortBucketsRuntime){
        // calender day cohort
        int userCohort = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        int cohortBucketIndex = 0;
        for(int idx = cohortBucketsRuntime.size()-1; idx >= 0; idx--){
            if(MediationUtil.isUserCohortEligible(cohortBucketsRuntime.get(idx), userCohort)){
                cohortBucketIndex = idx;
                break;
            }
        }
        return cohortBucketIndex;
    }

    /**
     * On a count mismatch it returns "-1" and clears the validity flag; with three buckets, "5_10"
     * gives "-1". When the counts match, the index is always in range, because it is below the
     * bucket count. Trailing empty parts are dropped, so "5_10_" also counts as two.
     */
    private String getRuntimeBasedOnCohort(String inputRuntimeStr, int cohortBucketIndex, String separator){
        String[] runTime = inputRuntimeStr.split(separator);

        // Check configuration mistakes for cohort buckets length and respective runtimes length
        if(runTime.length != cohortBucketLength) {
            isBucketsLengthValid =false;
            return "-1";
        }

        return runTime[cohortBucketIndex];
    }

    public String getExtraSpinTimeRuntime() {
        // Multiplies the stored interval by 60, so "15" gives "900" and "-1" gives "-60". It
        // throws if no interval was ever loaded.
        return String.valueOf(Integer.parseInt(spinGrantIntervalRuntime) * 60);
    }

    public String getExtraSpinsRuntime() {
        return extraSpins;
    }

    public boolean getFeatureEnableSwitch() {
        return featureEnableSwitch;
    }

    public boolean getIsBucketsLengthValid() {
        return isBucketsLengthValid;
    }

    public boolean getIsRuntimeLoaded() {
        return runtimesLoaded;
    }

    public String getMaxSpinsRuntime() {
        return maxSpinsRuntime;
    }

    public String getMinWalletBalanceThreshold(){
        return minWalletBalanceThreshold;
    }

    public List<String> getProbabilitySpinRuntime() {
        return probabilitySpinRuntime;
    }

    public List<String> getRewardSpin(){
        return rewardSpinRuntime;
    }

    public String getVideoCapsSpinner() {
        return maxVideoCapsSpinner;
    }

    /**
     * Fewer than eight fields leaves everything unchanged, and the ninth field is optional. A
     * parse error is logged and runtimesLoaded stays false, but fields assigned before the error
     * keep their new values.
     */
    public void loadRuntimes(String runtimeStr){

        if(!MediationUtil.isStringValid(runtimeStr)) return;

        try{
            String[] runTime = runtimeStr.split(":");

            if (runTime.length < 8) {
                return;
            }

            //Feature enable switch
            featureEnableSwitch = runTime[0].equals("1");

            //Cohort Bucket runtime
            List<Integer> cohortBucketsRuntime
                    = Arrays.stream(runTime[1].split("_"))
                    .map(Integer::parseInt)
                    .collect(Collectors.toList());

            // The index depends only on the thresholds, so it can be computed before the bucket
            // count is stored.
            int cohortBucketIndex = getCohortBucketIndex(cohortBucketsRuntime);

            cohortBucketLength = cohortBucketsRuntime.size();

            //Max spins runtime
            String maxSpinsRuntimeStr = runTime[2];
            maxSpinsRuntime = getRuntimeBasedOnCohort(maxSpinsRuntimeStr, cohortBucketIndex, "_");

            //Extra spin time interval
            String spinGrantIntervalRuntimeStr = runTime[3];
            spinGrantIntervalRuntime = getRuntimeBasedOnCohort(spinGrantIntervalRuntimeStr, cohortBucketIndex, "_");

            //Max video caps spinner
            String videoCapsSpinnerStr = runTime[4];
            maxVideoCapsSpinner = getRuntimeBasedOnCohort(videoCapsSpinnerStr, cohortBucketIndex, "_");

            //Reward spin runtime
            String rewardSpinRuntimeStr = runTime[5];
            String rewardSpinListRuntimeStr = getRuntimeBasedOnCohort(rewardSpinRuntimeStr, cohortBucketIndex, "@");
            // List fields separate buckets with "@" and items with "_". With two buckets,
            // "1_2_3@4_5_6" at index 1 gives ["4","5","6"]. A count mismatch gives ["-1"].
            rewardSpinRuntime = Arrays.stream(rewardSpinListRuntimeStr.split("_")).collect(Collectors.toList());

            //Probability spin runtime
            String probabilitySpinRuntimeStr = runTime[6];
            String probabilitySpinListRuntimeStr = getRuntimeBasedOnCohort(probabilitySpinRuntimeStr, cohortBucketIndex, "@");
            probabilitySpinRuntime = Arrays.stream(probabilitySpinListRuntimeStr.split("_")).collect(Collectors.toList());

            // Minimum wallet balance
            String minWalletBalanceThresholdStr = runTime[7];
            minWalletBalanceThreshold = getRuntimeBasedOnCohort(minWalletBalanceThresholdStr, cohortBucketIndex, "_");

            // Extra spins
            if (runTime.length > 8) {
                String extraSpinStr = runTime[8];
                extraSpins = getRuntimeBasedOnCohort(extraSpinStr, cohortBucketIndex, "_");
            }

            // Set only after every field has parsed without an exception.
            runtimesLoaded = true;

            new StringBuilder("mediation log: Runtime: SpinnerOpts: featureEnableSwitch = ").append(featureEnableSwitch);
            new StringBuilder("mediation log: Runtime: SpinnerOpts: cohortBucketsRuntime = ").append(cohortBucketsRuntime);
            new StringBuilder("mediation log: Runtime: SpinnerOpts: maxSpinsRuntime = ").append(maxSpinsRuntime);
            new StringBuilder("mediation log: Runtime: SpinnerOpts: extraSpinTimeRuntime = ").append(spinGrantIntervalRuntime);
            new StringBuilder("mediation log: Runtime: SpinnerOpts: videoCapsSpinner = ").append(maxVideoCapsSpinner);
            new StringBuilder("mediation log: Runtime: SpinnerOpts: rewardSpin = ").append(rewardSpinRuntime);
            new StringBuilder("mediation log: Runtime: SpinnerOpts: probabilitySpin = ").append(probabilitySpinRuntime);
            new StringBuilder("mediation log: Runtime: SpinnerOpts: minWalletBalanceThreshold = ").append(minWalletBalanceThreshold);

        }catch (Exception e){
            Analytics.logException(e);
            new StringBuilder("mediation log: feature: SpinnerOpts: error while parsing runtimes e = ").append(e);
        }
    }
}
