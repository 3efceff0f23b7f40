/*
 * Stores an ad SDK session configuration in a private SharedPreferences file and reads each
 * setting back as a typed property with a fallback default. setSessionConfiguration splits a
 * SessionConfiguration into one key per setting. The typed setters write null as a sentinel value,
 * and the matching getters turn that sentinel back into null. Lists, headers and the country are
 * kept as Gson JSON strings and parsed on every read. Non-nullable properties replace a null
 * result with their default, nullable ones pass null through, and
 * revertToDefaultConfigurationForCriticalValues clears selected settings back to that null state.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Country
import com.evtavio.sdk.data.responses.CountryAd
import com.evtavio.sdk.interfaces.utility.ISharedPreferencesUtility
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Implements ISharedPreferencesUtility over a single preferences file. Every read and write goes
 * through preferenceInstance, so all properties share the same stored state.
 */
class SharedPreferencesUtility(private val context: Context) :
    ISharedPreferencesUtility {

    /**
     * Name of the preferences file that preferenceInstance opens with MODE_PRIVATE.
     */
    private var evtavioPreferencesKey = "EVTAVIO_PREFERENCES"

    private val TRACKING_URL_KEY = "tracking_url"
    private val NON_TRACKING_URL_KEY = "non_tracking_url"
    private val ERROR_URL_KEY = "error_url"
    private val AD_REPORT_URL_KEY = "ad_report_url"

    private val HEADERS_KEY = "headers"

    private val FREQUENCY_CAP_IMPRESSIONS_KEY = "frequency_cap_impressions"
    private val FREQUENCY_CAP_DURATION_KEY = "frequency_cap_duration"
    private val REWARDED_VOLUME_THRESHOLD_KEY = "rewarded_volume_threshold"
    private val SKIPPABLE_VOLUME_THRESHOLD_KEY = "skippable_volume_threshold"
    private val BACKGROUND_VOLUME_THRESHOLD_KEY = "background_volume_threshold"

    private val RAISE_VOLUME_NOTICE_LABEL_KEY = "raise_volume_notice_label"
    private val UNMUTE_NOTICE_LABEL_KEY = "unmute_notice_label"
    private val RAISE_VOLUME_BUTTON_LABEL_KEY = "raise_volume_button_label"
    private val CLOSE_AD_BUTTON_LABEL_KEY = "close_ad_button_label"
    private val REPORT_AD_BUTTON_LABEL_KEY = "report_ad_button"

    private val COPPA_APPLIES_KEY = "coppa_applies"
    private val GDPR_APPLIES_KEY = "gdpr_applies"

    private val REQUEST_TIMEOUT_KEY = "request_timeout"

    private val AUDIO_MIME_TYPES_KEY = "audio_mime_types"
    private val BANNER_MIME_TYPES_KEY = "banner_mime_types"

    private val COUNTRY_KEY = "country"

    private val ALLOW_MARKUP_KEY = "allow_markup"

    private val TIME_UNTIL_SKIP_APPEARS_KEY = "time_until_skip_button_appears"
    private val MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR_KEY =
        "min_ad_duration_for_skip_button_to_appear"

    private val MAX_AD_CACHE_ATTEMPTS_KEY = "max_ad_cache_attempts"
    private val CACHED_AD_UNITS_KEY = "cached_ad_units"
    private val AD_CACHE_INTERVAL_KEY = "ad_cache_interval"
    private val AD_CACHE_MAX_IMPRESSIONS_KEY = "ad_cache_max_impressions"
    private val MAX_ADS_KEY = "max_ads"
    private val OPEN_MEASUREMENT_IMPRESSION_DELAY = "open_measurement_impression_delay"

    // Sentinel values stored in place of null
    private val DEFAULT_NULLABLE_INT = -197
    /**
     * A stored value equal to its sentinel always reads back as null. A real setting of -197,
     * -197f, -197L or the exact text "null string" therefore cannot be told apart from an unset
     * one.
     */
    private val DEFAULT_NULLABLE_FLOAT = -197f
    private val DEFAULT_NULLABLE_LONG = -197L
    private val DEFAULT_NULLABLE_STRING = "null string"
    private val DEFAULT_NULLABLE_LIST = "[]"

    private val DEFAULT_TRACKING_URL =
        "https://ad-nh.tracking.example/v1/aaf/requests"
    private val DEFAULT_NON_TRACKING_URL =
        "https://ad-nh.nontracking.example/v1/aaf/requests"
    private val DEFAULT_ERROR_URL =
        "https://error.nontracking.example/v1/errors"
    private val DEFAULT_AD_REPORT_URL =
        "https://ad-report.sdk.example/?id={{AD_ID}}"

    /**
     * Parses to an empty map when the headers key has never been written.
     */
    private val DEFAULT_HEADERS = "{}"

    private val DEFAULT_REWARDED_VOLUME_THRESHOLD = 0.3f
    private val DEFAULT_SKIPPABLE_VOLUME_THRESHOLD = 0.1f
    private var DEFAULT_BACKGROUND_VOLUME_THRESHOLD = 0.0f

    private val DEFAULT_RAISE_VOLUME_NOTICE_LABEL = "Raise volume to earn your reward"
    private val DEFAULT_UNMUTE_NOTICE_LABEL = "Unmute phone to earn your reward"
    private val DEFAULT_RAISE_VOLUME_BUTTON_LABEL = "Turn Up Volume"
    private val DEFAULT_CLOSE_AD_BUTTON_LABEL = "Stop Ad"
    private val DEFAULT_REPORT_AD_BUTTON_LABEL = "Report Ad"

    private var DEFAULT_COPPA_APPLIES = false
    private var DEFAULT_GDPR_APPLIES = false

    private val DEFAULT_REQUEST_TIMEOUT: Long = 7

    /**
     * The JSON array defaults are only used when the key is absent. They go through the same Gson
     * parse as stored values, so they must stay valid JSON arrays.
     */
    private val DEFAULT_AUDIO_MIME_TYPES = "[\"audio/mpeg\",\"audio/wav\",\"audio/ogg\"]"
    private val DEFAULT_BANNER_MIME_TYPES = "[\"image/jpeg\",\"image/png\", \"image/gif\"]"

    /**
     * 5 * 1000 = 5000, in the same millisecond unit that setSessionConfiguration writes after
     * multiplying seconds by 1000.
     */
    private val DEFAULT_TIME_UNTIL_SKIP_APPEARS: Long = 5 * 1000
    private var DEFAULT_MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR = 0L

    /**
     * These defaults equal the -197 sentinels, so an unset key reads as null rather than as a
     * number. The same holds for the ad cache interval, ad cache max impressions and both
     * frequency cap values.
     */
    private val DEFAULT_MAX_AD_CACHE_ATTEMPTS = -197
    private val DEFAULT_CACHED_AD_UNITS = "[]"
    private val DEFAULT_AD_CACHE_INTERVAL = -197f
    private val DEFAULT_AD_CACHE_MAX_IMPRESSIONS = -197
    private val DEFAULT_MAX_ADS = 1
    private val DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY: Long = 400

    private val DEFAULT_FREQUENCY_CAP_IMPRESSIONS = -197
    private val DEFAULT_FREQUENCY_CAP_DURATION = -197f

    private val DEFAULT_ALLOW_MARKUP = true

    /**
     * Non-nullable getters have two fallbacks. An absent key returns the default directly from
     * preferences. A stored sentinel makes the helper return null, and the elvis operator then
     * substitutes the same default. For example, a config with a null trackingURL is stored as
     * "null string", read as null, and returned as DEFAULT_TRACKING_URL.
     */
    val trackingURL: String
        get() = this.getSharedPreferencesNullableString(
            TRACKING_URL_KEY,
            DEFAULT_TRACKING_URL
        ) ?: DEFAULT_TRACKING_URL

    val nonTrackingURL: String
        get() = this.getSharedPreferencesNullableString(
            NON_TRACKING_URL_KEY,
            DEFAULT_NON_TRACKING_URL
        ) ?: DEFAULT_NON_TRACKING_URL

    val errorURL: String
        get() = this.getSharedPreferencesNullableString(
            ERROR_URL_KEY,
            DEFAULT_ERROR_URL
        ) ?: DEFAULT_ERROR_URL

    val adReportURL: String
        get() = this.getSharedPreferencesNullableString(
            AD_REPORT_URL_KEY,
            DEFAULT_AD_REPORT_URL
        ) ?: DEFAULT_AD_REPORT_URL

    val headers: Map<String, String>
        get() {
            // The anonymous TypeToken subclass keeps the generic Map type at runtime, so Gson can
            // build a typed map instead of a raw one.
            val type = object : TypeToken<Map<String?, String?>?>() {}.type
            val headersObj = getSharedPreferencesNullableString(
                HEADERS_KEY,
                DEFAULT_HEADERS
            )
            // A new Gson instance parses the stored JSON on every access. Nothing is cached, so
            // each read reflects the latest stored value.
            return Gson().fromJson(headersObj, type)
        }

    /**
     * Nullable getter: both an absent key (default -197) and an explicitly stored null (sentinel
     * -197) come back as null, leaving the caller to decide what an unset cap means.
     */
    val frequencyCapImpressions: Int?
        get() = this.getSharedPreferencesNullableInt(
            FREQUENCY_CAP_IMPRESSIONS_KEY,
            DEFAULT_FREQUENCY_CAP_IMPRESSIONS
        )

    val frequencyCapDuration: Float?
        get() = this.getSharedPreferencesNullableFloat(
            FREQUENCY_CAP_DURATION_KEY,
            DEFAULT_FREQUENCY_CAP_DURATION
        )

    /**
     * The volume thresholds follow the same double fallback as the URLs, so a null in the
     * configuration restores 0.3, 0.1 or 0.0 respectively.
     */
    val rewardedVolumeThreshold: Float
        get() = this.getSharedPreferencesNullableFloat(
            REWARDED_VOLUME_THRESHOLD_KEY,
            DEFAULT_REWARDED_VOLUME_THRESHOLD
        ) ?: DEFAULT_REWARDED_VOLUME_THRESHOLD

    val skippableVolumeThreshold: Float
        get() = this.getSharedPreferencesNullableFloat(
            SKIPPABLE_VOLUME_THRESHOLD_KEY,
            DEFAULT_SKIPPABLE_VOLUME_THRESHOLD
        ) ?: DEFAULT_SKIPPABLE_VOLUME_THRESHOLD

    val backgroundVolumeThreshold: Float
        get() = this.getSharedPreferencesNullableFloat(
            BACKGROUND_VOLUME_THRESHOLD_KEY,
            DEFAULT_BACKGROUND_VOLUME_THRESHOLD
        ) ?: DEFAULT_BACKGROUND_VOLUME_THRESHOLD

    val raiseVolumeNoticeLabel: String
        get() = this.getSharedPreferencesNullableString(
            RAISE_VOLUME_NOTICE_LABEL_KEY,
            DEFAULT_RAISE_VOLUME_NOTICE_LABEL
        ) ?: DEFAULT_RAISE_VOLUME_NOTICE_LABEL

    val unmuteNoticeLabel: String
        get() = this.getSharedPreferencesNullableString(
            UNMUTE_NOTICE_LABEL_KEY,
            DEFAULT_UNMUTE_NOTICE_LABEL
        ) ?: DEFAULT_UNMUTE_NOTICE_LABEL

    val raiseVolumeButtonLabel: String
        get() = this.getSharedPreferencesNullableString(
            RAISE_VOLUME_BUTTON_LABEL_KEY,
            DEFAULT_RAISE_VOLUME_BUTTON_LABEL
        ) ?: DEFAULT_RAISE_VOLUME_BUTTON_LABEL

    val closeAdButtonLabel: String
        get() = this.getSharedPreferencesNullableString(
            CLOSE_AD_BUTTON_LABEL_KEY,
            DEFAULT_CLOSE_AD_BUTTON_LABEL
        ) ?: DEFAULT_CLOSE_AD_BUTTON_LABEL

    val reportAdButtonLabel: String
        get() = this.getSharedPreferencesNullableString(
            REPORT_AD_BUTTON_LABEL_KEY,
            DEFAULT_REPORT_AD_BUTTON_LABEL
        ) ?: DEFAULT_REPORT_AD_BUTTON_LABEL

    /**
     * Booleans have no null sentinel. They are read straight from preferences, and the default
     * applies only while the key is absent.
     */
    val coppaApplies: Boolean
        get() = this.preferenceInstance.getBoolean(
            COPPA_APPLIES_KEY,
            DEFAULT_COPPA_APPLIES
        )

    val gdprApplies: Boolean
        get() = this.preferenceInstance.getBoolean(
            GDPR_APPLIES_KEY,
            DEFAULT_GDPR_APPLIES
        )

    /**
     * The stored value is returned as written by setSessionConfiguration, with no unit conversion.
     * The fallback is 7.
     */
    val requestTimeout: Long
        get() = this.getSharedPreferencesNullableLong(
            REQUEST_TIMEOUT_KEY,
            DEFAULT_REQUEST_TIMEOUT
        ) ?: DEFAULT_REQUEST_TIMEOUT

    val audioMimeTypes: List<String>
        get() {
            val type = object : TypeToken<List<String>>() {}.type
            val mimeTypes = getSharedPreferencesNullableString(
                AUDIO_MIME_TYPES_KEY,
                DEFAULT_AUDIO_MIME_TYPES
            )
            return Gson().fromJson(mimeTypes, type)
        }

    val bannerMimeTypes: List<String>
        get() {
            val type = object : TypeToken<List<String>>() {}.type
            val mimeTypes = getSharedPreferencesNullableString(
                BANNER_MIME_TYPES_KEY,
                DEFAULT_BANNER_MIME_TYPES
            )
            return Gson().fromJson(mimeTypes, type)
        }

    val country: Country?
        get() {
            // "{}" is both the default for an absent key and the marker for "no country", and
            // either case yields null. The value is then fetched a second time for parsing.
            if (getSharedPreferencesNullableString(COUNTRY_KEY, "{}") == "{}") {
                return null
            }

            val countryJSON = getSharedPreferencesNullableString(COUNTRY_KEY, "{}")
            // Gson maps the JSON fields onto Country by reflection. resetCountryAdAvailability
            // relies on this to get the code and the ads back.
            return Gson().fromJson(countryJSON, Country::class.java)
        }

    val allowMarkup: Boolean
        get() = this.preferenceInstance.getBoolean(
            ALLOW_MARKUP_KEY,
            DEFAULT_ALLOW_MARKUP
        )

    /**
     * The value is in milliseconds. A configuration value of 3 seconds is stored as 3000, and an
     * unset or null one gives 5000.
     */
    val timeUntilSkipAppears: Long
        get() = this.getSharedPreferencesNullableLong(
            TIME_UNTIL_SKIP_APPEARS_KEY,
            DEFAULT_TIME_UNTIL_SKIP_APPEARS
        ) ?: DEFAULT_TIME_UNTIL_SKIP_APPEARS

    val minAdDurationForSkipButtonToAppear: Long
        get() = this.getSharedPreferencesNullableLong(
            MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR_KEY,
            DEFAULT_MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR
        ) ?: DEFAULT_MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR

    val maxAdCacheAttempts: Int?
        get() = this.getSharedPreferencesNullableInt(
            MAX_AD_CACHE_ATTEMPTS_KEY,
            DEFAULT_MAX_AD_CACHE_ATTEMPTS
        )

    /**
     * Returns the stored JSON array of unit strings. With no key it parses "[]" to an empty list.
     */
    val cachedAdUnits: List<String>?
        get() {
            val type = object : TypeToken<List<String?>?>() {}.type
            val cachedAdArrayJSON = getSharedPreferencesNullableString(
                CACHED_AD_UNITS_KEY,
                DEFAULT_CACHED_AD_UNITS
            )

            // Any parse failure of malformed stored JSON is swallowed and reported as null instead
            // of thrown.
            return try {
                Gson().fromJson(cachedAdArrayJSON, type)
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Stored as a Float because SharedPreferences has no double type, then widened here. The -197f
     * sentinel or default still maps to null before the conversion.
     */
    val adCacheInterval: Double?
        get() = this.getSharedPreferencesNullableFloat(
            AD_CACHE_INTERVAL_KEY,
            DEFAULT_AD_CACHE_INTERVAL
        )?.toDouble()

    val adCacheMaxImpressions: Int?
        get() = this.getSharedPreferencesNullableInt(
            AD_CACHE_MAX_IMPRESSIONS_KEY,
            DEFAULT_AD_CACHE_MAX_IMPRESSIONS
        )

    /**
     * A null maxAds in the configuration is stored as the -197 sentinel and comes back as 1
     * through the elvis fallback.
     */
    val maxAds: Int
        get() = this.getSharedPreferencesNullableInt(
            MAX_ADS_KEY,
            DEFAULT_MAX_ADS
        ) ?: DEFAULT_MAX_ADS

    /**
     * The value is returned as stored, with no scaling applied to it, unlike the skip timings.
     */
    val omImpressionDelay: Long
        get() = this.getSharedPreferencesNullableLong(
            OPEN_MEASUREMENT_IMPRESSION_DELAY,
            DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY
        ) ?: DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY

    /**
     * Writes every configuration field to its own key. Null fields become sentinels, so the
     * getters later return their defaults or null. Most values are written through the typed
     * setters, each of which opens and applies its own editor. The getters only see the new values
     * once the calls below have run.
     */
    fun setSessionConfiguration(config: SessionConfiguration) {
        val preferences = this.preferenceInstance
        // Only the three putBoolean calls use this local editor. Those booleans are saved when
        // editor.apply() runs at the end of the method.
        val editor = preferences.edit()

        setSharedPreferencesString(
            TRACKING_URL_KEY,
            config.trackingURL
        )
        setSharedPreferencesString(
            NON_TRACKING_URL_KEY,
            config.nonTrackingURL
        )
        setSharedPreferencesString(
            ERROR_URL_KEY,
            config.errorURL
        )
        setSharedPreferencesString(
            AD_REPORT_URL_KEY,
            config.adReportURL
        )

        // Headers are kept as a JSON object string and parsed back by the headers getter.
        setSharedPreferencesString(
            HEADERS_KEY,
            Gson().toJson(config.headers)
        )

        setSharedPreferencesInt(
            FREQUENCY_CAP_IMPRESSIONS_KEY,
            config.frequencyCapImpressions
        )
        setSharedPreferencesFloat(
            FREQUENCY_CAP_DURATION_KEY,
            config.frequencyCapDuration
        )
        setSharedPreferencesFloat(
            REWARDED_VOLUME_THRESHOLD_KEY,
            config.rewardedVolumeThreshold
        )
        setSharedPreferencesFloat(
            SKIPPABLE_VOLUME_THRESHOLD_KEY,
            config.skippableVolumeThreshold
        )
        setSharedPreferencesFloat(
            BACKGROUND_VOLUME_THRESHOLD_KEY,
            config.backgroundVolumeThreshold
        )
        setSharedPreferencesString(
            RAISE_VOLUME_NOTICE_LABEL_KEY,
            config.raiseVolumeNoticeLabel
        )
        setSharedPreferencesString(
            UNMUTE_NOTICE_LABEL_KEY,
            config.unmuteNoticeLabel
        )
        setSharedPreferencesString(
            RAISE_VOLUME_BUTTON_LABEL_KEY,
            config.raiseVolumeButtonLabel
        )
        setSharedPreferencesString(
            CLOSE_AD_BUTTON_LABEL_KEY,
            config.closeAdButtonLabel
        )
        setSharedPreferencesString(
            REPORT_AD_BUTTON_LABEL_KEY,
            config.reportAdLabel
        )
        editor.putBoolean(
            COPPA_APPLIES_KEY,
            config.coppaApplies
        )
        editor.putBoolean(
            GDPR_APPLIES_KEY,
            config.gdprApplies
        )

        setSharedPreferencesLong(REQUEST_TIMEOUT_KEY, config.requestTimeout)

        setSharedPreferencesString(
            AUDIO_MIME_TYPES_KEY,
            Gson().toJson(config.audioMimeTypes)
        )
        setSharedPreferencesString(
            BANNER_MIME_TYPES_KEY,
            Gson().toJson(config.bannerMimeTypes)
        )

        // The whole country, including its ad list, is stored as one JSON string. The country
        // getter and resetCountryAdAvailability read it from there.
        setSharedPreferencesString(COUNTRY_KEY, Gson().toJson(config.country))

        editor.putBoolean(ALLOW_MARKUP_KEY, config.allowMarkup)

        // Configuration values are in seconds, stored in milliseconds
        setSharedPreferencesLong(
            TIME_UNTIL_SKIP_APPEARS_KEY,
            config.timeUntilSkipAppears?.times(1000)
        )

        setSharedPreferencesLong(
            MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR_KEY,
            config.minAdDurationForSkipButtonToAppear?.times(1000)
        )

        // When adCache is null, every safe call below yields null. All four ad-cache keys then
        // receive their sentinels, and the nullable getters report null.
        setSharedPreferencesInt(
            MAX_AD_CACHE_ATTEMPTS_KEY,
            config.adCache?.maxRetries
        )
        setSharedPreferencesFloat(
            AD_CACHE_INTERVAL_KEY,
            config.adCache?.retryInterval?.toFloat()
        )
        setSharedPreferencesString(
            CACHED_AD_UNITS_KEY,
            Gson().toJson(config.adCache?.units)
        )
        setSharedPreferencesInt(
            AD_CACHE_MAX_IMPRESSIONS_KEY,
            config.adCache?.maxImpressions
        )
        setSharedPreferencesInt(MAX_ADS_KEY, config.maxAds)

        setSharedPreferencesLong(OPEN_MEASUREMENT_IMPRESSION_DELAY, config.omImpressionDelay)

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // The booleans become visible to readers from here on.
        editor.apply()
    }

    /**
     * Clears frequency capping and ad caching to their null sentinels and marks every ad of the
     * stored country as available again. URLs, labels and the other settings are left untouched.
     */
    override fun revertToDefaultConfigurationForCriticalValues() {
        resetFrequencyCapping()
        resetCountryAdAvailability()
        resetAdCachingConfiguration()
    }

    /**
     * Writes sentinels rather than removing the keys. The ad-cache getters therefore return null,
     * just as they do when the keys were never set.
     */
    private fun resetAdCachingConfiguration() {
        setSharedPreferencesInt(MAX_AD_CACHE_ATTEMPTS_KEY, null)
        setSharedPreferencesFloat(AD_CACHE_INTERVAL_KEY, null)
        setSharedPreferencesString(CACHED_AD_UNITS_KEY, null)
        setSharedPreferencesInt(AD_CACHE_MAX_IMPRESSIONS_KEY, null)
    }

    private fun resetCountryAdAvailability() {
        // Reads through the country getter, so nothing is written when no country has been stored.
        val country = country

        if (country != null) {
            val countryCode = country.code
            // copy keeps each ad's other fields and only forces available to true. The country
            // code is carried over unchanged.
            val ads: List<CountryAd> = country.ads.map {
                it.copy(available = true)
            }

            val resetCountry = Country(countryCode, ads)
            // Overwrites the stored country JSON, so later reads of country see every ad as
            // available.
            setSharedPreferencesString(COUNTRY_KEY, Gson().toJson(resetCountry))
        }
    }

    /**
     * Both frequency cap values become null for their nullable getters.
     */
    private fun resetFrequencyCapping() {
        setSharedPreferencesInt(FREQUENCY_CAP_IMPRESSIONS_KEY, null)
        setSharedPreferencesFloat(FREQUENCY_CAP_DURATION_KEY, null)
    }

    /**
     * Each call opens its own editor and applies it at once. A null value is stored as -197 so
     * that getSharedPreferencesNullableInt can tell it apart.
     */
    override fun setSharedPreferencesInt(key: String, value: Int?) {
        val preferences = this.preferenceInstance
        val editor = preferences.edit()

        editor.putInt(key, value ?: DEFAULT_NULLABLE_INT)
        editor.apply()
    }

    override fun getSharedPreferencesNullableInt(key: String, defaultValue: Int): Int? {
        return try {
            // getInt throws ClassCastException when the key holds a non-int value. The catch below
            // turns that into null.
            val response = this.preferenceInstance.getInt(key, defaultValue)

            // The explicit return inside try gives the value of the whole try expression. A stored
            // or default -197 becomes null.
            return if (response == DEFAULT_NULLABLE_INT) null else response
        } catch (e: Exception) {
            null
        }
    }

    override fun setSharedPreferencesFloat(key: String, value: Float?) {
        val preferences = this.preferenceInstance
        val editor = preferences.edit()

        // Null becomes -197f. Floats are compared for exact equality on read, which holds because
        // the same literal is written and read.
        editor.putFloat(key, value ?: DEFAULT_NULLABLE_FLOAT)
        editor.apply()
    }

    override fun getSharedPreferencesNullableFloat(key: String, defaultValue: Float): Float? {
        return try {
            val response = this.preferenceInstance.getFloat(key, defaultValue)

            // Any stored float exactly equal to -197f, including the default passed in, is
            // reported as null.
            return if (response == DEFAULT_NULLABLE_FLOAT) null else response
        } catch (e: Exception) {
            null
        }
    }

    override fun setSharedPreferencesString(key: String, value: String?) {
        val preferences = this.preferenceInstance
        val editor = preferences.edit()

        // Null is stored as the text "null string". The nullable string getter recognises that
        // exact text and returns null.
        editor.putString(key, value ?: DEFAULT_NULLABLE_STRING)
        editor.apply()
    }

    override fun setSharedPreferencesLong(key: String, value: Long?) {
        val preferences = this.preferenceInstance
        val editor = preferences.edit()

        // Null becomes -197L, the sentinel that getSharedPreferencesNullableLong checks for.
        editor.putLong(key, value ?: DEFAULT_NULLABLE_LONG)
        editor.apply()
    }

    override fun getSharedPreferencesNullableLong(key: String, defaultValue: Long): Long? {
        return try {
            val response = this.preferenceInstance.getLong(key, defaultValue)

            // A stored or default -197 is reported as null. Wrong-typed values throw and are also
            // reported as null through the catch.
            return if (response == DEFAULT_NULLABLE_LONG) null else response
        } catch (e: Exception) {
            null
        }
    }

    override fun getSharedPreferencesNullableString(key: String, defaultValue: String): String? {
        return try {
            val response = this.preferenceInstance.getString(key, defaultValue)

            // Only the exact sentinel text maps to null. Any other string, including "{}" or "[]",
            // is returned unchanged for the caller to parse.
            return if (response == DEFAULT_NULLABLE_STRING) null else response
        } catch (e: Exception) {
            null
        }
    }

    override fun getSharedPreferencesNullableList(
        key: String,
        defaultValue: List<String>
    ): List<String>? {
        return try {
            // The default list is turned into JSON so it can serve as the getString fallback.
            // Stored and default values then follow the same parsing path.
            val defaultValueStringified = Gson().toJson(defaultValue)

            val response = this.preferenceInstance.getString(key, defaultValueStringified)
            // Parses the JSON array into a typed list. Malformed text or a non-string value under
            // the key throws and is caught, giving null.
            Gson().fromJson(response, object : TypeToken<List<String>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Looked up on each access rather than kept in a field. Android returns the same instance for
     * the same file name within a process, so every setter and getter shares one store.
     */
    private val preferenceInstance: SharedPreferences
        get() = this.context.getSharedPreferences(this.evtavioPreferencesKey, MODE_PRIVATE)
}
