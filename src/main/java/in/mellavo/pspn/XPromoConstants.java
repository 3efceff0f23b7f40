/*
 * Lists the cross-promotion games as two parallel arrays matched by index, so an entry added to
 * one must go at the same index of the other.
 */
package in.mellavo.pspn;

import in.mellavo.PSPNGameSpecific;
import in.mellavo.crosswordjam2.BuildConfig;

/**
 * The games of the cross-promotion network, as parallel arrays: the game id at index i belongs to
 * the package at index i. Only this game is listed; the promoted games are added per release.
 */
public class XPromoConstants {
    public static final Integer[] PSGAMEIDS = {PSPNGameSpecific.GAME_ID};
    public static final String[] PSGamesPackageIds = {BuildConfig.APPLICATION_ID};
}
