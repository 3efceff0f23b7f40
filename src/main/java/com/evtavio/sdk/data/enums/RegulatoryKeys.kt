/*
 * Each constant carries the exact preference key string in key, so renaming a constant leaves the
 * stored key unchanged.
 */
package com.evtavio.sdk.data.enums

/**
 * Keys in the default SharedPreferences that hold the regulatory signals. The IAB keys, written by
 * a consent platform, follow the TCF, GPP and US Privacy conventions; the app sets the other two.
 */
enum class RegulatoryKeys(val key: String) {
    /**
     * The two keys the app sets carry the evtavio_ prefix.
     */
    ContentRating("evtavio_content_rating"),
    CoppaApplies("evtavio_coppa_applies"),
    GdprApplies("IABTCF_gdprApplies"),
    GppString("IABGPP_HDR_GppString"),
    TcString("IABTCF_TCString"),
    UsPrivacyString("IABUSPrivacy_String")
}
