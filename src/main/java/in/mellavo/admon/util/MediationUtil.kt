/*
 * Helpers for ad mediation code that convert epoch times between seconds, milliseconds and day
 * starts in the system zone or UTC, and turn integer codes and short string keys into placement,
 * tracking and mediation-source names. They also include generic decoders that turn kotlinx JSON
 * arrays and objects into typed lists and maps, and a formatter that rewrites exponent notation
 * into plain decimal digits. The day helpers build on each other: today's midnight comes from the
 * current millisecond time passed to getMidNightTimeStamp, and the D-minus-N helper subtracts
 * whole days from that. The lookups keep no state, and an unknown code falls through to an empty
 * string, -1 or the input itself.
 */
@file:OptIn(kotlin.time.ExperimentalTime::class)

package `in`.mellavo.admon.util

import `in`.mellavo.admon.model.adUnitModel.AdUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

object MediationUtil {

    /**
     * The result is 00:00 UTC on whatever calendar date the instant has in the system zone, so the
     * local date is kept but its offset is dropped. In a zone ahead of UTC, an instant just after
     * local midnight still falls on the previous UTC date, yet the result is UTC midnight of the
     * new local date.
     */
    fun localMidnightToUtcMidnight(timeEpoch: Long): Long {
        val tz = TimeZone.currentSystemDefault()
        val instant = Instant.fromEpochMilliseconds(timeEpoch)

        val localDate = instant.toLocalDateTime(tz).date

        val midnightLocalLdt =
            LocalDateTime(localDate, LocalTime(0, 0, 0, 0))

        val utcMidnightInstant =
            midnightLocalLdt.toInstant(TimeZone.UTC)

        return utcMidnightInstant.toEpochMilliseconds()
    }

    /**
     * Converts epoch time to milli-second epoch even if entered epoch is
     * given in seconds
     */
    fun convertToMilliSeconds(timeStamp: Long): Long {
        // Values above 10,000,000,000 are taken as milliseconds already. Any value at or below it,
        // including zero and negatives, is treated as seconds, so 1,700,000,000 becomes
        // 1,700,000,000,000.
        return if (timeStamp > 10000000000L) {
            timeStamp
        } else {
            timeStamp * 1000L
        }
    }

    /**
     * The JVM name keeps this getter from compiling to the same Java method as
     * getCurrentTimestamp() below. Each read calls that function again.
     */
    @get:JvmName("currentTimestamp")
    val currentTimestamp: Long
        get() = getCurrentTimestamp()

    fun getCurrentTimestamp(): Long {
        val tz = TimeZone.currentSystemDefault()
        val instant = kotlinx.datetime.Clock.System.now()
        val ldt = instant.toLocalDateTime(tz)
        // Converting to local date-time and back through the same zone normally gives the same
        // instant. epochSeconds then drops the sub-second part.
        val instant2 = ldt.toInstant(tz)
        return instant2.epochSeconds
    }

    /**
     * Same round trip as getCurrentTimestamp but keeps milliseconds; getTodayMidNightTimeStamp
     * uses this value.
     */
    fun getCurrentTimestampMs(): Long {
        val tz = TimeZone.currentSystemDefault()
        val instant = kotlinx.datetime.Clock.System.now()
        val ldt = instant.toLocalDateTime(tz)
        val instant2 = ldt.toInstant(tz)
        return instant2.toEpochMilliseconds()
    }

    /**
     * Returns the epoch ms of 00:00 on the instant's calendar date in the chosen zone. With useUtc
     * true, 90,000,000 ms (25 hours) gives 86,400,000.
     */
    fun getMidNightTimeStamp(timeEpoch: Long, useUtc: Boolean = false): Long {
        val instant = Instant.fromEpochMilliseconds(timeEpoch)

        val zoneId = if (useUtc) {
            TimeZone.UTC
        } else {
            TimeZone.currentSystemDefault()
        }

        val localDate = instant.toLocalDateTime(zoneId).date
        val startOfDay = LocalDateTime(
            localDate,
            LocalTime(0, 0)
        )

        return startOfDay.toInstant(zoneId)
            .toEpochMilliseconds()
    }

    fun subtractNDays(timeStamp: Long, n: Int): Long {
        // The leading 1L makes the product Long, so n = 30 yields 2,592,000,000 ms, past Int's
        // 2,147,483,647. Each day counts as exactly 86,400,000 ms, and a negative n moves the time
        // forward.
        return timeStamp - (1L * n * 24 * 60 * 60 * 1000)
    }

    /**
     * Same JVM-name reason as currentTimestamp, here against getTodayMidNightTimeStamp().
     */
    @get:JvmName("todayMidNightTimeStamp")
    val todayMidNightTimeStamp: Long
        get() = getTodayMidNightTimeStamp()

