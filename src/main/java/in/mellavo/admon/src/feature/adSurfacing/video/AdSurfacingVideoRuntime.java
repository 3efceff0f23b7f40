/*
 * Turns a colon-separated video runtime string into a JSON map, using a per-game config that lists
 * a key for each part and says whether cohort bucketing is on. With bucketing on, the first two
 * parts are underscore-separated payer and non-payer bucket lists. Indexed by the user's calendar
 * day, these pick which underscore-separated alternative each later value uses.
 * loadAdInfraVideoRuntime drives the flow and returns the validListData flag.
 */
package in.mellavo.admon.src.feature.adSurfacing.video;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.GameSpecificRuntime;
import in.mellavo.admon.src.supplemental.GameSpecificRuntimeConfig;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class AdSurfacingVideoRuntime {

    private int cohortSizePayer;
    private int cohortIndexPayer;
    private int cohortSizeNonPayer;
    private int cohortIndexNonPayer;
    /**
     * Starts true and, once any multi-value part has a count different from its cohort size, stays
     * false; nothing in this class sets it back to true.
     */
    boolean validListData = true;
    public JSONObject runtimeMap = new JSONObject();

    public AdSurfacingVideoRuntime() {
    }

    public JSONObject getRuntimeJSONObject() {
        return this.runtimeMap;
    }

    /**
     * Keys starting with "p" use the payer cohort, others the non-payer one. With a payer index of
     * 1, "10_20_30" yields "20", and a single value such as "10" is returned as is. Once
     * validListData is false, multi-value strings fall back to their first entry.
     */
    public String getRuntimeValue(String runtimeValues, String key) {

        boolean cohortBucketed = key.startsWith("p");
        String[] values = runtimeValues.split("_");
        int cohortSize = cohortBucketed ? this.cohortSizePayer : this.cohortSizeNonPayer;
        int cohortIndex = cohortBucketed ? this.cohortIndexPayer : this.cohortIndexNonPayer;

        if (values.length > 1 && validListData) {
            validListData = cohortSize == values.length; // check if cohort size is equal to values length
            return values[cohortIndex];
        } else {
            return values[0];
        }
    }

    /**
     * A non-integer entry makes parseInt throw; when called from loadAdInfraVideoRuntime, the
     * exception is logged and turned into false.
     */
    public void initialiseCohortBuckets(String[] ccbInfo) {
        String cohortBucketStringPayer = ccbInfo[0];
        List<Integer> cohortBucketPayer = Arrays.stream(cohortBucketStringPayer.split("_")).map(Integer::parseInt).collect(Collectors.toList());

        String cohortBucketStringNonPayer = ccbInfo[1];
        List<Integer> cohortBucketNonPayer = Arrays.stream(cohortBucketStringNonPayer.split("_")).map(Integer::parseInt).collect(Collectors.toList());

        int userSegmentNumber = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        this.cohortSizePayer = cohortBucketPayer.size();
        this.cohortSizeNonPayer = cohortBucketNonPayer.size();
        this.cohortIndexPayer = MediationUtil.getCohortBucketIndex(cohortBucketPayer, userSegmentNumber);
        this.cohortIndexNonPayer = MediationUtil.getCohortBucketIndex(cohortBucketNonPayer, userSegmentNumber);
    }

    public boolean loadAdInfraVideoRuntime(String mediationRuntime) {
        try {
            if (!MediationUtil.isStringValid(mediationRuntime)) {
                return false;
            }

            String[] mediationRuntimeParts = mediationRuntime.split(":");
            String gameId = String.valueOf(Mediation.getInstance().gameSpecificAdmonCallback.getGameId());
            GameSpecificRuntimeConfig gameRuntimeConfig =  GameSpecificRuntime.getRuntimeObjectForRV(gameId);

            if (!(mediationRuntimeParts.length >= gameRuntimeConfig.runtimesToLoad.size())) {
                return false;
            }

            // With bucketing off and no earlier load, both cohort sizes stay 0, so the first
            // multi-value part sets validListData false and takes entry 0.
            if (gameRuntimeConfig.isCohortBucketEnabled) {
                initialiseCohortBuckets(new String[]{mediationRuntimeParts[0], mediationRuntimeParts[1]});
            }

            // Parts 0 and 1 are skipped even when bucketing is off, and part i maps to config key
            // i. Entries written before an exception stay in runtimeMap.
            for (int i = 2; i < gameRuntimeConfig.runtimesToLoad.size(); i++) { // the first two parts hold the cohort buckets
                String runtimeKey = gameRuntimeConfig.runtimesToLoad.get(i);
                String runtimeValue = getRuntimeValue(mediationRuntimeParts[i], runtimeKey);
                runtimeMap.put(runtimeKey, runtimeValue);
            }
        }
        catch (Exception ex) {
            Analytics.logException(ex);
            return false;
        }

        return validListData;
    }
}
