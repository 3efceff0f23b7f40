/*
 * Holds three internal flow settings with defaults that loadRuntimes can overwrite from a
 * "##"-separated list of ":"-separated entries. It uses the same matching rules as the external
 * flow: the first entry whose flow id list contains flowId, or whose flow id field
 * MediationUtil.isStringValid rejects, is applied.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;

class CustomAdapterInternalFlowRuntimeData {
    private int requestTimeOut = 10;
    private int sequentialLoading = 1;
    private double trackingSamplingRate = 1.0;

    public int getRequestTimeOut() {
        return requestTimeOut;
    }

    public int getSequentialLoading() {
        return sequentialLoading;
    }

    public double getTrackingSamplingRate(){
        return trackingSamplingRate;
    }

    public void loadRuntimes(String runtimeStr, int flowId) {
        if(runtimeStr == null || runtimeStr.equals("")) {
            return;
        }

        try{
            String[] runtimeStrValues = runtimeStr.split("##");
            // A lone entry with no "##" separator is ignored, so the defaults remain.
            if(runtimeStrValues.length < 2)
                return;

            for(String runtimeValue: runtimeStrValues)
            {
                if(runtimeValue == null || runtimeValue.equals(""))
                    continue;

                try{
                    String[] values = runtimeValue.split(":");
                    // Exactly the first four fields are read, and any extra fields are ignored.
                    if(values.length < 4) // flow_ids:request_time_out:sequential_loading:tracking_sampling_rate
                        continue;

                    boolean shouldModify = true;
                    if(MediationUtil.isStringValid(values[0])) // restrict to the listed flow ids
                    {
                        List<String> loadValues = Arrays.asList(values[0].split("_"));
                        // For example, flowId 4 matches "2_4" but not "14".
                        if(!loadValues.contains("" + flowId))
                            shouldModify = false;
                    }

                    if(shouldModify)
                    {
                        // If sequential_loading fails to parse, requestTimeOut has already
                        // changed, and the loop goes on to the next entry.
                        requestTimeOut = Integer.parseInt(values[1]);
                        sequentialLoading = Integer.parseInt(values[2]);
                        trackingSamplingRate = Double.parseDouble(values[3]);
                        // The first matching entry wins, and later ones are skipped.
                        break;
                    }
                }
                catch(Exception e){
                    // A bad entry is logged and skipped, and the remaining entries are still
                    // checked.
                    Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for runtimes: " + runtimeStr + " in internal flow: " + e));
                }
            }

            String logMessage = "mediation log: max: customAdapter: internal flow loadRuntimes: requestTimeOut: " + requestTimeOut;
            logMessage = "mediation log: max: customAdapter: internal flow loadRuntimes: sequentialLoading: " + sequentialLoading;
            logMessage = "mediation log: max: customAdapter: internal flow loadRuntimes: trackingSamplingRate: " + trackingSamplingRate;
        }catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for internal flow: " + e));
        }
    }
}