    fun getTodayMidNightTimeStamp(): Long {
        return getMidNightTimeStamp(getCurrentTimestampMs(), false)
    }

    fun getDMinusNthDayMidnightTimestamp(n: Int): Long {
        // Subtracts n fixed 24-hour blocks from today's local midnight rather than stepping
        // calendar dates; n = 0 returns today's midnight.
        return getTodayMidNightTimeStamp() - (1L * n * 24 * 60 * 60 * 1000)
    }

    /**
     * Codes 1 to 7 have names and any other code yields an empty string. getTrackP produces the
     * same strings for its overrides.
     */
    fun getNameForGamePlacement(gamePlacement: Int): String {
        return when (gamePlacement) {
            3 -> {
                "w2e"
            }
            1 -> {
                "interstitial"
            }
            2 -> {
                "banner"
            }
            4 -> {
                "app_open"
            }
            5 -> {
                "mid_interstitial"
            }
            6 -> {
                "audio"
            }
            7 -> {
                "screen_transition"
            }
            else -> {
                ""
            }
        }
    }

    fun getIdentifierForAdType(adType: Int): String {
        // Only codes 1, 2, 3, 4, 7 and 8 have identifiers; 5, 6 and all others give an empty
        // string.
        return when(adType) {
            1 -> {
                "IT"
            }
            3 -> {
                "RV"
            }
            2 -> {
                "BN"
            }
            4 -> {
                "AO"
            }

            7 -> {
                "RA"
            }

            8 -> {
                "SK"
            }
            else -> {
                ""
            }
        }
    }

    fun getAdTypeTrackingNameForAdUnit(adUnit: AdUnit): String {
        // Keyed on psAdType, not on placement. Code 3 gives "w2e" as in the placement table, while
        // 7 and 8 give audio names that getNameForGamePlacement does not have.
        val adType = adUnit.psAdType
        return when (adType) {
            3 -> {
                "w2e"
            }

            4 -> {
                "app_open"
            }

            1 -> {
                "interstitial"
            }

            2 -> {
                "banner"
            }

            7 -> {
                "audio_rewarded"
            }

            8 -> {
                "audio_skippable"
            }

            else -> {
                ""
            }
        }
    }

    fun getTrackerForMediationSource(mediationSource: Int): String {
        // The argument is ignored, and every source gets the same tracker name.
        return "ad_tracking_max"
    }

    fun getNetworkNameForKey(networkKey: String): String {
        // Matching is exact and case-sensitive, so an unknown key such as "AP" comes back
        // unchanged.
        return when (networkKey) {
            "ap" -> {
                "applovin"
            }

            "bd" -> {
                "bidmachine"
            }

            "im" -> {
                "inmobi"
            }

            else -> {
                networkKey
            }
        }
    }

    fun getTrackP(adUnit: AdUnit): String {
        // Starts from the unit's stored trackP and replaces it with the first matching display
        // case, checked in the order below. A unit matching both the w2e and the interstitial
        // conditions is reported as "w2e", and with no match trackP is returned unchanged.
        var trackP = adUnit.trackP
        if(adUnit.isInterstitialShownAsRewardedVideo ||
            adUnit.isRvBackfillShownAsRewardedVideo()) {
            trackP = "w2e"
        }else if (adUnit.isRewardedVideoShownAsInterstitial || adUnit.isRvBackfillShownAsInterstitial()) {
            trackP = "interstitial"
        }else if(adUnit.isInterstitialShownAsAppOpen() || adUnit.isRvBackfillShownAsAppOpen()) {
            trackP = "app_open"
        }else if((adUnit.isRvShownAsMidPuzzleAd() || adUnit.isRvBackFillShownAsMidPuzzleAd()) || adUnit.isInterstitialShownAsMidPuzzleAd()) {
            trackP = "mid_interstitial"
        }

        return trackP
    }

    fun isStringValid(str: String?): Boolean {
        // Only null and "" fail; whitespace such as " " passes.
        if (str == null || str.isEmpty()) {
            return false
        }
        return true
    }

    fun sanitizeToLowercaseAlphabets(screen: String): String {
        // Keeps only ASCII a to z after lowercasing, so "Home Screen 2!" becomes "homescreen",
        // accented letters are dropped, and an all-symbol input yields "".
        return screen
            .trim()
            .lowercase()
            .filter { it in 'a'..'z' }
    }

    fun getMediationSourceName(mediationSource: Int): String {
        // getMediationSourceForMediationCode returns 2 and 7, which name ODEEO and EVTAVIO in this
        // table.
        return when(mediationSource) {
            1 -> {
                "MAX"
            }

            2 -> {
                "ODEEO"
            }

            3 -> {
                "POSTBID"
            }

            4 -> {
                "IS"
            }

            5 -> {
                "ADMOB"
            }

            6 -> {
                "PREBID"
            }

            7 -> {
                "EVTAVIO"
            }

            else -> {
                ""
            }
        }
    }

