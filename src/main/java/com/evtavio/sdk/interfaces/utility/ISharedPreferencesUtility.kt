/*
 * Each value type has a setter that takes a nullable value and a nullable getter that takes a
 * non-null default, so a stored null reads back as null while an absent key gives the default.
 * Lists can only be read through this interface.
 */
package com.evtavio.sdk.interfaces.utility

/**
 * Typed access to the SDK's SharedPreferences. A null value is stored as a sentinel, and the
 * nullable getters read the sentinel back as null.
 */
interface ISharedPreferencesUtility {

    fun revertToDefaultConfigurationForCriticalValues()

    fun setSharedPreferencesInt(key: String, value: Int?)

    /**
     * defaultValue covers a missing key only; a key holding the null sentinel returns null, not
     * the default.
     */
    fun getSharedPreferencesNullableInt(key: String, defaultValue: Int): Int?

    fun setSharedPreferencesFloat(key: String, value: Float?)

    fun getSharedPreferencesNullableFloat(key: String, defaultValue: Float): Float?

    fun setSharedPreferencesString(key: String, value: String?)

    fun getSharedPreferencesNullableString(key: String, defaultValue: String): String?

    fun setSharedPreferencesLong(key: String, value: Long?)

    fun getSharedPreferencesNullableLong(key: String, defaultValue: Long): Long?

    fun getSharedPreferencesNullableList(key: String, defaultValue: List<String>): List<String>?
}
