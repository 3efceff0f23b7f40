/*
 * Keeps per-day ad impression totals in one table and exposes them as typed SQLDelight queries and
 * writes, keyed by midnight timestamp, ad type, game placement, mediation source and ad unit name.
 * Each read builds a private Query subclass that binds its arguments every time it executes and
 * passes each row to a mapper lambda. A second overload of each read supplies a mapper that builds
 * AggregatedImpressionData or GetLifetime. Every write runs through the driver and then emits the
 * table name that all four queries listen on, so observers re-run after any change. Lifetime
 * totals live in the same table as rows stamped with one sentinel timestamp. A lifetime row must
 * exist before updateLifetime can add to it, and deletePreviousData keeps these rows as long as
 * its cutoff is below that sentinel.
 */
package ad.impressions

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl so callers can group these statements in a transaction; the driver it
 * receives is the one every query and write below uses.
 */
class AggregatedImpressionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads up to limit rows with no filter, so lifetime rows come back alongside daily ones. The
   * positional reads assume the columns run midNightTimeStamp, adType, gamePlacement,
   * mediationSource, adUnitName, revenueSum, countOfImpressions, clicks, and each !! turns a NULL
   * in any column into a NullPointerException when the row is mapped.
   */
  fun <T : Any> get(limit: Long, mapper: (
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long
  ) -> T): Query<T> = LimitedQuery(limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Supplies a lambda that builds AggregatedImpressionData in the same column order, so the
   * generic variant stays the only place that reads the cursor.
   */
  fun get(limit: Long): Query<AggregatedImpressionData> = get(limit) {
      midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, revenueSum, countOfImpressions, clicks ->
    AggregatedImpressionData(
      midNightTimeStamp,
      adType,
      gamePlacement,
      mediationSource,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * All three values are nullable because the query is a SUM aggregate: when no lifetime row
   * matches, SUM yields NULL and the single result row carries nulls rather than zeros.
   */
  fun <T : Any> getLifetime(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    mapper: (
    revenueSum: Double?,
    countOfImpressions: Long?,
    clicks: Long?
  ) -> T
  ): Query<T> = GetLifetimeQuery(adType, gamePlacement, mediationSource) { cursor ->
    mapper(
      cursor.getDouble(0),
      cursor.getLong(1),
      cursor.getLong(2)
    )
  }

  /**
   * Passes the nullable sums into GetLifetime without defaulting them, so callers must handle the
   * no-match case themselves.
   */
  fun getLifetime(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long
  ): Query<GetLifetime> = getLifetime(adType, gamePlacement, mediationSource) { revenueSum, countOfImpressions, clicks ->
    GetLifetime(
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Returns rows matching all five key values exactly; unlike the lifetime and range reads there
   * is no -1 wildcard here.
   */
  fun <T : Any> getData(
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    mapper: (
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long
  ) -> T
  ): Query<T> = GetDataQuery(midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  fun getData(
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String
  ): Query<AggregatedImpressionData> = getData(midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName) {
      midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, revenueSum, countOfImpressions,
      clicks ->
    AggregatedImpressionData(
      midNightTimeStamp,
      adType,
      gamePlacement,
      mediationSource,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Returns rows whose timestamp lies between startTimeStamp and endTimeStamp, both bounds
   * inclusive, narrowed by type, placement and source unless one of those is -1. The query class
   * receives start and end as midNightTimeStamp and midNightTimeStamp_.
   */
  fun <T : Any> getLatestNDaysData(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    startTimeStamp: Long,
    endTimeStamp: Long,
    mapper: (
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long
  ) -> T
  ): Query<T> = GetLatestNDaysQuery(adType, gamePlacement, mediationSource, startTimeStamp, endTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  fun getLatestNDaysData(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    startTimeStamp: Long,
    endTimeStamp: Long
  ): Query<AggregatedImpressionData> = getLatestNDaysData(adType, gamePlacement, mediationSource,
      startTimeStamp, endTimeStamp) {
      midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, revenueSum, countOfImpressions,
      clicks ->
    AggregatedImpressionData(
      midNightTimeStamp,
      adType,
      gamePlacement,
      mediationSource,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Binds follow the parameter order of this method, which matches the INSERT column list, with
   * zero-based slots from 0 to 7.
   */
  fun insert(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String
  ) {
    // trimMargin strips the leading bars before the SQL reaches the driver, and the count 8 must
    // equal the number of placeholders bound below.
    driver.execute(-901584821, """
        |INSERT INTO AggregatedImpressionData (
        |    revenueSum, countOfImpressions, clicks, midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
      bindDouble(0, revenueSum)
      bindLong(1, countOfImpressions)
      bindLong(2, clicks)
      bindLong(3, midNightTimeStamp)
      bindLong(4, adType)
      bindLong(5, gamePlacement)
      bindLong(6, mediationSource)
      bindString(7, adUnitName)
    }
    // Emits the table name that get, getData, getLatestNDaysData and getLifetime all register on,
    // so their listeners are told to re-run.
    notifyQueries(-901584821) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  // Lifetime totals live in a row with a fixed far-future timestamp and an empty ad unit name.
  fun insertLifetime(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long
  ) {
    // Only six values are bound; the empty ad unit name and the sentinel timestamp are literals,
    // which is how updateLifetime and getLifetime find this row later.
    driver.execute(436401460, """
        |INSERT INTO AggregatedImpressionData (
        |    revenueSum, countOfImpressions, clicks, adType, gamePlacement, mediationSource, adUnitName, midNightTimeStamp
        |) VALUES (?, ?, ?, ?, ?, ?, "", 253402300800000)
        """.trimMargin(), 6) {
      bindDouble(0, revenueSum)
      bindLong(1, countOfImpressions)
      bindLong(2, clicks)
      bindLong(3, adType)
      bindLong(4, gamePlacement)
      bindLong(5, mediationSource)
    }
    notifyQueries(436401460) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Adds the given deltas to the stored lifetime totals rather than overwriting them. If
   * insertLifetime has not run for this type, placement and source, the UPDATE matches nothing and
   * the deltas are lost. Example: a row holding revenueSum 1.5 and 10 impressions, updated with
   * 0.25 and 2, ends at 1.75 and 12.
   */
  fun updateLifetime(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long
  ) {
    driver.execute(-16557244, """
        |UPDATE AggregatedImpressionData
        |SET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?
        |WHERE midNightTimeStamp = 253402300800000 AND adType = ? AND gamePlacement = ? AND mediationSource = ?
        """.trimMargin(), 6) {
      bindDouble(0, revenueSum)
      bindLong(1, countOfImpressions)
      bindLong(2, clicks)
      bindLong(3, adType)
      bindLong(4, gamePlacement)
      bindLong(5, mediationSource)
    }
    notifyQueries(-16557244) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Adds deltas in place to every row matching all five key values; the bucket has to be inserted
   * first, because an UPDATE that matches no row changes nothing.
   */
  fun incrementData(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String
  ) {
    driver.execute(1660645863, """
        |UPDATE AggregatedImpressionData
        |SET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?
        |WHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?
        """.trimMargin(), 8) {
      bindDouble(0, revenueSum)
      bindLong(1, countOfImpressions)
      bindLong(2, clicks)
      bindLong(3, midNightTimeStamp)
      bindLong(4, adType)
      bindLong(5, gamePlacement)
      bindLong(6, mediationSource)
      bindString(7, adUnitName)
    }
    notifyQueries(1660645863) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Removes every row whose timestamp is strictly below the cutoff, so a row stamped exactly at
   * the cutoff stays. Example: cutoff 200 deletes rows at 100 and 199 but keeps 200.
   */
  fun deletePreviousData(midNightTimeStamp: Long) {
    driver.execute(-822880482, """
        |DELETE FROM AggregatedImpressionData
        |WHERE midNightTimeStamp < ?
        """.trimMargin(), 1) {
      bindLong(0, midNightTimeStamp)
    }
    notifyQueries(-822880482) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Query behind get; value holds the row limit and is bound again on every execution, so re-runs
   * after a notification use the same limit.
   */
  private inner class LimitedQuery<out T : Any>(
    val value: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Listeners are keyed by table name, the same name every write emits through notifyQueries.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
        identifier = 69313284,
        sql = """
        |SELECT * FROM AggregatedImpressionData
        |LIMIT ?
        """.trimMargin(),
        mapper = mapper,
        parameters = 1
    ) {
      bindLong(0, value)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:get"
  }

  /**
   * Query behind getData; it keeps the five key values so each re-execution binds the same lookup.
   */
  private inner class GetDataQuery<out T : Any>(
    val midNightTimeStamp: Long,
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource: Long,
    val adUnitName: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
        identifier = 82896078,
        sql = """
        |SELECT * FROM AggregatedImpressionData
        |WHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?
        """.trimMargin(),
        mapper = mapper,
        parameters = 5
    ) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, mediationSource)
      bindString(4, adUnitName)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:getData"
  }

  /**
   * Query behind getLatestNDaysData; midNightTimeStamp is the inclusive lower bound and
   * midNightTimeStamp_ the inclusive upper bound.
   */
  private inner class GetLatestNDaysQuery<out T : Any>(
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource: Long,
    val midNightTimeStamp: Long,
    val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    /**
     * Each filter value is bound twice, once for the equality test and once for the -1 check,
     * which is why five arguments fill eight parameters. Example: adType -1, gamePlacement 3,
     * mediationSource -1 with bounds 100 and 300 returns placement 3 rows of any type and source
     * stamped 100 through 300.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
        identifier = 331787204,
        sql = """
        |SELECT * FROM AggregatedImpressionData
        |WHERE (adType = ? OR ? = -1)
        |      AND (gamePlacement = ? OR ? = -1)
        |      AND (mediationSource = ? OR ? = -1)
        |      AND midNightTimeStamp >= ?
        |      AND midNightTimeStamp <= ?
        """.trimMargin(),
        mapper = mapper,
        parameters = 8
    ) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, midNightTimeStamp)
      bindLong(7, midNightTimeStamp_)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:getLatestNDaysData"
  }

  /**
   * Query behind getLifetime; it matches only rows with the sentinel timestamp and an empty ad
   * unit name, so daily rows never enter its sums.
   */
  private inner class GetLifetimeQuery<out T : Any>(
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    /**
     * Because the columns are summed, -1 wildcards merge several lifetime rows into one total.
     * Example: adType 2 with placement and source both -1 adds up every lifetime row of type 2 and
     * returns one row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
        identifier = 1945888493,
        sql = """
        |SELECT SUM(revenueSum) AS revenueSum,
        |       SUM(countOfImpressions) AS countOfImpressions,
        |       SUM(clicks) AS clicks
        |FROM AggregatedImpressionData
        |WHERE midNightTimeStamp = 253402300800000
        |      AND adUnitName = ""
        |      AND (adType = ? OR ? = -1)
        |      AND (gamePlacement = ? OR ? = -1)
        |      AND (mediationSource = ? OR ? = -1)
        """.trimMargin(),
        mapper = mapper,
        parameters = 6
    ) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:getLifetime"
  }
}
