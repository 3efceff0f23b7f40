/*
 * Parses a colon-separated runtime string into W2eLetterRevealV2Runtimes, choosing each value by
 * the user's recent activity. The user's seven-day average of main puzzle clears and of placement
 * impressions, each per active day, are placed into buckets by threshold lists. Those two bucket
 * indices then select one cell from each value grid in the string. getJsonObject later adds the
 * parsed runtimes to current averages for the game. loadRuntimes must run first, because the grid
 * lookups and getJsonObject depend on the state it sets.
 */
package `in`.mellavo.admon.features.w2eLetterRevealV2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

class W2eLetterRevealV2Model(private val historicClient: HistoricClient) {
    /**
     * Set only by loadRuntimes; it stays null if loading stops before the object is built.
     */
    var w2eLetterRevealV2Runtimes: W2eLetterRevealV2Runtimes? = null
        private set
    /**
     * All four stay at -1 until the threshold lists are parsed; each size is the number of
     * thresholds in its list.
     */
    private var clearPerDauDayBucketIndex = -1
    private var w2ePerDauDayBucketIndex = -1
    private var clearsPerDauDayBucketSize = -1
    private var w2ePerDauDayBucketSize = -1

    /**
     * Starts true and is only ever set to false, by a grid shape mismatch; loadRuntimes returns it
     * as its result.
     */
    private var runtimesParsedCorrectly = true


    /**
     * A single invalid segment rejects the whole runtime string.
     */
    private fun areRuntimeStringsValid(runtimeData: List<String>): Boolean {
        for(runtime in runtimeData){
            if(!MediationUtil.isStringValid(runtime)){
                return false
            }
        }
        return true
    }
    /**
     * The runtime is an underscore-separated list of thresholds. The returned index is the bucket
     * for the user's average main puzzle clears per active day over the last seven days.
     */
    private fun getClearsPerDauDayBucketIndex(runtime: String): Int {
        val clearsPerDauDayLevelPair = runtime.split("_").map { it.toDouble() }

        val endDate = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        val startDate = MediationUtil.getDMinusNthDayMidnightTimestamp(7)
        val dauDaysLastNDays = historicClient.getDauDaysLastNDays(startDate, endDate)
        val clearsLastNDays = historicClient.getPuzzleClearCount("main", startDate, endDate).first
        println("mediation log: adsSdk: dau and clears $dauDaysLastNDays $clearsLastNDays")
        val averageClearsPerDauDay = if(dauDaysLastNDays > 0) clearsLastNDays.toDouble() / dauDaysLastNDays else 0.0

        // With thresholds "0_5_10" and an average of 7, the last threshold the average reaches is
        // 5, so the index is 1. An average below every threshold gives -1.
        var index = clearsPerDauDayLevelPair.indexOfLast { averageClearsPerDauDay >= it }
        clearsPerDauDayBucketSize = clearsPerDauDayLevelPair.size
        return index
    }

    /**
     * Rows are separated by "@" and columns by "_": a row for each clears bucket and a column for
     * each impression bucket. With "1_2@3_4@5_6", clears index 1 and impression index 1, the value
     * is 4.
     */
    private fun getRuntimeValueBasedOnBuckets(runtime: String): Int {
        val runtimeValues = runtime.split("@").map { it ->
            it.split("_").map{
                it.toInt()
            }
        }
        // The grid's shape must match both threshold lists. A mismatch returns -1 and marks the
        // load as failed, but parsing of the remaining fields goes on.
        if(runtimeValues.size != clearsPerDauDayBucketSize) {
            runtimesParsedCorrectly = false
            return -1
        }
        if(runtimeValues.isNotEmpty()){
            for(runtimeElementList in runtimeValues){
                if(runtimeElementList.size != w2ePerDauDayBucketSize) {
                    runtimesParsedCorrectly = false
                    return -1
                }
            }
        }
        return runtimeValues[clearPerDauDayBucketIndex][w2ePerDauDayBucketIndex]
    }

    /**
     * Same bucketing as for clears, using the impression count returned by
     * getPlacementImpsLastNDays for the arguments 3 and 1 over the same seven-day window.
     */
    private fun getW2ePerDauBucketIndex(runtime: String): Int {
        val w2ePerDauPair = runtime.split("_").map { it.toDouble() }

        val endDate = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        val startDate = MediationUtil.getDMinusNthDayMidnightTimestamp(7)
        val dauDaysLastNDays = historicClient.getDauDaysLastNDays(startDate, endDate)
        val w2eSumLastNDays = historicClient.getPlacementImpsLastNDays(3, 1, startDate, endDate).first
        println("mediation log: adsSdk: dau and w2e sum $dauDaysLastNDays $w2eSumLastNDays")
        val averageW2ePerDauDay = if(dauDaysLastNDays > 0) w2eSumLastNDays.toDouble() / dauDaysLastNDays else 0.0

        var index = w2ePerDauPair.indexOfLast { averageW2ePerDauDay >= it }
        w2ePerDauDayBucketSize = w2ePerDauPair.size
        return index
    }

