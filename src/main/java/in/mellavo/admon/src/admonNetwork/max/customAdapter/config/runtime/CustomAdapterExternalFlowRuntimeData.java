/*
 * Holds the tuning values for one external flow, starting from built-in defaults, and lets
 * loadRuntimes overwrite them from a config string. The string is a "##"-separated list of
 * entries, each made of ":"-separated fields. The first entry whose flow id list contains the
 * given flowId, or whose flow id field is rejected by MediationUtil.isStringValid, is applied, and
 * the loop then stops. The getters return whatever values are current after that parse.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;

class CustomAdapterExternalFlowRuntimeData {
    private int waterfallStartTimeGap = 30;
    private int nextLineRequestGap = 5;
    private int maxLiveRequest = 2;
    private int loadedAdNotShownCount = 4;
    private int loadedAdFlushTime = 3600;
    private double trackingSamplingRate = 1.0;
    /**
     * Stays -1, together with ceilMultiplier, until an entry supplies a valid floor_ceil pair.
     */
    private double floorMultiplier = -1;
    private double ceilMultiplier = -1;
    private boolean restartOnClose = false;
    /**
     * Only set when an entry has a tenth field.
     */
    private int loadSuccessSentIncrementValue = 0;

    public double getCeilMultiplier() {
        return ceilMultiplier;
    }

    public double getFloorMultiplier() {
        return floorMultiplier;
    }

    public int getLoadSuccessIncrementValue()
    {
        return loadSuccessSentIncrementValue;
    }
    public int getLoadedAdFlushTime() {
        return loadedAdFlushTime;

    }

    public int getLoadedAdNotShownCount() {
        return loadedAdNotShownCount;
    }

    public int getMaxLiveRequest() {
        return maxLiveRequest;
    }

    public int getNextLineRequestGap() {
        return nextLineRequestGap;
    }

    public boolean getRestartOnClose() {
        return restartOnClose;
    }

    public double getTrackingSamplingRate() {
        return trackingSamplingRate;
    }

    public int getWaterfallStartTimeGap() {
        return waterfallStartTimeGap;
    }

    /**
     * Errors are reported to analytics and never thrown, so a bad string leaves the defaults or
     * the fields that were assigned before the error.
     */
    public void loadRuntimes(String runtimeStr, int flowId) {
        if(runtimeStr == null || runtimeStr.equals("")) {
            return;
        }

        try{
            String[] runtimeStrValues = runtimeStr.split("##");
            // A string without "##" gives one segment and is ignored entirely, so a single entry
            // like "5:30:5:2:4:3600:1.0" changes nothing unless "##" is added before or after it.
            if(runtimeStrValues.length < 2)
                return;

            for(String runtimeValue: runtimeStrValues)
            {
                if(runtimeValue == null || runtimeValue.equals(""))
                    continue;

                try{
                    String[] values = runtimeValue.split(":");
                    // The first seven fields are required, and fields 8 to 10 are optional.
                    if(values.length < 7) // flow_ids:waterfall_start_time_gap:next_line_req_gap:max_live_request:loaded_ad_not_shown_count:loaded_ad_flush_time:tracking_sampling_rate:floor_multi_ceil_multi:restart_on_close:ad_loaded_inc_amount
                        continue;

                    boolean shouldModify = true;
                    if(MediationUtil.isStringValid(values[0])) // restrict to the listed flow ids
                    {
                        // Matching is by exact string, so "3_17" matches flowId 17 and 3 but not
                        // 7.
                        List<String> loadValues = Arrays.asList(values[0].split("_"));
                        if(!loadValues.contains("" + flowId))
                            shouldModify = false;
                    }

                    if(shouldModify)
                    {
                        // These are assigned one by one, so if a later field fails to parse, the
                        // earlier ones keep their new values and the catch moves on to the next
                        // entry.
                        waterfallStartTimeGap = Integer.parseInt(values[1]);
                        nextLineRequestGap = Integer.parseInt(values[2]);
                        maxLiveRequest = Integer.parseInt(values[3]);
                        loadedAdNotShownCount = Integer.parseInt(values[4]);
                        loadedAdFlushTime = Integer.parseInt(values[5]);
                        trackingSamplingRate = Double.parseDouble(values[6]);

                        if(values.length > 7)
                        {
                            // For example "0.8_1.2" sets floor 0.8 and ceil 1.2, while a field
                            // without exactly one "_" keeps both previous values.
                            String [] floorCeil = values[7].split("_");
                            if(floorCeil.length == 2)
                            {
                                floorMultiplier = Double.parseDouble(floorCeil[0]);
                                ceilMultiplier = Double.parseDouble(floorCeil[1]);
                            }
                        }

                        if(values.length > 8)
                            restartOnClose = values[8].equals("1");
                        if(values.length > 9)
                            loadSuccessSentIncrementValue = Integer.parseInt(values[9]);

                        // Zero or negative gaps from config are raised to 1, and no other field is
                        // clamped.
                        if(nextLineRequestGap <= 0)
                            nextLineRequestGap = 1;

                        String logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: waterfallStartTimeGap: " + waterfallStartTimeGap;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: nextLineRequestGap: " + nextLineRequestGap;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: maxLiveRequest: " + maxLiveRequest;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: loadedAdNotShownCount: " + loadedAdNotShownCount;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: loadedAdFlushTime: " + loadedAdFlushTime;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: trackingSamplingRate: " + trackingSamplingRate;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: floorMultiplier: " + floorMultiplier;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: ceilMultiplier: " + ceilMultiplier;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: restartOnClose: " + restartOnClose;
                        logMessage = "mediation log: max: customAdapter: external flow loadRuntimes: loadSuccessSentIncrementValue: " + loadSuccessSentIncrementValue;
                        // Only the first matching entry is applied, so later entries for the same
                        // flow are ignored.
                        break;
                    }
                }
                catch(Exception e){
                    // A parse failure in one entry is logged with the full string, and the next
                    // entry is tried.
                    Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for runtimes: " + runtimeStr + " in external flow: " + e));
                }
            }
        }catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for external flow: " + e));
        }
    }
}
