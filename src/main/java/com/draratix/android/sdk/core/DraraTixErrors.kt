/*
 * Pairs each display failure with the fixed text a listener receives in message.
 */
package com.draratix.android.sdk.core

/** Errors reported to a show listener's onAdDisplayError. */
enum class DraraTixErrors(val message: String) {
    DISPLAY_ERROR("The ad could not be displayed."),
    PLACEMENT_DOES_NOT_EXIST("The placement does not exist or the SDK is not initialized."),
}