    fun getMediationSourceForMediationCode(mediationCode: String): Int {
        // The code is lowercased first, so "OD" and "od" both give 2. Anything unknown gives -1.
        return when (mediationCode.lowercase()) {
            "od" -> {
                2
            }
            "am" -> {
                7
            }
            else -> {
                -1
            }
        }
    }

    fun getMediationSourceForAdUnitName(adUnitName: String): Int {
        // The first two characters are taken as the code, so a name shorter than two characters
        // makes substring throw StringIndexOutOfBoundsException.
        val localPrefix = adUnitName.substring(0, 2)
        return getMediationSourceForMediationCode(localPrefix)
    }

    /**
     * Each element is converted according to the reified T. A primitive that cannot be read as T,
     * or a JSON null, makes the as? T cast fail and throws "Null value found". An unsupported T
     * throws only on the first element, so an empty array returns an empty list for any T.
     * jsonPrimitive throws if a primitive type is asked for but the element is an object or array.
     */
    inline fun <reified T> JsonArray.toList(): List<T> {
        return this.map { jsonElement ->
            when (T::class) {
                Double::class -> jsonElement.jsonPrimitive.doubleOrNull
                Int::class -> jsonElement.jsonPrimitive.intOrNull
                Long::class -> jsonElement.jsonPrimitive.longOrNull
                Float::class -> jsonElement.jsonPrimitive.floatOrNull
                Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull
                String::class -> jsonElement.jsonPrimitive.contentOrNull
                JsonObject::class -> jsonElement
                JsonArray::class -> jsonElement

                // Handle Pair<Int, Int> from JsonObject with "first" and "second" keys
                Pair::class -> {
                    if (jsonElement is JsonObject &&
                        jsonElement.containsKey("first") &&
                        jsonElement.containsKey("second")
                    ) {

                        // Try to parse as Int first, fallback to Long
                        val first = jsonElement["first"]?.jsonPrimitive?.intOrNull
                        val second = jsonElement["second"]?.jsonPrimitive?.intOrNull

                        if (first != null && second != null) {
                            Pair(first, second)
                        } else {
                            // Try parsing as Long if Int fails
                            val firstLong = jsonElement["first"]?.jsonPrimitive?.longOrNull
                            // When either Int read fails, both values are read as Long and
                            // narrowed with toInt, which keeps the low 32 bits, so 4,294,967,297
                            // becomes 1.
                            val secondLong = jsonElement["second"]?.jsonPrimitive?.longOrNull
                            if (firstLong != null && secondLong != null) {
                                Pair(firstLong.toInt(), secondLong.toInt())
                            } else {
                                null
                            }
                        }
                    } else null
                }

                else -> throw IllegalArgumentException("Unsupported type: ${T::class.simpleName}")
            } as? T ?: throw IllegalArgumentException("Null value found for type: ${T::class.simpleName}")
        }.toMutableList()
    }

    /**
     * Each value must be a JSON array, converted element by element by the same rules as
     * JsonArray.toList. Keys go through keyMap only after the values are built, and if keyMap maps
     * two keys to one A, the later entry overwrites the earlier one.
     */
    inline fun <reified A, reified B> JsonObject.toMapList(keyMap: (String) -> A): Map<A, List<B>> {
        return this.mapValues { (key, jsonElement) ->
            val jsonArray =
                jsonElement as? JsonArray ?: throw IllegalArgumentException("Expected JsonArray for key: $key")

            jsonArray.map { element ->
                when (B::class) {
                    Double::class -> element.jsonPrimitive.doubleOrNull
                    Int::class -> element.jsonPrimitive.intOrNull
                    Long::class -> element.jsonPrimitive.longOrNull
                    Float::class -> element.jsonPrimitive.floatOrNull
                    Boolean::class -> element.jsonPrimitive.booleanOrNull
                    String::class -> element.jsonPrimitive.contentOrNull
                    JsonObject::class -> element
                    JsonArray::class -> element

                    // Handle Pair<Int, Int> from JsonObject with "first" and "second" keys
                    Pair::class -> {
                        if (element is JsonObject &&
                            element.containsKey("first") &&
                            element.containsKey("second")
                        ) {

                            // Try to parse as Int first, fallback to Long
                            val first = element["first"]?.jsonPrimitive?.intOrNull
                            val second = element["second"]?.jsonPrimitive?.intOrNull

                            if (first != null && second != null) {
                                Pair(first, second)
                            } else {
                                // Try parsing as Long if Int fails
                                val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                                // Same low-32-bit narrowing as in toList.
                                val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                                if (firstLong != null && secondLong != null) {
                                    Pair(firstLong.toInt(), secondLong.toInt())
                                } else {
                                    null
                                }
                            }
                        } else null
                    }

                    else -> throw IllegalArgumentException("Unsupported type: ${B::class.simpleName}")
                } as? B ?: throw IllegalArgumentException("Null value found for type: ${B::class.simpleName}")
            }.toMutableList()
        }.mapKeys { (key, _) -> keyMap(key) }.toMutableMap()
    }

