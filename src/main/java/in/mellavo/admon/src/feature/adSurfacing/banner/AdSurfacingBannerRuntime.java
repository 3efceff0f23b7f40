/*
 * Parses the banner runtime string as a single integer start puzzle.
 */
package in.mellavo.admon.src.feature.adSurfacing.banner;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class AdSurfacingBannerRuntime {

    /**
     * Stays -1 when MediationUtil.isStringValid rejects the string or the string isn't an integer,
     * such as "abc", whose parse error is logged.
     */
    private int bannerStartPuzzle = -1;

    public int getBannerStartPuzzle() {
        return bannerStartPuzzle;
    }

    public void loadAdInfraBannerRuntime(String mediationRuntime) {
        try {
            if (!MediationUtil.isStringValid(mediationRuntime)) {
                return;
            }

            bannerStartPuzzle = Integer.parseInt(mediationRuntime);
        }
        catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

}
