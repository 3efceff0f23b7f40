/*
 * Holds the ad-loading nudge settings parsed from one colon-separated runtime string, in the order
 * the class comment lists. loadRuntimes fills the fields, and AdsLoadingNudge then reads them
 * through the getters. Until a load succeeds, the defaults apply: cohort 0, an empty payer flag
 * and every switch 1.
 */
package in.mellavo.admon.src.feature.adsLoadingNudge;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;

// min cohort; pnpFlag; itSwitch; rvSwitch; itDelaySwitch; rvDelaySwitch
public class AdsLoadingNudgeRuntime {

        private int minCohort = 0;
        private String pnpFlag = "";
        private int itSwitch = 1;
        private int rvSwitch = 1;
        private int itShowDelaySwitch = 1;
        private int rvShowDelaySwitch = 1;

        public int getItShowDelaySwitch() {
                return itShowDelaySwitch;
        }

        protected int getItSwitch() {
                return itSwitch;
        }

        protected int getMinCohort() {
                return minCohort;
        }

        protected String getPnpFlag() {
                return pnpFlag;
        }

        public int getRvShowDelaySwitch() {
                return rvShowDelaySwitch;
        }

        protected int getRvSwitch() {
                return rvSwitch;
        }


        /**
         * Returns true only when the string passes MediationUtil.isStringValid, splits into at
         * least six parts and every numeric part parses; parts after the sixth are ignored. Fields
         * are assigned one by one, so a bad third part leaves minCohort and pnpFlag already
         * updated while the later switches keep their earlier values.
         */
        protected boolean loadRuntimes(final String runtime) {

                if (!MediationUtil.isStringValid(runtime))
                        return false;

                try {

                        // Example: "3:p:1:0:1:1" gives minCohort 3, pnpFlag "p", itSwitch 1,
                        // rvSwitch 0 and both delay switches 1. Trailing empty parts are dropped
                        // by split, so "3:p:1:0:1:" yields five parts and fails the length check.
                        final String[] data = runtime.split(":");

                        if (data.length < 6)
                                return false;


                        minCohort = Integer.parseInt(data[0]);
                        pnpFlag = data[1];
                        itSwitch = Integer.parseInt(data[2]);
                        rvSwitch = Integer.parseInt(data[3]);
                        itShowDelaySwitch = Integer.parseInt(data[4]);
                        rvShowDelaySwitch = Integer.parseInt(data[5]);

                        new StringBuilder().append("mediation log: adsLoadingNudge: minCohort: ").append(minCohort);
                        new StringBuilder().append("mediation log: adsLoadingNudge: pnpFlag: ").append(pnpFlag);
                        new StringBuilder().append("mediation log: adsLoadingNudge: itSwitch: ").append(itSwitch);
                        new StringBuilder().append("mediation log: adsLoadingNudge: rvSwitch: ").append(rvSwitch);
                        new StringBuilder().append("mediation log: adsLoadingNudge: itShowDelaySwitch: ").append(itShowDelaySwitch);
                        new StringBuilder().append("mediation log: adsLoadingNudge: rvShowDelaySwitch: ").append(rvShowDelaySwitch);


                        return true;

                } catch (final Exception e) {
                        Log.e("crosswordjam2", "mediation log: adsLoadingNudge: error while parsing runtime: " + e.getMessage());
                }

                return false;
        }
}
