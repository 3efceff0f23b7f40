/*
 * Parses the request enrichment runtime string into a LAT flag and a map from network name to
 * eligible id keys. The format is flag:network^key_key. For example, "1:mf^id5_lr" sets latFlag to
 * true and maps mf to [id5, lr].
 */
package in.mellavo.admon.src.feature.RequestEnrichment;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestEnrichmentRuntimes {
    /**
     * latFlag and networkEIDs keep values from earlier loads, because a load only overwrites or
     * adds to them.
     */
    private boolean latFlag;
     private List<String> networkNames = new ArrayList<>();
     private List<String> enrichmentIdsForNetwork = new ArrayList<>();
     private HashMap<String, String[]> networkEIDs = new HashMap<>();

    public List<String> getEnrichmentIdsForNetwork() {
        return enrichmentIdsForNetwork;
    }

    public boolean getLatFlag(){
        return latFlag;
    }

    public HashMap<String, String[]> getNetworkEIDs(){
        return networkEIDs;
    }

    public boolean loadRequestEnrichmentRuntimes(String runtimeRequestEnrichment){
        try{
            if(!MediationUtil.isStringValid(runtimeRequestEnrichment)) {
                return false;
            };
            // Fewer than two colon-separated parts fails, as with "1". A network part without
            // exactly one caret is ignored, but the load still returns true.
            String[] params = runtimeRequestEnrichment.split(":");

            if(params.length < 2) {
                return false;
            };

            if(MediationUtil.isStringValid(params[0])){
                latFlag = params[0].equals("1");
            }
            if(MediationUtil.isStringValid(params[1])){
                String[] networkIdGroups = params[1].split("\\^");
                if(networkIdGroups.length == 2){
                    networkEIDs.put(networkIdGroups[0], networkIdGroups[1].split("_"));
                }
            }
            return true;
        }
        catch(Exception e){
            Analytics.logException(e);
        }
        return false;
    }
}
