/*
 * Parses a runtime string of the form "n:flow" into the two tuning values read by AdsSdkInitDelay:
 * the puzzle margin before the ads start puzzle, and the PSPN flow switch.
 */
package in.mellavo.admon.src.feature.adsSdkInitDelay;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class AdsSdkInitDelayRuntime {
    // How many puzzles before the ads start puzzle the SDK init stops being delayed
    protected int nValue = 2;
    // PSPN flow switch (1 = on)
    protected int pspnFlow = 1;

    public void loadRuntime(String runtime) {
        if (runtime == null || runtime.isEmpty()) return;

        try {
            String[] params = runtime.split(":");
            // "3:0" sets nValue 3 and pspnFlow 0, while "5" has one field and changes nothing; any
            // fields after the second are ignored.
            if (params.length < 2) return;

            if (MediationUtil.isStringValid(params[0]))
                this.nValue = Integer.parseInt(params[0]);

            if (MediationUtil.isStringValid(params[1]))
                this.pspnFlow = Integer.parseInt(params[1]);

            String temp = "mediation log: max: feature: Ads Sdk Init Delay: runtime: nValue: " + this.nValue;
            temp = "mediation log: max: feature: Ads Sdk Init Delay: runtime: pspnFlow: " + this.pspnFlow;
        } catch (Exception e) {
            // A non-numeric field is logged and parsing stops, so a valid first field may already
            // have replaced nValue.
            String temp = "mediation log: max: feature: Ads Sdk Init Delay: runtime: exception while parsing runtime " + e.getMessage();
            Analytics.logException(e);
        }
    }
}
