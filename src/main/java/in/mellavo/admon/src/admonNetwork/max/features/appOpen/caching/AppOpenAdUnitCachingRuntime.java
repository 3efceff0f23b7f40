/*
 * Parses app-open caching settings from two runtime strings, a control and a variant, and picks
 * between them by the user's experiment variant. Each string is colon-separated. Its first field
 * lists eligible variant ids joined by underscores, and the next five fields give the memory
 * threshold, the unit limit, the destroy switch, the floor switch and the floor multipliers. The
 * public fields keep their defaults until a parse assigns them.
 */
package in.mellavo.admon.src.admonNetwork.max.features.appOpen.caching;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;

public class AppOpenAdUnitCachingRuntime {

    public int minMemoryAvailable = 1000;

    public int maxAdUnitsAllowed = 3;

    public boolean destroySwitch = false;

    public boolean cpmFloorSwitch = false;

    public double cpmFloorMultiplier1 = 0.6;

    public double cpmFloorMultiplier2 = 0.6;

    /**
     * Control wins when an id appears in both lists. For example, with expId 2 and a control head
     * of "1_2", cont is returned. With a control head of "3" and a variant head of "2_4", var is
     * returned. A match in neither list gives an empty array, which the caller treats as failure.
     */
    private String[] getFinalRuntimeData(int expId, String[] cont, String[] var){

        String[] contVariants = cont[0].split("_");

        if(Arrays.asList(contVariants).contains(String.valueOf(expId))){

            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: picking from control runtime, eligible variants: ").append(Arrays.toString(contVariants)).toString();

            return cont;
        }

        String[] varVariants = var[0].split("_");

        if(Arrays.asList(varVariants).contains(String.valueOf(expId))){

            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: picking from var runtime, eligible variants: ").append(Arrays.toString(varVariants)).toString();

            return var;
        }

        return new String[]{};
    }

    public boolean loadRuntime(Mediation mediation){

        // Requires gameSpecificAdmonCallback to be non-null; AppOpenAdUnitCaching.init checks this
        // before calling.
        String cont = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_appopen_caching_cont");
        String var = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_appopen_caching_var");

        if(!MediationUtil.isStringValid(cont) || !MediationUtil.isStringValid(var)){
            return false;
        }

        int appOpenExpId = mediation.gameSpecificAdmonCallback.getExperimentVariant("admon_appopen_max");

        String[] contList = cont.split(":");
        String[] varList  = var.split(":");

        String[] data = getFinalRuntimeData(appOpenExpId, contList, varList);

        // Six fields are needed: the variant list and five settings. Any extra fields are ignored.
        if(data.length < 6){
            return false;
        }

        try{

            // Fields are assigned one at a time. A bad value partway through, such as a
            // non-numeric data[3], leaves the earlier fields updated and the later ones at their
            // previous values, and the method returns false.
            minMemoryAvailable = Integer.parseInt(data[1]);
            maxAdUnitsAllowed = Integer.parseInt(data[2]);

            // Only exactly 1 turns a switch on; 0, 2 or any other integer leaves it off.
            destroySwitch = Integer.parseInt(data[3]) == 1;

            cpmFloorSwitch = Integer.parseInt(data[4]) == 1;
            // The multipliers change only when data[5] holds exactly two underscore-separated
            // numbers; for example, "0.5_0.8" sets 0.5 and 0.8. Otherwise they keep their previous
            // values (0.6 at first), and parsing still succeeds.
            if(MediationUtil.isStringValid(data[5])){
                String[] floor = data[5].split("_");
                if(floor.length == 2) {
                    cpmFloorMultiplier1 = Double.parseDouble(floor[0]);
                    cpmFloorMultiplier2 = Double.parseDouble(floor[1]);
                }
            }

            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: minMemoryAvailable ").append(minMemoryAvailable).toString();
            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: maxAdUnitsAllowed ").append(maxAdUnitsAllowed).toString();
            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: destroySwitch ").append(destroySwitch).toString();
            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: cpmFloorSwitch ").append(cpmFloorSwitch).toString();
            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: cpmFloorMultiplier1 ").append(cpmFloorMultiplier1).toString();
            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: cpmFloorMultiplier2 ").append(cpmFloorMultiplier2).toString();

            return true;

        } catch (Exception e) {

            new StringBuilder().append("mediation log: max: feature: multiple appOpen: runtime: exception while parsing caching runtime ").append(e.getMessage()).toString();

            Analytics.logException(e);
        }

        return false;
    }

}
