/*
 * Maps each consent state to the fixed integer in consent, from 0 to 2.
 */
package com.draratix.android.sdk.consent

/** The user's consent to personalised ads, as the JS core numbers it. */
enum class ConsentStatus(val consent: Int) {
    CONSENT_STATUS_UNKNOWN(0),
    CONSENT_GIVEN(1),
    CONSENT_DECLINED(2),
}
