/*
 * Wraps one Odeeo SDK audio icon ad unit. initLogoAds builds the unit with the placement id from
 * the game callback and places it through OdeeoGamePosition, and every other method acts on that
 * single unit, returning at once while it is null. The unit and isInitialized are set together on
 * success and cleared together on failure or by destroyAd, so a destroyed logo needs initLogoAds
 * again. Each SDK call is wrapped, so an exception is logged to Analytics instead of reaching the
 * caller.
 */
package in.mellavo.admon.src.audio.odeeo;

import android.app.Activity;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

import io.odeeo.sdk.AdListener;
import io.odeeo.sdk.AdUnit;

/**
 * The Odeeo audio logo (icon) ad: one SDK ad unit on the game's icon placement, placed by
 * OdeeoGamePosition. The unit loads as soon as it is created and reports through the listener
 * given to initLogoAds.
 */
public class OdeeoLogo {
    private final OdeeoGamePosition odeeoGamePosition = new OdeeoGamePosition();
    private AdUnit adUnit;
    /**
     * True only between a successful initLogoAds and the next successful destroyAd.
     */
    private boolean isInitialized = false;
    /**
     * Last eCPM reported by the SDK for this unit; 0 until the first availability callback.
     */
    private double eCpm = 0;

    public double getECpm() {
        return eCpm;
    }

    public void setECpm(double eCpm) {
        this.eCpm = eCpm;
    }

    public boolean getIsInitialized() {
        return isInitialized;
    }

    /**
     * Creates the logo unit and sets its position. On failure the logo stays uninitialised.
     */
    public void initLogoAds(Activity activity, AdListener listener, int gameId, int uiVariant) {
        try {
            String placementId = Mediation.getInstance().gameSpecificAdmonCallback.getOdeeoIconAdPlacementId();
            adUnit = new AdUnit(activity, AdUnit.PlacementType.AudioIconAd, listener, placementId);
            // If positioning throws, the catch drops the unit just created along with the flag.
            odeeoGamePosition.setLogoPosition(adUnit, gameId, uiVariant);
            isInitialized = true;
        } catch (Exception e) {
            Analytics.logException(e);
            adUnit = null;
            isInitialized = false;
        }
    }

    public boolean isAdAvailable() {
        return adUnit != null && adUnit.isAdAvailable();
    }

    public void showAd() {
        if (adUnit == null) {
            return;
        }
        try {
            adUnit.showAd();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Removes the unit; a new one needs initLogoAds. Returns false when there was no unit or the
     * removal failed.
     */
    public boolean destroyAd() {
        if (adUnit == null) {
            return false;
        }
        try {
            adUnit.removeAd();
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
        // The fields are cleared only after removeAd returns, so a failed removal keeps the unit
        // and its state.
        adUnit = null;
        isInitialized = false;
        eCpm = 0;
        return true;
    }

    /**
     * Stops the ad on screen; the unit is kept.
     */
    public void forceCloseAd() {
        if (adUnit == null) {
            return;
        }
        try {
            // This is the same removeAd call as in destroyAd, but adUnit, isInitialized and eCpm
            // stay set, so isAdAvailable and updateLogoPosition still reach the unit afterwards.
            adUnit.removeAd();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public void updateLogoPosition(int gameId, int uiVariant) {
        if (adUnit == null) {
            return;
        }
        odeeoGamePosition.setLogoPosition(adUnit, gameId, uiVariant);
    }
}