    /**
     * Each value must be an object with "first" and "second" fields, passed to firstMap and
     * secondMap. The Elvis throws the "Missing" error both when a field is absent and when a
     * mapper returns null. A JSON null field counts as present, so its mapper receives JsonNull.
     * Key collisions after keyMap behave as in toMapList.
     */
    inline fun <reified A, B, C> JsonObject.toMapPair(
        keyMap: (String) -> A,
        firstMap: (JsonElement) -> B,
        secondMap: (JsonElement) -> C
    ): Map<A, Pair<B, C>> {
        return this.mapValues { (key, jsonElement) ->
            val jsonObject =
                jsonElement as? JsonObject ?: throw IllegalArgumentException("Expected JsonObject for key: $key")

            val first = jsonObject["first"]?.let { firstMap(it) } ?: throw IllegalArgumentException("Missing 'first' field in object for key: $key")
            val second = jsonObject["second"]?.let { secondMap(it) } ?: throw IllegalArgumentException("Missing 'second' field in object for key: $key")

            Pair(first, second)
        }.mapKeys { (key, _) -> keyMap(key) }.toMutableMap()
    }

    /**
     * Both this function and the Double extension would compile to toNonScientificString(double)
     * on the JVM. The JvmName gives this one a separate name for Java callers.
     */
    @JvmName("toNonScientificStringOf")
    fun toNonScientificString(value: Double): String = value.toNonScientificString()

    fun Double.toNonScientificString(): String {
        val numberString = this.toString()
        // A string without an exponent is returned as toString produced it, so "NaN", "Infinity"
        // and "0.001" pass through. Otherwise the mantissa digits are joined and the decimal point
        // is moved by the exponent.
        if (!numberString.lowercase().contains("e")) {
            return numberString
        }
        // Splitting "1.0e10" gives base "1.0" and exponent 10, so nPart below is "10" and currentN
        // is 1.
        var parts = numberString.lowercase().split("e")
        // First component has dot
        val base = parts[0]
        // Get last component as power of 10
        val exponent = parts[1].toInt()
        // Now split base into integral and decimal part
        val tPart: Pair<String, String>
        if (base.contains(".")) {
            parts = base.split(".")
            val integralPart = parts[0]
            val decimalPart = parts[1]
            tPart = Pair(integralPart, decimalPart)
        } else {
            tPart = Pair(base, "")
        }
        val integralPart = tPart.first
        val decimalPart = tPart.second

        // Build the new number with decimal part and sign
        var nPart = integralPart + decimalPart
        // Number of elements in integralPart
        val currentN = integralPart.length // This is the position where the dot is to be placed
        // If the n is greater than length of combined part, we need to append 0 to its right

        if (exponent >= 0) {
            // For "1.0e10", neededPlace is 11, past nPart's length 2, so nine zeros are appended,
            // giving "10000000000". For "1.23456789e7", neededPlace 8 lies inside the 9 digits, so
            // the point goes after the eighth: "12345678.9".
            val neededPlace = currentN + exponent
            if (neededPlace >= nPart.length) {
                nPart += "0".repeat(neededPlace - nPart.length)
            } else if (neededPlace == nPart.length) {
                // Do Nothing
            } else {
                val newIntegralPart = nPart.substring(0, neededPlace)
                val newDecimalPart = nPart.substring(neededPlace)
                nPart = "$newIntegralPart.$newDecimalPart"
            }
        } else {
            val shifter = -exponent
            // Reached when there are more integral digits than the shift. "123.4e-2" has currentN
            // 3 and shifter 2, which gives "1" + "." + "23" + "4" = "1.234".
            if (currentN > shifter) {
                // Then place needs dot - but not on left
                val newIntegralPart = integralPart.substring(0, currentN - shifter)
                val newDecimalPart = integralPart.substring(currentN - shifter)
                nPart = "$newIntegralPart.$newDecimalPart$decimalPart"
            } else {
                // For "1.234e-5", shifter 5 is not below currentN 1, so 5 − 1 = 4 zeros come
                // before the digits: "0.00001234".
                nPart = "0." + ("0".repeat(shifter - currentN)) + nPart
            }
        }
        return nPart
    }

}
