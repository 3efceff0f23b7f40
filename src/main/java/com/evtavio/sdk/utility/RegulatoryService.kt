/*
 * Reads regulatory and consent values from the app's default SharedPreferences under
 * RegulatoryKeys. Every getter catches exceptions and falls back to null or false. The GPP, TC and
 * US privacy string getters return null while sendConsentStrings is false. Content rating, COPPA
 * and GDPR values are returned regardless of that flag.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.evtavio.sdk.data.enums.RegulatoryKeys
import com.evtavio.sdk.interfaces.utility.IRegulatoryService

class RegulatoryService (private val context: Context) : IRegulatoryService {
    /**
     * The property is nullable, so each getter reaches it through safe calls that yield null or
     * false when it is absent.
     */
    private val sharedPref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)

    // Whether the consent string getters return the stored values.
    private var _sendConsentStrings: Boolean = true

    override var sendConsentStrings: Boolean
        get() = _sendConsentStrings
        set(value) {
            _sendConsentStrings = value
        }

    override fun getContentRating(): String? {
      return try {
          sharedPref?.getString(RegulatoryKeys.ContentRating.key, null)
      } catch (e: Exception) {
          null
      }
    }

    /**
     * Returns false when the key is missing, the preferences are null or the read throws.
     */
    override fun getCoppaApplies(): Boolean {
        return try {
           sharedPref?.getBoolean(RegulatoryKeys.CoppaApplies.key, false) ?: false

        } catch (e: Exception) {
            false
        }
    }

    /**
     * GDPR is stored as an int: 1 maps to true and 0 to false, while a missing key or any other
     * value maps to null. For example, a stored 2 gives null, and a non-int value that makes
     * getInt throw is caught and also gives null.
     */
    override fun getGdprApplies(): Boolean? {
        try {
            if (sharedPref?.contains(RegulatoryKeys.GdprApplies.key) == true) {
                return if (sharedPref.getInt(RegulatoryKeys.GdprApplies.key, 2) == 1) {
                    true
                } else {
                    if (sharedPref?.getInt(RegulatoryKeys.GdprApplies.key, 2) == 0 ) {
                        false
                    } else {
                        null
                    }
                }
            }
        } catch (e: Exception) {
            return null
        }

        return null
    }

    /**
     * Returns the stored GPP string only while sendConsentStrings is true.
     */
    override fun getGppString(): String? {
        try {
            if(_sendConsentStrings) {
                return sharedPref?.getString(RegulatoryKeys.GppString.key, null)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * Same gating as the GPP getter, applied to the TC string.
     */
    override fun getTcString(): String? {
        try {
            if(_sendConsentStrings) {
                return  sharedPref?.getString(RegulatoryKeys.TcString.key, null)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }
    /**
     * Same gating, applied to the US privacy string.
     */
    override fun getUsPrivacyString(): String? {
        try {
            if(_sendConsentStrings) {
                return sharedPref?.getString(RegulatoryKeys.UsPrivacyString.key, null)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }
}
