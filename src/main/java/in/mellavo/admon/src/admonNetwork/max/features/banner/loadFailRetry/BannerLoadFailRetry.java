/*
 * Enables banner load-fail retry when three things hold: the game flag is on, the runtime string
 * for the user's experiment variant parses, and the user's calendar day has reached the runtime's
 * minDiff. Settings come from the global Mediation instance rather than one passed in. The parsed
 * delays stay in the owned runtime object for callers to read.
 */
package in.mellavo.admon.src.admonNetwork.max.features.banner.loadFailRetry;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;

public class BannerLoadFailRetry {

    private boolean isFeatureEnabled = false;

    private final BannerLoadFailRetryRuntime bannerLoadFailRetryRuntime;

    public BannerLoadFailRetry(){
        bannerLoadFailRetryRuntime = new BannerLoadFailRetryRuntime();
    }

    private boolean loadRuntime() {

        String var1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_banner_retry_var1");
        String var2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_banner_retry_var2");

        if(!MediationUtil.isStringValid(var1) || !MediationUtil.isStringValid(var2)) return false;

        // Only variants 1 and 2 pick a string. Any other variant leaves data empty, which splits
        // into one field and fails the runtime's length check, so the feature stays off.
        String data = "";

        int expId = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_banner_retry_new");

        if(expId == 1){
            data = var1;
        } else if(expId == 2){
            data = var2;
        }

        return bannerLoadFailRetryRuntime.loadRuntime(data);
    }

    private void updateEligibility() {

        int atd = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();

        // With minDiff 3, a user on day 2 stays ineligible and a user on day 3 qualifies. The
        // default minDiff of 0 lets in any non-negative day.
        if(atd < bannerLoadFailRetryRuntime.minDiff) {

            new StringBuilder().append("mediation log: max: feature: banner: retry: feature not enabled ").append(atd).toString();

            return;
        }

        isFeatureEnabled = true;
    }

    public BannerLoadFailRetryRuntime getBannerLoadFailRetryRuntime() {
        return bannerLoadFailRetryRuntime;
    }

    public void initialize(){

        if(!Mediation.getInstance().gameSpecificAdmonCallback.getIsBannerLoadFailRetryEnabled()) return;

        if(!loadRuntime()) return;

        updateEligibility();
    }

    public boolean isFeatureEnabled(){
        return isFeatureEnabled;
    }

}
