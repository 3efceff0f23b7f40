/*
 * Keeps historical ad, purchase, crash and puzzle metrics for the mediation layer. Some of this
 * lives in memory as lists and day-level maps that are stored as JSON strings in Settings. The
 * rest sits in SQL tables reached through `database`: impression-level, aggregated impression,
 * aggregated game and aggregated ad-unit rows. The constructor loads every JSON store, rolls the
 * day-level state over when the stored day has changed, and counts the current session. In-memory
 * changes made by the inc, update and migrate methods reach Settings only when saveData runs.
 * Database work switches to Dispatchers.IO, and most failures are logged through AdmonMediation's
 * config and turned into fallback results such as -1, 0 or an empty collection.
 */
package `in`.mellavo.admon.features.historicClient

import com.russhwolf.settings.Settings

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Constructing an instance has side effects. It adds one to the session count in userData and
 * immediately writes today's midnight under LAST_DAU_MIDNIGHT_TIME_STORE. Each instance therefore
 * counts as one session for the day.
 */
internal class HistoricClientModel(
    val database: MainAppDatabase,
    private val settings: Settings,
) {

    // Coroutine level synchronization
    private val adUnitDataLock = Mutex()
    /**
     * Held by upsertDayLevelData across its whole IO call. Two impressions arriving together then
     * update the day-level rows one after the other.
     */
    private val dayLevelDataLock = Mutex()
    /**
     * Held while saveData serializes every store and while the puzzle-clear list is changed by
     * upsertPuzzleClearData or updateInterstitialSeenOnPuzzleClear. It is a non-reentrant Mutex,
     * so code already holding it must not call saveData.
     */
    private val saveDataLock = Mutex()

    /**
     * Most recent clear first: upsertPuzzleClearData inserts at index 0, which is the entry
     * updateInterstitialSeenOnPuzzleClear flags. Migration appends at the end instead. Each
     * insertion trims the last element once the size reaches 100.
     */
    private var puzzleClearDetails: MutableList<PuzzleClearData> = mutableListOf()
    /**
     * One entry per day. createNewDauData puts today's entry at the front, so
     * getTotalCrashesForDauDays reads the newest days first. getDauDaysLastNDays counts entries by
     * their midnight stamp.
     */
    private var crashesData: MutableList<CrashesData> = mutableListOf()
    /**
     * The reference can only be replaced here, but other classes can still change its fields. The
     * methods below also change them directly, and the changes persist only through saveData.
     */
    var userData: UserData
        private set
    /**
     * Per-day request counters keyed by ad unit name; this map and the next two are emptied in
     * init when the day changes.
     */
    private var adUnitDayData: AdUnitDayData
    /**
     * Per-day request counters keyed by the integer ad type, filled by incRequestCount alongside
     * the ad-unit map.
     */
    private var adTypeDayData: AdTypeDayRequest
    /**
     * Per-day request counters keyed by integer game placement, filled by
     * incGameRequestCountForPlacement.
     */
    private var gameRequestDayData: GameRequestDayData


    init {
        // An absent key leaves the empty list from the field initializer. init has no catch, so
        // malformed JSON here or below makes the constructor throw.
        val clearDataStr = settings.getStringOrNull("PUZZLE_CLEARS_DATA_STORE")
        if (clearDataStr != null) {
            puzzleClearDetails = Json.decodeFromString<List<PuzzleClearData>>(clearDataStr).toMutableList()
        }

        val crashesDataStr = settings.getStringOrNull("CRASHES_DATA_STORE")
        if (crashesDataStr != null) {
            crashesData = Json.decodeFromString<List<CrashesData>>(crashesDataStr).toMutableList()
        }

        val userDataStr = settings.getStringOrNull("USER_DATA_STORE")
        userData = if (userDataStr != null) {
            Json.decodeFromString<UserData>(userDataStr)
        } else {
            UserData(-1L, false, false, 0.0, mutableMapOf(), false, -1)
        }

        val adUnitDayStr = settings.getStringOrNull("AD_UNIT_DAY_DATA")
        adUnitDayData = if (adUnitDayStr == null) {
            AdUnitDayData(mutableMapOf())
        } else {
            Json.decodeFromString(adUnitDayStr)
        }

        val adTypeDayStr = settings.getStringOrNull("AD_TYPE_DAY_DATA")
        adTypeDayData = if (adTypeDayStr == null) {
            AdTypeDayRequest(mutableMapOf())
        } else {
            Json.decodeFromString(adTypeDayStr)
        }

        val gameRequestDayStr = settings.getStringOrNull("GAME_REQUEST_DAY_DATA")
        gameRequestDayData = if (gameRequestDayStr == null) {
            GameRequestDayData(mutableMapOf())
        } else {
            Json.decodeFromString(gameRequestDayStr)
        }
        // Day rollover: the stored value is the midnight of the last day this model was
        // constructed. Any different value resets the session count and the three day maps, for
        // example yesterday's stamp with a session count of 5. On a first run nothing is stored,
        // so nothing is reset.
        val lastDauDayStr = settings.getStringOrNull("LAST_DAU_MIDNIGHT_TIME_STORE")
        if (lastDauDayStr != null) {
            // toLong throws NumberFormatException on a non-numeric stored value, which also
            // escapes the constructor.
            if (lastDauDayStr.toLong() != MediationUtil.getTodayMidNightTimeStamp()) {
                userData.currentDaySessionCount = 0
                adUnitDayData = AdUnitDayData(mutableMapOf())
                adTypeDayData = AdTypeDayRequest(mutableMapOf())
                gameRequestDayData = GameRequestDayData(mutableMapOf())
            }
        }
        // Runs after the possible reset. In the example above the count becomes 0 and then 1; with
        // no rollover it continues from the loaded value.
        userData.currentDaySessionCount += 1
        // Written at once, while the reset maps and session count reach Settings only when
        // saveData runs.
        settings.putString("LAST_DAU_MIDNIGHT_TIME_STORE", MediationUtil.getTodayMidNightTimeStamp().toString())
    }

    /**
     * Called from updateForAdImpression. The lock covers the IO switch and the delegated upsert,
     * and any exception is logged with the impression data rather than rethrown.
     */
    private suspend fun upsertDayLevelData(data: ImpressionData) {
        dayLevelDataLock.withLock {
            try {
                withContext(Dispatchers.IO) {
                    upsertDayLevelDataOnIo(data, this@HistoricClientModel)
                }
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(
                    Exception(
                        "mediation log: adsSdk: historic client: upsertDayLevelData: $data ::Exception: $e",
                        e,
                    ),
                )
            }
        }
    }

    /**
     * Updates the single lifetime row for an (adType, gamePlacement, mediationSource) key. It
     * inserts a row with an impression count of 1 and the impression's clicks, or passes the same
     * revenue, 1 and clicks to updateLifetime, whose query decides how they combine with the row.
     * Unlike the day-level upsert, no mutex is held here.
     */
    private suspend fun upsertLifetimeData(data: ImpressionData) {
        try {
            withContext(Dispatchers.IO) {
                val existingLifetimeValue = database.aggregatedImpressionDataQueries.getLifetime(
                    data.adType,
                    data.gamePlacement,
                    data.mediationSource,
                ).executeAsOneOrNull()
                // A row whose revenueSum is null is handled the same as a missing row, so
                // insertLifetime runs for it.
                if (existingLifetimeValue?.revenueSum == null) {
                    database.aggregatedImpressionDataQueries.insertLifetime(
                        data.revenue,
                        1,
                        data.clicks,
                        data.adType,
                        data.gamePlacement,
                        data.mediationSource,
                    )
                } else {
                    database.aggregatedImpressionDataQueries.updateLifetime(
                        data.revenue,
                        1,
                        data.clicks,
                        data.adType,
                        data.gamePlacement,
                        data.mediationSource,
                    )
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Removes rows older than the midnight 28 days back from the three aggregated tables;
     * impression-level rows are not touched here. There is no catch, so a query failure reaches
     * the caller.
     */
    suspend fun clearPreviousData() {
        // remove details older than 4 weeks
        withContext(Dispatchers.IO) {
            val deleteTimeStamp = MediationUtil.getDMinusNthDayMidnightTimestamp(28)
            database.aggregatedImpressionDataQueries.deletePreviousData(deleteTimeStamp)
            database.aggregatedGameDataQueries.deletePreviousData(deleteTimeStamp)
            database.aggregatedAdUnitDataQueries.deletePreviousData(deleteTimeStamp)
        }
    }

    /**
     * Starts today's crash entry with a count of 0. Only the front entry is checked, so a second
     * call on the same day adds nothing. If the list has an older front entry, or is empty, the
     * new entry goes in at index 0.
     */
    fun createNewDauData() {
        if (crashesData.size != 0) {
            if (crashesData[0].midNightTimeStamp == MediationUtil.getMidNightTimeStamp(
                    MediationUtil.getCurrentTimestampMs(),
                    true,
                )
            ) {
                return
            }
        }
        val crashData = CrashesData(MediationUtil.getMidNightTimeStamp(MediationUtil.getCurrentTimestampMs(), true), 0)
        crashesData.add(0, crashData)

        // Drops the oldest entry once the list reaches 100, leaving at most 99 when it started
        // below that.
        if (crashesData.size >= 100) {
            crashesData.removeLastOrNull()
        }
    }

    /**
     * Returns null when no request for this ad type has been counted since the last day rollover.
     */
    fun getAdTypeDayData(adType: Int): AdInfo? {
        return adTypeDayData.dayDataMap[adType]
    }

    /**
     * Returns null when this ad unit has had no counted request since the last day rollover.
     */
    fun getAdUnitDayData(adUnitName: String): AdInfo? {
        return adUnitDayData.dayDataMap[adUnitName]
    }

    /**
     * Sums every aggregated row the query returns for the key and time range into string values
     * under revenue_sum, clicks and imps. For example, rows with revenue 0.5 and 0.25, impressions
     * 2 and 3, and clicks 1 and 0 give "0.75", "5" and "1". With no rows the values are "0.0", "0"
     * and "0", but a failure returns an empty map, so callers must allow for missing keys.
     */
    suspend fun getAggregatedDataLastNDays(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        startTimeStamp: Long,
        endTimeStamp: Long,
    ): Map<String, String> {
        return try {
            withContext(Dispatchers.IO) {
                var revenueSum: Double = 0.0
                var clicks = 0
                var imps = 0
                database.aggregatedImpressionDataQueries
                    .getLatestNDaysData(
                        adType,
                        gamePlacement,
                        mediationSource,
                        startTimeStamp,
                        endTimeStamp,
                    )
                    .executeAsList().forEach {
                        revenueSum += it.revenueSum
                        imps += it.countOfImpressions.toInt()
                        clicks += it.clicks.toInt()
                    }
                val resultMap = mutableMapOf<String, String>()
                resultMap["revenue_sum"] = revenueSum.toString()
                resultMap["clicks"] = clicks.toString()
                resultMap["imps"] = imps.toString()
                resultMap
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: adsSdk: historicClient: getAdRevenueSumLastNDays: exception: $e", e),
            )
            mutableMapOf()
        }
    }

    /**
     * Returns the query's average_revenue, or -1.0 both when there is no row or the value is null
     * and when the query throws.
     */
    suspend fun getAverageRevenueNImps(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        count: Long,
    ): Double {
        return try {
            withContext(Dispatchers.IO) {
                database.impressionLevelDataQueries.getNImpressionRevenueAverage(
                    adType,
                    gamePlacement,
                    mediationSource,
                    count,
                ).executeAsOneOrNull()?.average_revenue ?: -1.0
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            -1.0
        }
    }

    /**
     * Counts in-memory crash entries, not database rows, whose midnight falls inside the inclusive
     * range. Both ends are first passed through localMidnightToUtcMidnight so they match the
     * stored stamps.
     */
    fun getDauDaysLastNDays(
        startTimeStamp: Long,
        endTimeStamp: Long,
    ): Int {
        var dauCount = 0
        val localStartTimestamp = MediationUtil.localMidnightToUtcMidnight(startTimeStamp)
        val localEndTimestamp = MediationUtil.localMidnightToUtcMidnight(endTimeStamp)
        crashesData.forEach {
            if (it.midNightTimeStamp in localStartTimestamp..localEndTimestamp) {
                dauCount += 1
            }
        }
        return dauCount
    }

    fun getGameRequestCountForPlacement(gamePlacement: Int): AdInfo? {
        return gameRequestDayData.dayDataMap[gamePlacement]
    }

    /**
     * Adds the per-day purchase sums whose key, a midnight stamp recorded by updateUserPurchase,
     * lies in the inclusive range. For example, with entries 2.0 and 3.5 and a range covering only
     * the second day, the result is 3.5. Any exception gives 0.0.
     */
    fun getIapSumLastNDays(
        startTimeStamp: Long,
        endTimeStamp: Long,
    ): Double {
        try {
            var iapSum = 0.0
            userData.dayLevelIapSum.iterator().forEach {
                if (it.key in startTimeStamp..endTimeStamp) {
                    iapSum += userData.dayLevelIapSum[it.key]!!
                }
            }
            return iapSum
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: adsSdk: historicClient: getIapSumLastNDays: exception: $e", e),
            )
            return 0.0
        }
    }

    /**
     * Returns the row count for the key, or -1 when the query gives no row or fails. A real empty
     * result can therefore be told apart from an error only by 0 versus -1.
     */
    suspend fun getImpressionCount(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
    ): Int {
        return try {
            withContext(Dispatchers.IO) {
                val count = database.impressionLevelDataQueries.getRecordCount(
                    adType,
                    gamePlacement,
                    mediationSource,
                ).executeAsOneOrNull() ?: return@withContext -1
                return@withContext count.toInt()
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            -1
        }
    }

    /**
     * Same as getImpressionCount, but counts only impressions the query matches against timeStamp,
     * with the same -1 fallback.
     */
    suspend fun getImpsSinceTimeStamp(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        timeStamp: Long,
    ): Int {
        return try {
            withContext(Dispatchers.IO) {
                val count = database.impressionLevelDataQueries.getImpsCountSinceTimeStamp(
                    adType,
                    gamePlacement,
                    mediationSource,
                    timeStamp,
                ).executeAsOneOrNull() ?: return@withContext -1
                return@withContext count.toInt()
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            -1
        }
    }

    /**
     * Passes today's midnight to the query and returns its MAX column. A missing row, a null MAX
     * or a failure all give 0.
     */
    suspend fun getLastDauMidNightTimeStamp(): Long {
        return try {
            withContext(Dispatchers.IO) {
                val result = database.aggregatedGameDataQueries.getLastDauDayTimeStamp(MediationUtil.getTodayMidNightTimeStamp()).executeAsOneOrNull()
                result?.MAX ?: return@withContext 0
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            0
        }
    }

    /**
     * count limits how many impression rows the query returns. The first value is the number of
     * rows actually read, which can be below count, so callers can average correctly. A failure
     * yields (0, 0.0), the same as having no data.
     */
    suspend fun getLastNImpsRevenueSum(adType: Long, gamePlacement: Long, mediationSource: Long, count: Int): Pair<Int, Double> {
        return try {
            withContext(Dispatchers.IO) {
                var impCount = 0
                var revenueSum = 0.0
                database.impressionLevelDataQueries.getNImpressionsOfType(adType, gamePlacement, mediationSource, count.toLong()).executeAsList().forEach {
                    impCount++
                    revenueSum += it.revenue
                }
                Pair(impCount, revenueSum)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            Pair(0, 0.0)
        }
    }

    /**
     * Three outcomes: no lifetime row gives null, a row gives its values with null fields shown as
     * "0", and a failure gives the all-"0" map built before the try.
     */
    suspend fun getLifetimeData(adType: Long, gamePlacement: Long, mediationSource: Long): Map<String, String>? {
        val dataMap = mutableMapOf<String, String>()
        dataMap["revenue_sum"] = "0"
        dataMap["clicks"] = "0"
        dataMap["imps"] = "0"
        return try {
            withContext(Dispatchers.IO) {
                val lifetimeValues = database.aggregatedImpressionDataQueries.getLifetime(
                    adType,
                    gamePlacement,
                    mediationSource,
                ).executeAsOneOrNull() ?: return@withContext null
                dataMap["revenue_sum"] = lifetimeValues.revenueSum?.toString() ?: "0"
                dataMap["clicks"] = lifetimeValues.clicks?.toString() ?: "0"
                dataMap["imps"] = lifetimeValues.countOfImpressions?.toString() ?: "0"
                dataMap
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            dataMap
        }
    }

    /**
     * Filters the range's game rows by puzzleType in Kotlin and returns (puzzle count, total clear
     * time). For example, two matching rows with counts 3 and 2 and times 40 and 25 give (5, 65).
     */
    suspend fun getPuzzleClearCount(puzzleType: String, startTimeStamp: Long, endTimeStamp: Long): Pair<Long, Long> {
        return try {
            withContext(Dispatchers.IO) {
                var puzzlePlayed: Long = 0
                var timeIncurred: Long = 0
                database.aggregatedGameDataQueries.getLatestNDaysData(startTimeStamp, endTimeStamp).executeAsList().forEach { entry ->
                    if (entry.puzzleType == puzzleType) {
                        timeIncurred += entry.puzzleClearTime
                        puzzlePlayed += entry.puzzleCount
                    }
                }
                Pair(puzzlePlayed, timeIncurred)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            Pair(0L, 0L)
        }
    }

    /**
     * Same totals as getPuzzleClearCount over every puzzle type. The "main" rows written by
     * upsertUserWalletBalance carry 0 time and 0 count, so they add nothing.
     */
    suspend fun getPuzzleClearDetailsLastNDays(startTimeStamp: Long, endTimeStamp: Long, ): Pair<Long, Long> {
        return try {
            withContext(Dispatchers.IO) {
                var puzzlePlayed: Long = 0
                var timeIncurred: Long = 0
                database.aggregatedGameDataQueries.getLatestNDaysData(startTimeStamp, endTimeStamp).executeAsList().forEach { entry ->
                    timeIncurred += entry.puzzleClearTime
                    puzzlePlayed += entry.puzzleCount
                }
                Pair(puzzlePlayed, timeIncurred)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            Pair(0L, 0L)
        }
    }

    /**
     * Maps each returned impression row to its revenue in the order the query returns them, with
     * an empty list on failure.
     */
    suspend fun getRevenueLatestNImps(adType: Long, gamePlacement: Long, mediationSource: Long, count: Long): List<Double> {
        try {
            return withContext(Dispatchers.IO) {
                database.impressionLevelDataQueries.getNImpressionsOfType(
                    adType,
                    gamePlacement,
                    mediationSource,
                    count,
                ).executeAsList().map({ it.revenue })
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return mutableListOf<Double>()
        }
    }

    /**
     * Sums crash counts over the first numDauDays entries, capped at the list size. For example,
     * counts [2, 0, 5] give 2 for numDauDays 2 and 7 for numDauDays 10. Zero or a negative value
     * gives 0.
     */
    fun getTotalCrashesForDauDays(numDauDays: Int): Int {
        var totalCrash = 0
        val loopEnd = minOf(numDauDays, crashesData.size)
        for (i in 0 until loopEnd) {
            totalCrash += crashesData[i].crashesCount
        }
        return totalCrash
    }

    fun getTotalImpressionsLastNDays(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        startTimeStamp: Long,
        endTimeStamp: Long,
    ) {
        database.aggregatedImpressionDataQueries.getLatestNDaysData(
            adType,
            gamePlacement,
            mediationSource,
            startTimeStamp,
            endTimeStamp,
        ).executeAsList()
    }

    /**
     * Adds the walletBalance of each "main" row in the range. Each day's row holds that day's
     * balance, so the result is a sum of daily balances: 100 and 120 over two days give 220.
     */
    suspend fun getWalletBalanceSumLastNDays(startTimeStamp: Long, endTimeStamp: Long): Long {
        return try {
            withContext(Dispatchers.IO) {
                var walletBalance: Long = 0
                database.aggregatedGameDataQueries.getLatestNDaysData(startTimeStamp, endTimeStamp).executeAsList().forEach { entry ->
                    if (entry.puzzleType == "main") {
                        walletBalance += entry.walletBalance
                    }
                }
                walletBalance
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            0
        }
    }

    /**
     * The first request for a placement creates an AdInfo with count 1, and later ones increment
     * it in place. The change stays in memory until saveData.
     */
    fun incGameRequestCountForPlacement(gamePlacement: Int) {
        if (gameRequestDayData.dayDataMap.containsKey(gamePlacement)) {
            gameRequestDayData.dayDataMap[gamePlacement]!!.requestCount += 1
        } else {
            gameRequestDayData.dayDataMap[gamePlacement] = AdInfo(1)
        }
    }

    /**
     * One request is counted twice: once under the ad unit name and once under the ad type. Both
     * maps start at 1 for a new key.
     */
    fun incRequestCount(adUnitName: String, adType: Int) {
        if (adUnitDayData.dayDataMap.containsKey(adUnitName)) {
            adUnitDayData.dayDataMap[adUnitName]!!.requestCount += 1
        } else {
            adUnitDayData.dayDataMap[adUnitName] = AdInfo(1)
        }

        if (adTypeDayData.dayDataMap.containsKey(adType)) {
            adTypeDayData.dayDataMap[adType]!!.requestCount += 1
        } else {
            adTypeDayData.dayDataMap[adType] = AdInfo(1)
        }
    }

    suspend fun migrateAggregatedImpressionData(
        adMigrationData: Map<Long, Pair<Double, Number>>,
        adType: Long,
    ) {
        try {
            withContext(Dispatchers.IO) {
                migrateAggregatedImpressionDataOnIo(adMigrationData, this@HistoricClientModel, adType)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    suspend fun migrateAggregatedPuzzleData(migrationData: HistoricClientMigration) {
        try {
            withContext(Dispatchers.IO) {
                migrateAggregatedPuzzleDataOnIo(migrationData, this@HistoricClientModel)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception(
                    "mediation log: adsSdk: historic client: migrateAggregatedPuzzleData:" +
                        "${migrationData.timeToPuzzleClearNCount} :: Exception: $e ",
                    e,
                ),
            )
        }
    }

    /**
     * Appends migrated entries after existing ones, taking a seconds stamp and a crash count from
     * each pair. When an append brings the size to 100, that entry is removed and the loop stops.
     * With 98 entries and three pairs, the first is kept, the second is removed, and the third is
     * never read.
     */
    fun migrateCrashesData(
        historicCrashesData: List<Pair<Int, Int>>,
    ) {
        try {
            for (data in historicCrashesData) {
                val dauData = CrashesData(
                    MediationUtil.convertToMilliSeconds(data.first.toLong()),
                    data.second,
                )
                crashesData.add(dauData)
                if (crashesData.size >= 100) {
                    crashesData.removeLastOrNull()
                    return
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    suspend fun migrateImpsData(impsData: List<Double>, adType: Long) {
        try {
            withContext(Dispatchers.IO) {
                migrateImpsDataOnIo(impsData, this@HistoricClientModel, adType)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Builds one clear record per element of last100PuzzleType. It takes the clear time and
     * interstitial relation at the same index, and a relation of exactly 1 sets the shown flag.
     * index advances only when all three arrays reach it, so once any array runs out, the
     * remaining types are skipped. Records are appended, and reaching 100 removes the newest one
     * and ends the migration.
     */
    fun migratePuzzleData(migrationData: HistoricClientMigration) {
        // get values from arrays from migrationData
        try {
            var index = 0
            for (puzzleType in migrationData.last100PuzzleType) {
                val customId = puzzleType
                val puzzleTime: Int?
                val improvedRatio: Int?
                if (index < migrationData.last100PuzzleType.size &&
                    index < migrationData.last100PuzzleClearTime.size &&
                    index < migrationData.last100PuzzleClearInterstitialRelation.size
                ) {
                    puzzleTime = migrationData.last100PuzzleClearTime[index]
                    improvedRatio = migrationData.last100PuzzleClearInterstitialRelation[index]
                    val migratedClearData = PuzzleClearData(
                        customId,
                        puzzleTime.toLong(),
                        improvedRatio == 1,
                    )
                    puzzleClearDetails.add(migratedClearData)
                    index += 1
                    if (puzzleClearDetails.size >= 100) {
                        puzzleClearDetails.removeLastOrNull()
                        return
                    }
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Clears only the in-memory list; Settings keeps the old list until saveData runs.
     */
    fun resetCrashesDataForUser() {
        crashesData.clear()
    }

    /**
     * Truncates the database, empties both in-memory lists and persists at once. userData and the
     * day maps are kept and saved as they are.
     */
    fun resetHistoricData() {
        DataBaseHelper.truncateDatabase()
        puzzleClearDetails.clear()
        crashesData.clear()
        saveData()
    }

    /**
     * Writes six JSON stores under the save lock. LAST_DAU_MIDNIGHT_TIME_STORE and
     * FULL_SCREEN_IMPRESSION_DATA_STORE are written elsewhere. runBlocking blocks the calling
     * thread until the lock is free. Any serialization or Settings failure is logged together with
     * the crash list.
     */
    fun saveData() {
        try {
            runBlocking {
                saveDataLock.withLock {
                    settings.putString("PUZZLE_CLEARS_DATA_STORE", Json.encodeToString(puzzleClearDetails))
                    settings.putString("USER_DATA_STORE", Json.encodeToString(userData))
                    settings.putString("CRASHES_DATA_STORE", Json.encodeToString(crashesData))
                    settings.putString("AD_UNIT_DAY_DATA", Json.encodeToString(adUnitDayData))
                    settings.putString("AD_TYPE_DAY_DATA", Json.encodeToString(adTypeDayData))
                    settings.putString("GAME_REQUEST_DAY_DATA", Json.encodeToString(gameRequestDayData))
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: adsSdk: historicClient: saveData getting null in crashes: $crashesData", e),
            )
        }
    }

    /**
     * The payer and subscriber flags take the given values, but the purchase time and lifetime sum
     * only move upward. For example, a stored sum of 50.0 and a reported 30.0 leave 50.0, while
     * 80.0 replaces it.
     */
    fun setUserData(
        isPayer: Boolean,
        totalIapAmt: Double,
        lastPurchaseTime: Long,
        isSubscription: Boolean,
    ) {
        userData.isUserPayer = isPayer
        userData.isUserSubscriber = isSubscription
        if (lastPurchaseTime > userData.lastPurchaseTimeStamp) {
            userData.lastPurchaseTimeStamp = lastPurchaseTime
        }
        if (totalIapAmt > userData.lifetimeIapRevenueSum) {
            userData.lifetimeIapRevenueSum = totalIapAmt
        }
    }

    /**
     * Prints up to 100 rows from each table, plus userData and the puzzle list, to standard output
     * on the IO dispatcher.
     */
    suspend fun showAllImpressionData() {
        try {
            withContext(Dispatchers.IO) {
                println(
                    "mediation log: adsSdk: impression Historical data:" +
                        " ${database.impressionLevelDataQueries.get(100).executeAsList()}",
                )
                println(
                    "mediation log: adsSdk: aggregate Historical data:" +
                        " ${database.aggregatedImpressionDataQueries.get(100).executeAsList()}",
                )
                println(
                    "mediation log: adsSdk: aggregate puzzle data:" +
                        " ${database.aggregatedGameDataQueries.get(100).executeAsList()}",
                )
                println(
                    "mediation log: adsSdk: aggregate adUnit data:" +
                        " ${database.aggregatedAdUnitDataQueries.get(100).executeAsList()}",
                )
                println(
                    "mediation log: adsSdk: user data:" +
                        " $userData",
                )
                println(
                    "mediation log: adsSdk: aggregate puzzleClearData:" +
                        " $puzzleClearDetails",
                )
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    suspend fun updateAggregatedValuesForImpression(
        impressionData: ImpressionData,
        revenue: Double,
        impressionCount: Long,
        clicks: Long,
    ) {
        try {
            withContext(Dispatchers.IO) {
                updateAggregatedValuesForImpressionOnIo(impressionData, this@HistoricClientModel, revenue, impressionCount, clicks)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Matches on the stored midnight after converting crashTime from seconds to its millisecond
     * midnight. Only the first match is updated, and an unknown day is ignored rather than added.
     */
    fun updateCrashesData(crashTime: Int, crashCount: Int) {
        if (crashesData.size == 0) {
            return
        }
        for (i in 0 until crashesData.size) {
            if (crashesData[i].midNightTimeStamp == MediationUtil.getMidNightTimeStamp(
                    MediationUtil.convertToMilliSeconds(crashTime.toLong()),
                    true,
                )
            ) {
                crashesData[i].crashesCount = crashCount
                return
            }
        }
    }

    /**
     * Runs three steps in order: the impression-level insert, the day-level upsert under its lock,
     * then the lifetime upsert. Each step catches and logs its own exceptions, so a failure in one
     * does not stop the others.
     */
    suspend fun updateForAdImpression(impressionData: ImpressionData) {
        updateImpressionLevelData(impressionData)
        upsertDayLevelData(impressionData)
        upsertLifetimeData(impressionData)
    }

    /**
     * Before inserting, it checks the key's row count against the type's limit and calls
     * checkImpressionLimit when the count is over it. An impression with the same key and
     * timestamp is not inserted again; it is reported as an impression_already_present counter
     * instead.
     */
    suspend fun updateImpressionLevelData(impressionData: ImpressionData) {
        try {
            withContext(Dispatchers.IO) {
                val impressionLimit = getImpressionLimitForAdType(impressionData.adType.toInt())
                val getCount = database.impressionLevelDataQueries.getRecordCount(
                    adType = impressionData.adType,
                    gamePlacement = impressionData.gamePlacement,
                    mediationSource = impressionData.mediationSource,
                ).executeAsOneOrNull()
                // The count is taken before this insert and compared strictly. With the limit of
                // 100, a count of 100 does nothing and 101 triggers the check.
                if (getCount != null && getCount > impressionLimit) {
                    database.impressionLevelDataQueries.checkImpressionLimit(
                        adType = impressionData.adType,
                        gamePlacement = impressionData.gamePlacement,
                        mediationSource = impressionData.mediationSource,
                    )
                }
                val impExists = database.impressionLevelDataQueries.getImpression(
                    impressionData.adType,
                    impressionData.gamePlacement,
                    impressionData.mediationSource,
                    impressionData.timeStamp,
                ).executeAsOneOrNull()
                if (impExists == null) {
                    database.impressionLevelDataQueries.insert(
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource,
                        impressionData.revenue,
                        impressionData.timeStamp,
                        1.0,
                    )
                } else {
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_debug",
                        "historic_debug",
                        "impression_already_present",
                        impressionData.toString(),
                        "",
                        "",
                        "",
                    )
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: adsSdk: historic client: updateImpressionLevelData: Data: $impressionData Exception: $e"),
            )
        }
    }

    /**
     * A banner click adds one click to today's aggregate row. Other ad types add it to the
     * stored full-screen impression, which is written out by checkAndUpdatePendingImpression.
     */
    suspend fun updateForAdClick(adType: Int, gamePlacement: Int, mediationSource: Int, adUnitName: String) {
        try {
            // The banner click is sent as an aggregate update with zero revenue and zero
            // impressions, under today's midnight timestamp.
            if (adType == 2) {
                val impressionData = ImpressionData(
                    adType = adType.toLong(),
                    gamePlacement = gamePlacement.toLong(),
                    mediationSource = mediationSource.toLong(),
                    revenue = 0.0,
                    timeStamp = MediationUtil.getTodayMidNightTimeStamp(),
                    clicks = 0,
                    adUnitName = adUnitName,
                )
                updateAggregatedValuesForImpression(impressionData, revenue = 0.0, impressionCount = 0, clicks = 1)
            } else {
                // With no stored full-screen impression, the click is dropped.
                val impressionDataJsonString = settings.getStringOrNull("FULL_SCREEN_IMPRESSION_DATA_STORE") ?: return
                val impressionData = Json.decodeFromString<ImpressionData>(impressionDataJsonString)
                // The full-screen record is read, given one more click, and written back under the
                // same key, so repeated clicks accumulate: 0 becomes 1, then 2.
                impressionData.clicks = impressionData.clicks + 1
                settings.putString("FULL_SCREEN_IMPRESSION_DATA_STORE", Json.encodeToString(ImpressionData.serializer(), impressionData))
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * clearTime is parsed with toLong before the upsert, and nothing catches here, so a
     * non-numeric string throws to the caller. A new clear always starts with the interstitial
     * flag false.
     */
    suspend fun updatePuzzleClearData(puzzleType: String, clearTime: String) {
        upsertPuzzleClearData(PuzzleClearData(puzzleType, clearTime.toLong(), false))
    }

    fun updateInterstitialSeenOnPuzzleClear() {
        // mark the latest puzzle clear as followed by an interstitial
        runBlocking {
            saveDataLock.withLock {
                if (puzzleClearDetails.size >= 1) {
                    puzzleClearDetails[0].isInterstitialShown = true
                }
            }
        }
    }

    /**
     * Records a purchase at the current time and marks the user as a payer. The amount is added to
     * the lifetime sum and to today's midnight entry. Two purchases of 1.99 and 4.99 on one day
     * leave 6.98 under that day.
     */
    fun updateUserPurchase(purchaseAmt: Double, isSubscription: Boolean) {
        // update lastPurchase timestamp, payer, subscriber, lifetimeIAPSum
        userData.lastPurchaseTimeStamp = MediationUtil.getCurrentTimestampMs()
        userData.isUserPayer = true

        userData.lifetimeIapRevenueSum += purchaseAmt
        val currentDayTimeStamp = MediationUtil.getTodayMidNightTimeStamp()
        // Seeds a missing day with 0.0 so the addition on the next line always finds a value.
        userData.dayLevelIapSum[currentDayTimeStamp] = userData.dayLevelIapSum[currentDayTimeStamp] ?: 0.0
        userData.dayLevelIapSum[currentDayTimeStamp] = userData.dayLevelIapSum[currentDayTimeStamp]!! + purchaseAmt

        // A subscription sets the flag; a later non-subscription purchase does not clear it.
        if (isSubscription) {
            userData.isUserSubscriber = true
        }
    }

    /**
     * Serializes ad-unit upserts through their own mutex, separate from the day-level lock, and
     * logs failures with every argument.
     */
    suspend fun upsertAdUnitData(
        adUnitName: String,
        requestCount: Long,
        loadCount: Long,
        loadFailCount: Long,
    ) {
        adUnitDataLock.withLock {
            try {
                withContext(Dispatchers.IO) {
                    upsertAdUnitDataOnIo(
                        historicClient = this@HistoricClientModel,
                        adUnitName = adUnitName,
                        requestCount = requestCount,
                        loadCount = loadCount,
                        loadFailCount = loadFailCount,
                    )
                }
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(
                    Exception(
                        "mediation log: adsSdk: historic Client : upsertAdUnitData: " +
                            "$adUnitName:$requestCount:$loadCount:$loadFailCount Exception: $e",
                        e,
                    ),
                )
            }
        }
    }

    /**
     * Keeps one "main" row per midnight. A new day inserts the balance with zero puzzle values. An
     * existing row receives the difference between the new and stored balance, so an additive
     * increment leaves it holding walletBalance. For example, stored 120 and new 150 pass 30.
     */
    suspend fun upsertUserWalletBalance(walletBalance: Long, midNightTimeStamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                val existingData = database.aggregatedGameDataQueries.getData(
                    midNightTimeStamp = midNightTimeStamp,
                    "main",
                ).executeAsOneOrNull()
                if (existingData == null) {
                    database.aggregatedGameDataQueries.insert(
                        midNightTimeStamp = midNightTimeStamp,
                        puzzleType = "main",
                        puzzleClearTime = 0,
                        puzzleCount = 0,
                        walletBalance = walletBalance,
                    )
                } else {
                    database.aggregatedGameDataQueries.incrementData(
                        puzzleClearTime = 0,
                        puzzleCount = 0,
                        walletBalance = walletBalance - existingData.walletBalance,
                        midNightTimeStamp = midNightTimeStamp,
                        puzzleType = "main",
                    )
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Changes the in-memory list under the save lock first, then writes the database outside it,
     * using today's midnight. A database failure is logged and does not undo the in-memory insert.
     */
    suspend fun upsertPuzzleClearData(clearData: PuzzleClearData) {
        saveDataLock.withLock {
            puzzleClearDetails.add(0, clearData)
            if (puzzleClearDetails.size >= 100) {
                puzzleClearDetails.removeLastOrNull()
            }
        }
        val midnightTimeStamp = MediationUtil.getTodayMidNightTimeStamp()
        try {
            withContext(Dispatchers.IO) {
                upsertPuzzleClearDataOnIo(this@HistoricClientModel, midnightTimeStamp, clearData)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Impression-row limit per key used by updateImpressionLevelData: 500 for ad type 2 and 100
     * for every other type.
     */
    private fun getImpressionLimitForAdType(adType: Int): Int {
        return when (adType) {
            2 -> 500
            else -> 100
        }
    }
}
