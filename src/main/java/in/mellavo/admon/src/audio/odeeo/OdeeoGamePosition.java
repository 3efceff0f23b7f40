/*
 * Works out where the audio ad icon sits and how large it is for a given game id and UI variant,
 * then applies that to an Odeeo AdUnit. setLogoPosition first runs the private calculation, which
 * overwrites the four shared fields, and then passes those fields to the ad unit. The fields
 * therefore only hold meaningful values after that first step. Some phone layouts read the display
 * cutout's safe inset and convert it from pixels to density-independent units, so their vertical
 * offset grows with the inset.
 */
package in.mellavo.admon.src.audio.odeeo;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.odeeo.sdk.AdPosition;
import io.odeeo.sdk.AdUnit;

public class OdeeoGamePosition {

    /**
     * Anchor, offsets and size read by setLogoPosition. Every path through updateLogoPosition
     * assigns all four, so no value carries over from an earlier call.
     */
    AdPosition.IconPosition position;
    int xOffset;
    int yOffset;
    int size;

    // Picks the icon position and offsets for the given game id and ui variant
    private void updateLogoPosition(int gameId, int uiVariant) {
        boolean isTablet = PSUtil.isTablet();
        // Height over width, used only by game 17's variant 2 on phones. A zero width gives
        // Infinity or NaN in double arithmetic rather than an exception, and either value fails
        // both thresholds below and keeps the base offset.
        double ratio = (double) PSUtil.getDeviceHeight() / (double) PSUtil.getDeviceWidth();
        // Unlisted game ids fall to the default branch, which anchors top-left with zero offsets.
        switch (gameId) {
            case 9:
            case 11:
            case 41:
                xOffset = 0;
                // For games 9, 11 and 41, variant 10 uses bottom-right, variant 2 uses centre-left
                // and any other variant uses centre-right. Both centre anchors use yOffset -60 on
                // tablets and -20 on phones.
                if (uiVariant == 10) {
                    position = AdPosition.IconPosition.BottomRight;
                    if (PSUtil.isTablet()) {
                        yOffset = 10;
                    } else {
                        int bottomHeightOffset = 0;
                        try {
                            // Display.getCutout needs API 29 (Q) or later. Older versions, and
                            // displays with no cutout, keep bottomHeightOffset at 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                DisplayCutout dc = PSUtil.getActivity().getWindowManager().getDefaultDisplay().getCutout();
                                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                                if (dc != null) {
                                    // The safe inset is in pixels, and dividing by density gives
                                    // density-independent units. For example, 66 px at density
                                    // 2.75 rounds to 24.
                                    bottomHeightOffset = Math.round((dc.getSafeInsetBottom() / metrics.density));
                                }
                            }
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                        // Adds a margin of 10 to the inset with a floor of 15: an inset of 24
                        // gives 34, and no inset gives 15.
                        yOffset = Math.max(bottomHeightOffset + 10, 15);
                    }
                } else if (uiVariant == 2) {
                    position = AdPosition.IconPosition.CenterLeft;
                    if (isTablet) {
                        yOffset = -60;
                    } else {
                        yOffset = -20;
                    }
                } else {
                    position = AdPosition.IconPosition.CenterRight;
                    if (isTablet) {
                        yOffset = -60;
                    } else {
                        yOffset = -20;
                    }
                }
                break;
            case 17:
                if (uiVariant == 2) {
                    position = AdPosition.IconPosition.CenterLeft;
                    // Base offsets are 2 and 140, and tablets replace them with 5 and 210. Phones
                    // lower yOffset as the ratio shrinks: a ratio of 1.7 gives 110, 1.85 gives
                    // 125, and 2.1 keeps 140.
                    xOffset = 2;
                    yOffset = 140;
                    if (isTablet) {
                        yOffset = 210;
                        xOffset = 5;
                    } else if (ratio <= 1.7777777777777777d) {
                        yOffset -= 30;
                    } else if (ratio <= 1.8888888888888888d) {
                        yOffset -= 15;
                    }
                } else {
                    // Any variant other than 2 anchors top-right with zero offsets, nudged to 5
                    // and 5 on tablets.
                    position = AdPosition.IconPosition.TopRight;
                    xOffset = 0;
                    yOffset = 0;
                    if (isTablet) {
                        yOffset = 5;
                        xOffset = 5;
                    }
                }
                break;
            case 22:
                if (uiVariant == 2) {
                    position = AdPosition.IconPosition.BottomRight;
                    xOffset = 0;
                    if (PSUtil.isTablet()) {
                        yOffset = 10;
                    } else {
                        // Same cutout-based bottom offset as the variant 10 layout above, with the
                        // same floor of 15.
                        int bottomHeightOffset = 0;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                DisplayCutout dc = PSUtil.getActivity().getWindowManager().getDefaultDisplay().getCutout();
                                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                                if (dc != null) {
                                    bottomHeightOffset = Math.round((dc.getSafeInsetBottom() / metrics.density));
                                }
                            }
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                        yOffset = Math.max(bottomHeightOffset + 10, 15);
                    }
                } else if (uiVariant == 3) {
                    position = AdPosition.IconPosition.TopCenter;
                    xOffset = 0;
                    if (PSUtil.isTablet()) {
                        yOffset = 70;
                    } else {
                        // Variant 3 uses the top safe inset with no extra margin and a floor of
                        // 25. An inset of 32 gives 32, and no inset gives 25.
                        int topHeightOffset = 0;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                DisplayCutout dc = PSUtil.getActivity().getWindowManager().getDefaultDisplay().getCutout();
                                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                                if (dc != null) {
                                    topHeightOffset = Math.round((dc.getSafeInsetTop() / metrics.density));
                                }
                            }
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                        yOffset = Math.max(topHeightOffset, 25);
                    }
                } else {
                    position = AdPosition.IconPosition.TopRight;
                    xOffset = 0;
                    if (PSUtil.isTablet()) {
                        yOffset = 135;
                    } else {
                        // Other variants add 40 to the top inset with a floor of 70. An inset of
                        // 24 gives 70, and 40 gives 80.
                        int topHeightOffset = 0;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                DisplayCutout dc = PSUtil.getActivity().getWindowManager().getDefaultDisplay().getCutout();
                                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                                if (dc != null) {
                                    topHeightOffset = Math.round((dc.getSafeInsetTop() / metrics.density));
                                }
                            }
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                        yOffset = Math.max(topHeightOffset + 40, 70);
                    }
                }
                break;
            case 14:
            case 15:
                // Games 14 and 15 ignore the variant entirely.
                position = AdPosition.IconPosition.CenterRight;
                if (PSUtil.isTablet()) {
                    xOffset = 0;
                    yOffset = -60;
                } else {
                    xOffset = 0;
                    yOffset = -20;
                }
                break;
            default:
                position = AdPosition.IconPosition.TopLeft;
                xOffset = 0;
                yOffset = 0;
        }
        // Applies to every game id: 90 on tablets, 70 otherwise.
        size = 70;
        if (isTablet) {
            size = 90;
        }
    }

    /**
     * The recalculation must run before the fields are passed on. Otherwise the ad unit gets the
     * previous call's values or the field defaults.
     */
    public void setLogoPosition(AdUnit _adUnit, int _gameId, int _uiVariant) {
        updateLogoPosition(_gameId, _uiVariant);
        _adUnit.setIconPosition(position, xOffset, yOffset);
        _adUnit.setIconSize(size);
    }
}
