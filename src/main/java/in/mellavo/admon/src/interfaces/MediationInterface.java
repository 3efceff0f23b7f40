/*
 * Contract for a mediation layer. It covers consent grant and revoke, hooks named after Android
 * activity lifecycle callbacks, low-memory handling, ad unit updates and initialization, and
 * lookups of an AdUnit by id or by name. It also covers showing an ad by name and numeric ad type,
 * and event tracking with optional network, ad type or debug data.
 */
package in.mellavo.admon.src.interfaces;

import in.mellavo.admon.model.adUnitModel.AdUnit;

public interface MediationInterface {

    void grantConsent(boolean hasUserConsent);
    void revokeConsent(boolean val);

    int[] getAdUnitsLoadedForAllAdTypes();

    public void onCreate();
    public void onStart();
    public void onResume();
    public void onPause();
    public void onStop();
    public void onRestart();
    public void onDestroy();
    public void onBackPressed();
    public void handleOnLowMemoryWarning();

    public void updateAdUnits(String adUnitString);
    public void init(boolean isGdprRequired);
    public void setMediationUid(String mediationUid);
    public void checkAndInitAdUnits();
    public void initMediationDefault();

    AdUnit getAdUnitForAdUnitId(String adUnitId);

    AdUnit getAdUnitForAdUnitName(String adUnitName);

    public boolean showAnyAdUnitAvailable(String adUnitName, int adType);

    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String event);
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String event, String networkServed, String adType);
    public void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String additionalData);

    /**
     * Implementations that don't override this report zero loads for every network.
     */
    default int getLoadCountForAdUnit(String networkServed) {
        return 0;
    }
}
