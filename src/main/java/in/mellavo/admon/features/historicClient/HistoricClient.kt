/*
 * Records ad, puzzle, crash, purchase and wallet events into a HistoricClientModel and answers
 * revenue, impression, session and user-status queries from it. initialize must run first. It
 * stores the settings, builds the model and runs a one-time import of the older Flutter JSON data.
 * It then clears previous data, opens the current day's DAU record and raises the initialized
 * flag, and finally replays any pending full-screen impression and sends full-screen revenue lists
 * to the native side. Until that flag is set, every gated method returns a fixed default such as
 * 0, -1, false, null or an empty list. Most reads block the caller with runBlocking, while several
 * writes are launched on Dispatchers.IO and not awaited.
 */
package `in`.mellavo.admon.features.historicClient

import com.russhwolf.settings.Settings
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlin.random.Random

class HistoricClient {

    /**
     * Key-value store for the migration flags and the pending full-screen impression. It is
     * assigned only in initialize and is dereferenced with !! on the assumption that initialize
     * ran.
     */
    internal var settings: Settings? = null
    /**
     * Built in initialize. Every gated method uses it with !! once isInitialized() passes, so this
     * reference must be set before the flag is raised.
     */
    internal var historicClientModel: HistoricClientModel? = null
    /**
     * Stays false if initialize throws before setInitialized(true), which leaves the whole client
     * returning defaults for this instance.
     */
    private var isInitialized = false
    internal var fullScreenImpressionData: ImpressionData? = null
    /**
     * Per-placement impression counts kept only in memory on this instance.
     * getImpsCountForPlacement reads it and treats a missing key as 0.
     */
    internal var placementImpsCurrSession : MutableMap<Int, Int> = mutableMapOf()

