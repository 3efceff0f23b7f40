/*
 * Parses a colon-separated interstitial runtime string of the form start:bucket:frequency:cooldown
 * into four fields, returning whether the string had a usable shape.
 */
package in.mellavo.admon.src.feature.adSurfacing.interstitial;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class AdSurfacingInterstitialRuntime {
    /**
     * The start puzzle defaults to 0 and the other three to null. Each keeps its previous value
     * when MediationUtil.isStringValid rejects its part.
     */
    private int interstitialStartPuzzle = 0;
    private String interstitialPuzzleBucket;
    private String interstitialFrequency;
    private String interstitialCooldown;

    public String getInterstitialCooldown() {
        return interstitialCooldown;
    }

    public String getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public String getInterstitialPuzzleBucket() {
        return interstitialPuzzleBucket;
    }

    public int getInterstitialStartPuzzle() {
        return interstitialStartPuzzle;
    }

    public boolean loadAdInfraInterstitialRuntime(String mediationRuntime) {
        try {
            if (!MediationUtil.isStringValid(mediationRuntime)) {
                return false;
            }

            // split drops trailing empty strings, so "5:a::" yields two parts and fails the length
            // check. "5:a:b:c" sets start 5, bucket "a", frequency "b" and cooldown "c", and parts
            // beyond four are ignored.
            String[] mediationRuntimeParts = mediationRuntime.split(":");
            if (mediationRuntimeParts.length < 4) {
                return false;
            }

            if (MediationUtil.isStringValid(mediationRuntimeParts[0]) )  {
                // A non-numeric first part throws here, is logged, and returns false.
                interstitialStartPuzzle = Integer.parseInt(mediationRuntimeParts[0]);
            }

            if (MediationUtil.isStringValid(mediationRuntimeParts[1]) )  {
                interstitialPuzzleBucket = mediationRuntimeParts[1];
            }

            if (MediationUtil.isStringValid(mediationRuntimeParts[2])) {
                interstitialFrequency = mediationRuntimeParts[2];
            }

            if (MediationUtil.isStringValid(mediationRuntimeParts[3])) {
                interstitialCooldown = mediationRuntimeParts[3];
            }

            return true;
        }
        catch (Exception ex) {
            Analytics.logException(ex);
            return false;
        }
    }
}