    /**
     * Returns the runtimes serialized as JSON, plus "awb" (average wallet balance) and "wpd"
     * (average impressions per active day), both recomputed on each call. Both averages are 0 when
     * there were no active days.
     */
    fun getJsonObject(): JsonObject? {
        val endDate = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        val startDate = MediationUtil.getDMinusNthDayMidnightTimestamp(7)
        val dauDaysLastNDays = historicClient.getDauDaysLastNDays(startDate, endDate)
        val averageWalletBalance: Double
        val averageW2ePerDauDay: Double
        val walletBalanceSumLastNDays = historicClient.getWalletBalanceSumLastNDays(startDate, endDate)
        val w2eSumLastNDays = historicClient.getPlacementImpsLastNDays(3, 1, startDate, endDate).first
        if(dauDaysLastNDays > 0) {
            averageWalletBalance = walletBalanceSumLastNDays / dauDaysLastNDays.toDouble()
            averageW2ePerDauDay = w2eSumLastNDays / dauDaysLastNDays.toDouble()
        } else {
            averageWalletBalance = 0.0
            averageW2ePerDauDay = 0.0
        }
        val jsonObject = buildJsonObject {
            put("awb", JsonPrimitive(averageWalletBalance))
            put("wpd", JsonPrimitive(averageW2ePerDauDay))
        }
        var w2eLetterRevealV2RuntimesJsonObject: JsonObject? = null
        val runtimes = w2eLetterRevealV2Runtimes
        if(runtimes != null) w2eLetterRevealV2RuntimesJsonObject = Json.encodeToJsonElement(runtimes).jsonObject
        // Because "awb" and "wpd" are on the right of plus, they replace any runtime fields with
        // the same names. The result is null when no runtimes have been loaded.
        return if(w2eLetterRevealV2RuntimesJsonObject != null) JsonObject(w2eLetterRevealV2RuntimesJsonObject.plus(jsonObject)) else null
    }

    /**
     * Layout: segments 0–13 are for payers and 14–27 for non-payers. Within a group the first
     * segment is the feature flag, the next two are the clears and impression threshold lists, and
     * the remaining eleven are value grids. Segments 28 and 29 are minDiff and walletBalanceCap,
     * shared by both groups.
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        if(!MediationUtil.isStringValid(runtimeString)) return false
        return try {
            val runtimeData = runtimeString.split(":")
            // Segment 29 is the last one read, so fewer than 30 segments cannot be parsed.
            if(runtimeData.size < 30) {
                return false
            }
            if(!areRuntimeStringsValid(runtimeData)) return false
            var startIndex = 0
            if(!historicClient.userPayerStatus){
                startIndex = 14
            }
            // The bucket indices must be set before any grid lookup, because
            // getRuntimeValueBasedOnBuckets reads these indices and the bucket sizes.
            clearPerDauDayBucketIndex = getClearsPerDauDayBucketIndex(runtimeData[startIndex + 1])
            w2ePerDauDayBucketIndex = getW2ePerDauBucketIndex(runtimeData[startIndex + 2])
            // An average below the first threshold of either list has no bucket, so loading fails.
            if(clearPerDauDayBucketIndex == -1 || w2ePerDauDayBucketIndex == -1) return false
            
            val featureFlag = runtimeData[startIndex].toInt()
            val commonLetterJokerCap = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 3])
            val initialUniformLetterCap = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 4])
            val initialUniformLetterUnlockProbability = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 5])
            val ruLetterRarityBoosterCap = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 6])
            val ruLetterRarityBoosterUnlockProbability = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 7])
            val ruVowelRarityBoosterCap = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 8])
            val ruVowelRarityBoosterUnlockProbability = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 9])
            val ruUnlockLetterForPhoneticsCap = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 10])
            val ruUnlockLetterForPhoneticsUnlockProbability = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 11])
            val lpUnlockSpellerBoosterCap = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 12])
            val lpUnlockSpellerUnlockProbability = getRuntimeValueBasedOnBuckets(runtimeData[startIndex + 13])

            val minDiff = runtimeData[28].toInt()
            val walletBalanceCap = runtimeData[29].toInt()

            w2eLetterRevealV2Runtimes = W2eLetterRevealV2Runtimes(
                featureFlag,
                initialUniformLetterCap,
                commonLetterJokerCap,
                initialUniformLetterUnlockProbability,
                ruLetterRarityBoosterCap,
                ruLetterRarityBoosterUnlockProbability,
                ruVowelRarityBoosterCap,
                ruVowelRarityBoosterUnlockProbability,
                ruUnlockLetterForPhoneticsCap,
                ruUnlockLetterForPhoneticsUnlockProbability,
                lpUnlockSpellerBoosterCap,
                lpUnlockSpellerUnlockProbability,
                minDiff,
                walletBalanceCap,
            )
            println("mediation log: adsSdk: w2eLetterRevealV2: runtimes $w2eLetterRevealV2Runtimes")
            // The runtimes object is built even when a grid mismatch has left -1 values in it;
            // this flag is what reports the failure.
            runtimesParsedCorrectly
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            false
        }
    }


}