    // Initialize method to set database and reset data
    fun initialize(database: MainAppDatabase, userSettings: Settings) {

        // Any exception from these steps is logged and swallowed. If it happens before
        // setInitialized(true), the client stays uninitialized.
        try {
            runBlocking {
                println("mediation log: adsSdk: historicClient: Starting initialization")
                settings = userSettings
                historicClientModel = HistoricClientModel(database, userSettings)
                // The migration catches its own exceptions, so a failed import still lets
                // initialization go on to clear old data and create the day's record.
                checkAndMigrateFlutterData()
                historicClientModel!!.clearPreviousData()
                historicClientModel!!.createNewDauData()
                // The flag must be raised before the next two calls, because both
                // checkAndUpdatePendingImpression and getRevenueFullScreenAdTypes return
                // immediately while the client is uninitialized.
                setInitialized(true)
                checkAndUpdatePendingImpression()
                sendHistoricalClientDataToNative()
                println("mediation log: adsSdk: historicClient:initialization complete")
            }
        }
        catch (e: Exception) {
            println("mediation log: adsSdk: historicClient:initialization Error: + $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

    }


    fun getIapRevLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        if (!isInitialized()) {
            return 0.0
        }
        return historicClientModel!!.getIapSumLastNDays(startTimeStamp,endTimeStamp)
    }


    fun getTotalIapRevForUser(): Double {
        if (!isInitialized()) {
            return 0.0
        }
        return historicClientModel!!.userData.lifetimeIapRevenueSum
    }


    private suspend fun checkAndMigrateFlutterData() {
        try {


            val migrationStatus: String? = settings!!.getStringOrNull("FLUTTER_MIGRATION_STATUS_v2")
            val migrationStatusTemp: String? = settings!!.getStringOrNull("FLUTTER_MIGRATION_STATUS_v2_temp")


            // skip when already migrated; for gid 11 only once the temp flag is set as well
            if ((migrationStatus != null && migrationStatus == "1") && !(
                        AdmonMediation.getInstance().admonConfig.gid == 11 && (migrationStatusTemp == null || migrationStatusTemp != "1")
                        )){
                // Worked cases: status "1" with temp "1" returns for any gid. Status "1" with temp
                // null and gid 11 falls through and migrates once more. Status null always
                // migrates.
                return
            }

            println("mediation log: adsSdk: historic client: Starting Migration.")
            historicClientModel!!.resetHistoricData()

            // Both flags are written before the JSON is read. If reading or any migrate call
            // throws, the catch logs it and the next start skips the migration instead of
            // retrying.
            settings!!.putString("FLUTTER_MIGRATION_STATUS_v2", "1")
            settings!!.putString("FLUTTER_MIGRATION_STATUS_v2_temp", "1")

            val historicClientMigration = HistoricClientMigration()
            historicClientMigration.readFlutterJson()

            // Each call pairs one list read from HistoricClientMigration with the integer type
            // code passed second. Codes 1 to 4 are the same ones the queries in this class use.
            historicClientModel!!.migrateAggregatedImpressionData(historicClientMigration.timeToCPMnImpsBN, 2)
            historicClientModel!!.migrateAggregatedImpressionData(historicClientMigration.timeToCPMnImpsIT, 1)
            historicClientModel!!.migrateAggregatedImpressionData(historicClientMigration.timeToCPMnImpsRV, 3)
            historicClientModel!!.migrateAggregatedImpressionData(historicClientMigration.timeToCPMnImpsAO, 4)
            historicClientModel!!.migrateImpsData(historicClientMigration.bannerCPMs, 2)
            historicClientModel!!.migrateImpsData(historicClientMigration.interstitialCPMs, 1)
            historicClientModel!!.migrateImpsData(historicClientMigration.rewardedVideoCPMs, 3)
            historicClientModel!!.migrateImpsData(historicClientMigration.appOpenCPMs, 4)
            historicClientModel!!.migrateImpsData(historicClientMigration.audioCPMs, 6)
            historicClientModel!!.migrateAggregatedPuzzleData(historicClientMigration)
            historicClientModel!!.migratePuzzleData(historicClientMigration)
            historicClientModel!!.migrateCrashesData(historicClientMigration.crashesPerDauData)
            // Persists the imported data in one save after every migrate step has run.
            historicClientModel!!.saveData()
            println("mediation log: adsSdk: historic client: Historic Data migration complete")
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    private fun sendHistoricalClientDataToNative() {
        // Int.MAX_VALUE as the count asks for every stored impression of types 1 and 3 rather than
        // a capped number.
        val dataAdaptors = getRevenueFullScreenAdTypes(Int.MAX_VALUE)
        AdmonMediation.getInstance().admonConfig.sendHistoricalClientDataToNative(dataAdaptors)
    }

    /**
     * Returns the clear count as first and the summed clear time as second, which is how
     * sendHistoricClientTracking reads it.
     */
    private suspend fun getPuzzleClearDetailsLastNDays(startTimeStamp: Long, endTimeStamp: Long): Pair<Long, Long> {

        if (!isInitialized()) {
            return Pair(0,0)
        }
        return historicClientModel!!.getPuzzleClearDetailsLastNDays(startTimeStamp, endTimeStamp)
    }


    /**
     * Index 0 of the result holds the revenues for ad type 1 and index 1 those for ad type 3. An
     * uninitialized client gives an empty outer list.
     */
    private fun getRevenueFullScreenAdTypes(count: Int): List<List<Double>> {
        if (!isInitialized()) {
            return emptyList()
        }
        return runBlocking {
            val _revenueAdTypes = mutableListOf<List<Double>>()
            _revenueAdTypes.add(getRevenueLatestNImps(1, count))
            _revenueAdTypes.add(getRevenueLatestNImps(3, count))
            _revenueAdTypes
        }
    }

    // Get day data for a specific ad type
    fun getAdTypeDayData(adType: Int): AdInfo? {

        if (!isInitialized()) {
            return null
        }
        return historicClientModel!!.getAdTypeDayData(adType)
    }

    // Get day data for a specific ad unit
    fun getAdUnitDayData(adUnitName: String): AdInfo? {

        if (!isInitialized()) {
            return null
        }
        return historicClientModel!!.getAdUnitDayData(adUnitName)
    }

    // Get puzzle clear data for a puzzle type within a time range
    fun getPuzzleClearCount(puzzleType: String, startTimeStamp: Long, endTimeStamp: Long): Pair<Long, Long> {

        if (!isInitialized()) {
            return Pair<Long, Long>(0,0)
        }
        return runBlocking {
            historicClientModel!!.getPuzzleClearCount(puzzleType, startTimeStamp, endTimeStamp)
        }
    }

    // Handle impression received
    fun onImpressionReceived(adUnitName: String, adType: Int, gamePlacement: Int, mediationSource: Int, revenue: Double) {
        if (!isInitialized()) {
            return
        }
        try {
            // Runs to the end on the caller's thread (the SDK's single executor), so a full-screen
            // impression is pending before the ad's close asks checkAndUpdatePendingImpression for it.
            runBlocking {
                onImpressionReceived(adType, gamePlacement, mediationSource, revenue, adUnitName)
            }
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }


    /**
     * Applies an impression stored as JSON under FULL_SCREEN_IMPRESSION_DATA_STORE, if one is
     * there, to the model through updateForAdImpression.
     */
    fun checkAndUpdatePendingImpression() {
        if (!isInitialized()) {
            return
        }
        try {
            runBlocking {
                val impressionDataJsonString = settings!!.getStringOrNull("FULL_SCREEN_IMPRESSION_DATA_STORE")
                if (impressionDataJsonString != null){
                    // The key is removed before decoding, so a string that fails to decode is
                    // logged once and discarded rather than failing again on every later call.
                    settings!!.remove("FULL_SCREEN_IMPRESSION_DATA_STORE")
                    val impressionData = Json.decodeFromString<ImpressionData>(impressionDataJsonString)
                    historicClientModel!!.updateForAdImpression(impressionData)
                }
            }
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }


    fun incRequestCount(adUnitName: String, adType: Int) {
        if (!isInitialized()) {
            return
        }
        historicClientModel!!.incRequestCount(adUnitName, adType)
    }


    fun onAdClick(adType: Int, gamePlacement: Int, mediationSource: Int, adUnitName: String) {
        if (!isInitialized()) {
            return
        }
        try {
            // The surrounding catch only covers starting the coroutine. An exception thrown inside
            // updateForAdClick on the IO dispatcher does not reach it.
            CoroutineScope(Dispatchers.IO).launch {
                historicClientModel!!.updateForAdClick(adType, gamePlacement, mediationSource, adUnitName)
            }
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

    }

    // Handle ad request
    fun onAdRequest(adUnitName: String) {
        if (!isInitialized()) {
            return
        }
        // Increment ad request for the given ad unit
        CoroutineScope(Dispatchers.IO).launch {
            // The three numbers are request, load and failure increments, in that order; each of
            // the three handlers here passes 1 in a different position.
            historicClientModel!!.upsertAdUnitData(adUnitName, 1,0,0)
        }
    }

    // Handle ad loaded
    fun onAdLoaded(adUnitName: String) {
        if (!isInitialized()) {
            return
        }
        // Increment ad load for the given ad unit
        CoroutineScope(Dispatchers.IO).launch {
            historicClientModel!!.upsertAdUnitData(adUnitName, 0,1,0)
        }
    }


    // Handle ad load failed
    fun onAdLoadFailed(adUnitName: String) {
        if (!isInitialized()) {
            return
        }
        // Increment ad failure for the given ad unit
        CoroutineScope(Dispatchers.IO).launch {
            historicClientModel!!.upsertAdUnitData(adUnitName, 0,0,1)
        }
    }

    // Handle puzzle clear
    fun onPuzzleClear(puzzleType: String, clearTime: String) {
        if (!isInitialized()) {
            return
        }
        try {
            CoroutineScope(Dispatchers.IO).launch {
                // This inner try is what catches model errors, since failures inside a launched
                // coroutine do not propagate to the outer catch. Data is saved after every clear.
                try {
                    historicClientModel!!.updatePuzzleClearData(puzzleType, clearTime)
                    historicClientModel!!.saveData()
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    // Update crashes data
    fun updateCrashesData(crashTime: Int, crashCount: Int) {
        if (!isInitialized()) {
            return
        }
        try {
            // Runs on the caller's thread, unlike the click and puzzle handlers.
            historicClientModel!!.updateCrashesData(crashTime, crashCount)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    fun onAppPause() {
        if (!isInitialized()) {
            return
        }
        try {
            // This is one of three saveData calls in this class, alongside migration and puzzle
            // clears.
            historicClientModel!!.saveData()
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

    }

    /**
     * JvmName gives the getter the Java name userPayerStatus. Its default name getUserPayerStatus
     * would clash with the function below on the JVM.
     */
    @get:JvmName("userPayerStatus")
    val userPayerStatus: Boolean
        get() = getUserPayerStatus()

    fun getUserPayerStatus(): Boolean {

        if (!isInitialized()) {
            return false
        }
        return historicClientModel!!.userData.isUserPayer
    }

    fun getUserSubscriptionStatus(): Boolean {

        if (!isInitialized()) {
            return false
        }
        return historicClientModel!!.userData.isUserSubscriber
    }

    /**
     * Same renaming as userPayerStatus, avoiding a JVM clash with getUserCurrDaySessionCount.
     */
    @get:JvmName("userCurrDaySessionCount")
    val userCurrDaySessionCount: Int
        get() = getUserCurrDaySessionCount()

    fun getUserCurrDaySessionCount(): Int {

        if (!isInitialized()) {
            // -1 marks an uninitialized client, so callers can tell it apart from a real count of
            // 0.
            return -1
        }
        return historicClientModel!!.userData.currentDaySessionCount
    }

    fun updateUserPurchase(purchaseAmt: Double, isSubscription: Boolean) {
        if (!isInitialized()) {
            return
        }
        try {
            historicClientModel!!.updateUserPurchase(purchaseAmt, isSubscription)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }


    fun isInitialized(): Boolean {
        return isInitialized
    }

    /**
     * Setting the flag to true is meaningful only once historicClientModel exists, because gated
     * methods then dereference it.
     */
    fun setInitialized(isInitialized: Boolean) {
        this.isInitialized = isInitialized
    }


    fun updateUserDataAtSessionStart(isPayer: Boolean, isSubscription: Boolean, totalIapAmt: Double, lastPurchaseTime: Long, walletBalance: Int, isFirstSession: Boolean)
    {
        if (!isInitialized()) {
            return
        }
        try {
            // The work runs on Dispatchers.IO without being awaited, so the method returns before
            // user data and wallet balances are stored. The catch covers only the launch.
            CoroutineScope(Dispatchers.IO).launch {
                // lastPurchaseTime passes through MediationUtil.convertToMilliSeconds before it is
                // stored.
                historicClientModel!!.setUserData(isPayer, totalIapAmt, MediationUtil.convertToMilliSeconds(lastPurchaseTime), isSubscription)
                if (isFirstSession){
                    val lastMidNightTimeStamp = historicClientModel!!.getLastDauMidNightTimeStamp()
                   // On a first session, the balance is also written against the last DAU day.
                   // This happens only if that midnight is non-zero and not earlier than
                   // MediationUtil's midnight for 28 days back; an older or missing record is
                   // skipped.
                   if (lastMidNightTimeStamp != 0L &&
                       lastMidNightTimeStamp >= MediationUtil.getDMinusNthDayMidnightTimestamp(
                           28
                       )){
                       historicClientModel!!.upsertUserWalletBalance(walletBalance.toLong(), lastMidNightTimeStamp)
                   }
                }

                val todayMidNightTimeStamp = MediationUtil.getTodayMidNightTimeStamp()
                historicClientModel!!.upsertUserWalletBalance(walletBalance.toLong(), todayMidNightTimeStamp)
                // Send the tracking for about 11% of first sessions
                if (isFirstSession && Random.nextInt(100) <= 10 ){
                    sendHistoricClientTracking()
                }
            }
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
    fun getAverageRevenueOfLastNImpressions(adType: Int, count: Int): Double {
        if (!isInitialized()) {
            return -1.0
        }
        return runBlocking {
            // The -1 values fill the placement and mediation-source positions, which this method
            // does not constrain. The same pattern fills unused positions in the other model
            // queries below.
            historicClientModel!!.getAverageRevenueNImps(adType.toLong(), -1L, -1L, count.toLong())
        }
    }
    fun getRecordCountForAdType(adType: Int): Int {
        if (!isInitialized()) {
            return -1
        }
        return runBlocking {
            historicClientModel!!.getImpressionCount(adType.toLong(), -1L, -1L)
        }

    }
    fun getDauDaysLastNDays(startTimeStamp: Long, endTimeStamp: Long): Int {
        if (!isInitialized()) {
            return 0
        }
        return historicClientModel!!.getDauDaysLastNDays(startTimeStamp, endTimeStamp)
    }
    fun getImpsCountLastNDays(adType: Int, startTimeStamp: Long, endTimeStamp: Long): Int {
        if (!isInitialized()) {
            return 0
        }
        return runBlocking {
            val map = historicClientModel!!.getAggregatedDataLastNDays(adType.toLong(), -1L, -1L, startTimeStamp, endTimeStamp)
            // A missing "imps" entry yields 0.
            return@runBlocking map["imps"]?.toInt() ?: 0
        }
    }
    fun getLifetimeImpsCountForPlacement(placement: Int): Int {
        if (!isInitialized()) {
            return 0
        }
        return runBlocking {
            // The placement goes in the second position, with ad type and mediation source left at
            // -1. A null map or a missing key yields 0.
            val map = historicClientModel!!.getLifetimeData(-1L, placement.toLong(), -1L)
            return@runBlocking map?.get("imps")?.toInt() ?: 0
        }
    }
    fun getImpsSinceTimeStampForAdType(adType: Int, timeStamp: Long): Int {
        if (!isInitialized()) {
            return -1
        }
        return runBlocking {
            // Returns -1 when uninitialized. The timestamp goes through
            // MediationUtil.convertToMilliSeconds before the query, as lastPurchaseTime does.
            historicClientModel!!.getImpsSinceTimeStamp(adType.toLong(), -1L, -1L, MediationUtil.convertToMilliSeconds(timeStamp))
        }
    }
    fun getTotalRevLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        if (!isInitialized()) {
            return 0.0
        }
        // Adds the two parts for the same range, e.g. 1.20 ad revenue and 4.99 IAP give 6.19. Ad
        // revenue falls back to 0.0 on its own exceptions, leaving only the IAP part.
        return getAdRevenueLastNDays(startTimeStamp, endTimeStamp) + getIapRevLastNDays(startTimeStamp, endTimeStamp)
    }
    fun getAdRevenueLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        if (!isInitialized()) {
            return 0.0
        }
        return try{
            runBlocking {
                // Leaves all three filter positions at -1. A missing "revenue_sum" gives 0.0, and
                // any exception is logged and also gives 0.0.
                val map = historicClientModel!!.getAggregatedDataLastNDays(-1L, -1L, -1L, startTimeStamp, endTimeStamp)
                return@runBlocking map["revenue_sum"]?.toDouble() ?: 0.0
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            0.0
        }

    }
    fun getWalletBalanceSumLastNDays(startTimeStamp: Long, endTimeStamp: Long): Long {
        if (!isInitialized()) {
            return 0
        }
        return runBlocking {
            historicClientModel!!.getWalletBalanceSumLastNDays(startTimeStamp, endTimeStamp)
        }
    }
    fun getPlacementImpsLastNDays(gamePlacement: Int, mediationSource: Int, startTimeStamp: Long, endTimeStamp: Long): Pair<Int, Double> {

        if (!isInitialized()) {
            return Pair<Int, Double>(0,0.0)
        }

        return try{
            runBlocking {
                val map = historicClientModel!!.getAggregatedDataLastNDays(-1L, gamePlacement.toLong(), mediationSource.toLong(), startTimeStamp, endTimeStamp)
                // Returns impressions first and revenue sum second; the tracking loop divides the
                // second by the first.
                return@runBlocking Pair(map["imps"]?.toInt() ?: 0, map["revenue_sum"]?.toDouble() ?: 0.0)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            Pair<Int, Double>(0, 0.0)
        }


    }
    fun incGameRequestCountForPlacement(gamePlacement: Int) {
        if (!isInitialized()) {
            return
        }
        historicClientModel!!.incGameRequestCountForPlacement(gamePlacement)
    }
    fun getGameRequestCountForPlacement(gamePlacement: Int): Int {
        if (!isInitialized()) {
            return -1
        }
        // -1 covers both the uninitialized case and a placement with no stored request record.
        val gameRequestModel = historicClientModel!!.getGameRequestCountForPlacement(gamePlacement) ?: return -1
        return gameRequestModel.requestCount
    }
    fun getTotalRevForUser(): Double {
        if (!isInitialized()) {
            return 0.0
        }
        return runBlocking {
            val iapSpend = historicClientModel!!.userData.lifetimeIapRevenueSum
            val map = historicClientModel!!.getLifetimeData(-1L, -1L, -1L)
            // Lifetime IAP plus lifetime ad revenue. If the lifetime map is null or lacks
            // "revenue_sum", only the IAP sum is returned.
            return@runBlocking iapSpend + (map?.get("revenue_sum")?.toDouble() ?: 0.0)
        }
    }
    fun getImpsRevenueSumForAdType(adType: Int, maxImpsCount: Int): Pair<Int, Double> {

        if (!isInitialized()) {
            return Pair<Int, Double>(0,0.0)
        }

        return try{
            runBlocking {
                // maxImpsCount bounds how many recent impressions are summed. The pair carries the
                // count and the revenue, and errors give (0, 0.0).
                return@runBlocking historicClientModel!!.getLastNImpsRevenueSum(adType.toLong(), -1L, -1L, maxImpsCount)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            Pair<Int, Double>(0, 0.0)
        }


    }
    fun getLifetimeImpsClickForAdType(adType: Int): Pair<Int, Int>? {
        if (!isInitialized()) {
            return null
        }
        return runBlocking {
            val map = historicClientModel!!.getLifetimeData(adType.toLong(), -1L, -1L)
            // Each `?: return@runBlocking null` ends the block early, so the result is null when
            // the map is null or either "imps" or "clicks" is missing. After the first check the
            // compiler treats map as non-null, which is why the second lookup has no ?.
            return@runBlocking Pair(map?.get("imps")?.toInt() ?: return@runBlocking null, map.get("clicks")?.toInt() ?: return@runBlocking null)
        }
    }
    fun getImpsCountForPlacement(placement: Int): Int {
        if (!isInitialized()) {
            return 0
        }
        // Reads the in-memory session map, not the model, so these counts last only as long as
        // this instance.
        return placementImpsCurrSession[placement] ?: 0
    }


    fun getRevenueLatestNImps(adType: Int, count: Int): List<Double> {
        if (!isInitialized()) {
            return ArrayList()
        }
        return runBlocking {
            historicClientModel!!.getRevenueLatestNImps(adType.toLong(), -1L, -1L, count.toLong())
        }
    }

    fun showAllImpressionData() {
        runBlocking {
            // There is no isInitialized check here, so initialize must already have created the
            // model.
            historicClientModel!!.showAllImpressionData()
        }
    }

    private fun sendHistoricClientTracking() {

        // Sends one tracking event per seven-day window over about the last four weeks, for
        // mediation source 1 only.
        runBlocking {
            val mediationSourceArray = intArrayOf(1)
            for (mediationSource in mediationSourceArray) {
                var endTimeStamp = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
                var startTimeStamp = MediationUtil.getDMinusNthDayMidnightTimestamp(7)
                val minTimeStamp = MediationUtil.getDMinusNthDayMidnightTimestamp(28)
                var daysCount = 1
                // Window trace, with D-n meaning the helper's midnight for n. The first window is
                // (D-7, D-1). Stepping back gives (D-14, D-8), (D-21, D-15) and (D-28, D-22). The
                // next start, D-35, is below D-28, so the loop ends after four events with
                // daysCount 1 to 4.
                while (startTimeStamp >= minTimeStamp) {
                    val daysActiveCount = getDauDaysLastNDays(startTimeStamp, endTimeStamp)
                    val puzzleData = getPuzzleClearDetailsLastNDays(startTimeStamp, endTimeStamp)
                    val puzzleSuccessCount = puzzleData.first
                    val puzzleTimeSum = puzzleData.second
                    // A zero clear count sends "0" instead of dividing by zero. Otherwise the
                    // value is the time sum divided by clears, written without scientific
                    // notation.
                    val averageTime = if (puzzleSuccessCount.toInt() == 0) "0" else MediationUtil.toNonScientificString(puzzleTimeSum / puzzleSuccessCount.toDouble())
                    val bannerImpression = getPlacementImpsLastNDays(2, mediationSource, startTimeStamp, endTimeStamp)
                    val interstitialImpression = getPlacementImpsLastNDays(1, mediationSource, startTimeStamp, endTimeStamp)
                    val rewardedVideo = getPlacementImpsLastNDays(3, mediationSource, startTimeStamp, endTimeStamp)
                    val appOpenAd = getPlacementImpsLastNDays(4, mediationSource, startTimeStamp, endTimeStamp)
                    val audioAd = getPlacementImpsLastNDays(5, mediationSource, startTimeStamp, endTimeStamp)
                    // Revenue per impression for each placement code, e.g. 0.02 over 4 impressions
                    // gives "0.005". Zero impressions gives "0".
                    val bannerCpmString = if (bannerImpression.first == 0) "0" else MediationUtil.toNonScientificString(bannerImpression.second / bannerImpression.first.toDouble())
                    val interstitialCpmString = if (interstitialImpression.first == 0) "0" else MediationUtil.toNonScientificString(interstitialImpression.second / interstitialImpression.first.toDouble())
                    val rewardedVideoCpmString = if (rewardedVideo.first == 0) "0" else MediationUtil.toNonScientificString(rewardedVideo.second / rewardedVideo.first.toDouble())
                    val appOpenCpmString = if (appOpenAd.first == 0) "0" else MediationUtil.toNonScientificString(appOpenAd.second / appOpenAd.first.toDouble())
                    val audioCpmString = if (audioAd.first == 0) "0" else MediationUtil.toNonScientificString(audioAd.second / audioAd.first.toDouble())
                    // Holds the five impression counts joined by @ in placement order 2, 1, 3, 4,
                    // 5. averageRevString holds the per-impression revenues in the same order.
                    val averageCpmString = "${bannerImpression.first}@${interstitialImpression.first}@${rewardedVideo.first}@${appOpenAd.first}@${audioAd.first}"
                    val averageRevString = "$bannerCpmString@$interstitialCpmString@$rewardedVideoCpmString@$appOpenCpmString@$audioCpmString"
                    // Window index and active day count, e.g. "2@5" for the second window with
                    // five DAU days.
                    val retData = "$daysCount@$daysActiveCount"
                    AdmonMediation.getInstance().admonConfig.trackCounter(MediationUtil.getTrackerForMediationSource(mediationSource),
                        "historic_placement_tracking",
                        retData, puzzleData.first.toString(), averageTime, averageCpmString, averageRevString)
                    // The new end is one day before the old start, so consecutive windows do not
                    // overlap.
                    endTimeStamp = MediationUtil.subtractNDays(startTimeStamp, 1)
                    startTimeStamp = MediationUtil.subtractNDays(startTimeStamp, 7)
                    daysCount++
                }

            }
        }

    }

}
