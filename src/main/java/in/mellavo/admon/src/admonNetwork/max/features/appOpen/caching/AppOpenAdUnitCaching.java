/*
 * Turns on app-open ad unit caching only when the game enables it and its runtime settings parse.
 * The parsed settings live in the owned runtime object, which callers get through
 * getAppOpenCachingRuntime. The setter can also override eligibility.
 */
package in.mellavo.admon.src.admonNetwork.max.features.appOpen.caching;

import in.mellavo.admon.src.controller.Mediation;

public class AppOpenAdUnitCaching {

    private boolean featureEligibility = false;

    private final Mediation mediation;

    private final AppOpenAdUnitCachingRuntime appOpenAdUnitCachingRuntime;

    public AppOpenAdUnitCaching(Mediation mediation){
        this.mediation = mediation;
        appOpenAdUnitCachingRuntime = new AppOpenAdUnitCachingRuntime();
    }

    /**
     * When parsing fails, eligibility is left unchanged, though some runtime fields may already
     * hold newly parsed values.
     */
    private void updateUserEligibility() {

        if(!appOpenAdUnitCachingRuntime.loadRuntime(mediation)) return;

        featureEligibility = true;
    }

    public AppOpenAdUnitCachingRuntime getAppOpenCachingRuntime() {
        return appOpenAdUnitCachingRuntime;
    }

    public boolean getFeatureEligibility() {
        return featureEligibility;
    }

    public void setFeatureEligibility(boolean featureEligibility) {
        this.featureEligibility = featureEligibility;
    }

    public void init() {
        if(mediation.gameSpecificAdmonCallback == null || !mediation.gameSpecificAdmonCallback.getIsAppOpenCachingEnabled()) return;

        updateUserEligibility();
    }
}
