/*
 * Gives one getter per stored privacy signal. COPPA is always a definite Boolean, while the
 * content rating, the GDPR flag and every consent string may be null.
 */
package com.evtavio.sdk.interfaces.utility

/**
 * Reads the regulatory signals stored on the device.
 */
interface IRegulatoryService {

    /**
     * Whether the consent strings are returned; when false their getters return null.
     */
    var sendConsentStrings: Boolean

    fun getContentRating(): String?

    fun getCoppaApplies(): Boolean

    /**
     * Null when it is not known whether GDPR applies.
     */
    fun getGdprApplies(): Boolean?

    fun getGppString(): String?

    fun getTcString(): String?

    fun getUsPrivacyString(): String?
}
