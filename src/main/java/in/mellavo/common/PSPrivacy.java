/*
 * Forwards the privacy state string from Dart to GameSpecific.updateUserPrivacyDataFromDart
 * unchanged, without parsing or checking it.
 */
package in.mellavo.common;

import in.mellavo.GameSpecific;

/**
 * Data privacy choices made on the Flutter privacy screens.
 */
public class PSPrivacy {

    /**
     * Hands the privacy states sent by Dart to the game.
     */
    public static void sendDataPrivacyStatesToGame(String dataPrivacyStates) {
        GameSpecific.updateUserPrivacyDataFromDart(dataPrivacyStates);
    }
}
