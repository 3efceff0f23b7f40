/*
 * Gives the SDK one read point for session settings kept by the shared preferences utility. Each
 * property reads through on every access and caches nothing, so a call to updateConfiguration or
 * revertToDefaultConfigurationForCriticalValues is seen by the next read. The tracking and
 * non-tracking URLs are also split into a base part and a path part. Only sessionId is held in
 * this object itself.
 */
package com.evtavio.sdk.repositories

import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Country
import com.evtavio.sdk.utility.ApplicationUtility
import com.evtavio.sdk.utility.SharedPreferencesUtility

/**
 * This class serves as a DAO to the shared preferences utility to retrieve session data.
 */
internal class SessionRepository(
    private val sharedPreferencesUtility: SharedPreferencesUtility,
) {

    /**
     * Delegates the reset to the shared preferences utility; every getter below reads through, so
     * the next read sees the restored values.
     */
    fun revertToDefaultConfigurationForCriticalValues() {
        sharedPreferencesUtility.revertToDefaultConfigurationForCriticalValues()
    }

    /**
     * These three are nullable, unlike most settings here, so callers must handle a missing value
     * themselves.
     */
    val adCacheMaxImpressions: Int? get() = sharedPreferencesUtility.adCacheMaxImpressions
    val adCacheInterval: Double? get() = sharedPreferencesUtility.adCacheInterval
    val maxAdCacheAttempts: Int? get() = sharedPreferencesUtility.maxAdCacheAttempts
    val maxAds: Int get() = sharedPreferencesUtility.maxAds
    val requestTimeout: Long get() = sharedPreferencesUtility.requestTimeout
    val headers: Map<String, String> get() = sharedPreferencesUtility.headers
    val trackingURL: String get() = sharedPreferencesUtility.trackingURL
    val nonTrackingURL: String get() = sharedPreferencesUtility.nonTrackingURL
    val errorURL: String get() = sharedPreferencesUtility.errorURL
    val adReportURL: String get() = sharedPreferencesUtility.adReportURL
    val closeAdButtonLabel: String get() = sharedPreferencesUtility.closeAdButtonLabel
    val reportAdButtonLabel: String get() = sharedPreferencesUtility.reportAdButtonLabel
    val audioMimeTypes: List<String> get() = sharedPreferencesUtility.audioMimeTypes
    val bannerMimeTypes: List<String> get() = sharedPreferencesUtility.bannerMimeTypes
    val minAdDurationForSkipButtonToAppear: Long
        get() = sharedPreferencesUtility.minAdDurationForSkipButtonToAppear
    val backgroundVolumeThreshold: Float
        get() = sharedPreferencesUtility.backgroundVolumeThreshold
    val rewardedVolumeThreshold: Float
        get() = sharedPreferencesUtility.rewardedVolumeThreshold
    val skippableVolumeThreshold: Float
        get() = sharedPreferencesUtility.skippableVolumeThreshold
    val timeUntilSkipAppears: Long
        get() = sharedPreferencesUtility.timeUntilSkipAppears
    val coppaApplies: Boolean
        get() = sharedPreferencesUtility.coppaApplies
    val allowMarkup: Boolean
        get() = sharedPreferencesUtility.allowMarkup
    val unmuteNoticeLabel: String
        get() = sharedPreferencesUtility.unmuteNoticeLabel
    val raiseVolumeNoticeLabel: String
        get() = sharedPreferencesUtility.raiseVolumeNoticeLabel
    val raiseVolumeButtonLabel: String
        get() = sharedPreferencesUtility.raiseVolumeButtonLabel
    val gdprApplies: Boolean
        get() = sharedPreferencesUtility.gdprApplies

    /**
     * Nullable; the frequency cap check treats null or a non-positive value in either setting as a
     * disabled cap.
     */
    val frequencyCapDuration: Float?
        get() = sharedPreferencesUtility.frequencyCapDuration
    val frequencyCapImpressions: Int?
        get() = sharedPreferencesUtility.frequencyCapImpressions

    /**
     * Each of these four getters reads the stored URL again and splits it, so a base and a path
     * read one after the other come from separate reads.
     */
    val baseTrackingURL: String
        get() = ApplicationUtility.splitURL(trackingURL).first

    val pathTrackingURL: String
        get() = ApplicationUtility.splitURL(trackingURL).second

    val baseNonTrackingURL: String
        get() = ApplicationUtility.splitURL(nonTrackingURL).first

    val pathNonTrackingURL: String
        get() = ApplicationUtility.splitURL(nonTrackingURL).second

    val cachedAdUnits: List<String>?
        get() = sharedPreferencesUtility.cachedAdUnits

    /**
     * Exposed as a function rather than a property, but it still reads the stored value on each
     * call.
     */
    fun omImpressionDelay(): Long = sharedPreferencesUtility.omImpressionDelay

    /**
     * Holds the current session ID in memory
     */
    var sessionId: String = "SESSION_ID_NOT_AVAILABLE"
        set(value) {
            // Kept only in memory; it is never written to shared preferences, so a new instance
            // starts again from the placeholder default.
            field = value
        }

    /**
     * The current country the app is in
     */
    val country: Country?
        get() = sharedPreferencesUtility.country

    /**
     * Updates the configuration
     *
     * @param newConfig the new configuration
     */
    fun updateConfiguration(newConfig: SessionConfiguration) {
        // Writes the whole configuration through to shared preferences; the getters above return
        // the new values from their next read.
        sharedPreferencesUtility.setSessionConfiguration(newConfig)
    }
}
