/*
 * Stores and reads per-impression ad revenue rows in the ImpressionLevelData table through a
 * SQLDelight SqlDriver. Writes go through insert and checkImpressionLimit, which run a statement
 * and then call notifyQueries for the table. Reads return lazy Query objects built from private
 * inner classes, which bind their arguments only when executed and register listeners under the
 * same table name, so each write tells every listening query to re-run. Most read queries treat -1
 * for adType, gamePlacement or mediationSource as "any value", so callers can filter on any subset
 * of the three keys.
 */
package ad.impressions

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inherits transaction support and notifyQueries from TransacterImpl, and every inner query class
 * reads through the driver held by this enclosing instance.
 */
public class ImpressionLevelQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Looks up at most one row that matches all three keys exactly and whose timeStamp equals value.
   * The mapper receives the columns of SELECT * at indexes 0 to 5 as adType, gamePlacement,
   * mediationSource, revenue, timeStamp and multiplier. Each column is read with !!, so a NULL
   * column raises NullPointerException while the row is mapped.
   */
  public fun <T : Any> getImpression(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
    mapper: (adType: Long, gamePlacement: Long, mediationSource: Long, revenue: Double,
        timeStamp: Long, multiplier: Double) -> T,
  ): Query<T> = ImpressionQuery(adType, gamePlacement, mediationSource, value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!
    )
  }

  /**
   * Builds ImpressionLevelData from the six columns, in the same order the generic mapper receives
   * them.
   */
  public fun getImpression(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
  ): Query<ImpressionLevelData> = getImpression(adType, gamePlacement, mediationSource, value) {
      adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier ->
    ImpressionLevelData(
      adType,
      gamePlacement,
      mediationSource,
      revenue,
      timeStamp,
      multiplier
    )
  }

  /**
   * Deletes, within the group given by the three keys, every row whose timeStamp equals the
   * group's smallest timeStamp. The keys are matched exactly, with no -1 wildcard. If two rows
   * share that oldest timeStamp, both are removed. On an empty group the MIN subquery yields NULL,
   * and timeStamp = NULL matches nothing, so nothing is deleted.
   */
  public fun checkImpressionLimit(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ) {
    driver.execute(1098713169,
        """
    |DELETE FROM ImpressionLevelData
    |WHERE adType = ? AND gamePlacement = ? AND mediationSource = ?
    |AND timeStamp = (
    |    SELECT MIN(timeStamp) FROM ImpressionLevelData
    |    WHERE adType = ? AND gamePlacement = ? AND mediationSource = ?
    |    LIMIT 1
    |)
    """.trimMargin(), 6) {
      // The six placeholders cover the outer WHERE and then the inner subquery, so the three keys
      // are bound twice in that order, and the count 6 passed to execute must match.
      bindLong(0, adType)
      bindLong(1, gamePlacement)
      bindLong(2, mediationSource)
      bindLong(3, adType)
      bindLong(4, gamePlacement)
      bindLong(5, mediationSource)
    }
    // Runs after the delete, so listeners registered on ImpressionLevelData by the query classes
    // below are told to re-run.
    notifyQueries(1098713169) { emit ->
      emit("ImpressionLevelData")
    }
  }

  /**
   * Counts the rows in the group, and passing -1 for a key drops that filter, so
   * getRecordCount(-1, -1, -1) counts the whole table. COUNT(*) without GROUP BY returns exactly
   * one row, so the !! holds here.
   */
  public fun getRecordCount(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ): Query<Long> = RecordCountQuery(adType, gamePlacement, mediationSource) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts the rows in the group whose timeStamp is at or after the given one. The bound is
   * inclusive, so with timeStamp 1000 a row stamped 1000 is counted.
   */
  public fun getImpsCountSinceTimeStamp(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    timeStamp: Long,
  ): Query<Long> = ImpressionCountQuery(adType, gamePlacement, mediationSource, timeStamp) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns the newest limit rows across the whole table, ignoring the keys, ordered by descending
   * timeStamp. In SQLite a negative limit removes the cap.
   */
  public fun <T : Any> get(limit: Long, mapper: (adType: Long, gamePlacement: Long,
      mediationSource: Long, revenue: Double, timeStamp: Long, multiplier: Double) -> T):
      Query<T> = LatestImpressionsQuery(limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!
    )
  }

  public fun get(limit: Long): Query<ImpressionLevelData> = get(limit) { adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier ->
    ImpressionLevelData(
      adType,
      gamePlacement,
      mediationSource,
      revenue,
      timeStamp,
      multiplier
    )
  }

  /**
   * Compute the average revenue from the latest 'n' impressions.
   */
  public fun <T : Any> getNImpressionRevenueAverage(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
    mapper: (average_revenue: Double?) -> T,
  ): Query<T> = AverageRevenueQuery(adType, gamePlacement, mediationSource, value) { cursor ->
    mapper(
      cursor.getDouble(0)
    )
  }

  /**
   * Compute the average revenue from the latest 'n' impressions.
   */
  public fun getNImpressionRevenueAverage(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
  ): Query<GetNImpressionRevenueAverage> = getNImpressionRevenueAverage(adType, gamePlacement, mediationSource, value) { average_revenue ->
    GetNImpressionRevenueAverage(
      average_revenue
    )
  }

  /**
   * Applies the same -1 wildcard filters as getRecordCount but returns the rows themselves, newest
   * first, with at most value rows.
   */
  public fun <T : Any> getNImpressionsOfType(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
    mapper: (adType: Long, gamePlacement: Long, mediationSource: Long, revenue: Double,
        timeStamp: Long, multiplier: Double) -> T,
  ): Query<T> = ImpressionsOfTypeQuery(adType, gamePlacement, mediationSource, value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!
    )
  }

  public fun getNImpressionsOfType(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
  ): Query<ImpressionLevelData> = getNImpressionsOfType(adType, gamePlacement, mediationSource, value) {
      adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier ->
    ImpressionLevelData(
      adType,
      gamePlacement,
      mediationSource,
      revenue,
      timeStamp,
      multiplier
    )
  }

  /**
   * Averages revenue over the newest limit rows of the group, and returns 0.0 when fewer than
   * minImps rows are found. A useMultiplier of 1 averages revenue times multiplier, and any other
   * number averages raw revenue. COALESCE keeps the result non-null, so the !! on getDouble holds.
   */
  public fun getParameterizedAverageRevenue(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    limit: Long,
    minImps: Long,
    useMultiplier: Long,
  ): Query<Double> = ParameterizedAverageRevenueQuery(adType, gamePlacement, mediationSource, limit, minImps, useMultiplier) { cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * Adds one row, and the only statement in this class that removes rows is the delete in
   * checkImpressionLimit.
   */
  public fun insert(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    revenue: Double,
    timeStamp: Long,
    multiplier: Double,
  ) {
    // The bind indexes 0 to 5 follow the column list of this INSERT, with revenue and multiplier
    // bound as doubles. Reordering the column list without changing the binds would store values
    // in the wrong columns.
    driver.execute(363280960, """
        |INSERT INTO ImpressionLevelData (adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindLong(0, adType)
          bindLong(1, gamePlacement)
          bindLong(2, mediationSource)
          bindDouble(3, revenue)
          bindLong(4, timeStamp)
          bindDouble(5, multiplier)
        }
    // Emits the table name after the insert, so every Query registered on ImpressionLevelData is
    // told to refresh.
    notifyQueries(363280960) { emit ->
      emit("ImpressionLevelData")
    }
  }

  /**
   * Backs getImpression, and the property named timeStamp holds the caller's value argument and is
   * bound to the timeStamp placeholder.
   */
  private inner class ImpressionQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val timeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners are keyed by table name, and this name must equal the string emitted by
     * notifyQueries in insert and checkImpressionLimit, or the query is never refreshed.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * LIMIT 1 returns at most one row even when several rows share the same keys and timeStamp.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(68525208, """
    |SELECT * FROM ImpressionLevelData
    |WHERE adType = ? AND gamePlacement = ? AND mediationSource = ? AND timeStamp = ? LIMIT 1
    """.trimMargin(), mapper, 4) {
      bindLong(0, adType)
      bindLong(1, gamePlacement)
      bindLong(2, mediationSource)
      bindLong(3, timeStamp)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getImpression"
  }

  private inner class RecordCountQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * Each key appears twice, once compared to the column and once compared to -1, so the same
     * value is bound at two consecutive indexes. With adType 3 the clause reads adType = 3 OR 3 =
     * -1, which keeps only type 3. With -1 the second half is true for every row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-323598705, """
    |SELECT COUNT(*) AS record_count
    |FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |    AND (gamePlacement = ? OR ? = -1)
    |    AND (mediationSource = ? OR ? = -1)
    """.trimMargin(), mapper, 6) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getRecordCount"
  }

  private inner class ImpressionCountQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val timeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1440260597, """
    |SELECT COUNT(*) FROM ImpressionLevelData
    |WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |      AND timeStamp >= ?
    """.trimMargin(), mapper, 7) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      // The timeStamp is the seventh placeholder, bound after the three key pairs, and this order
      // must follow the SQL text.
      bindLong(6, timeStamp)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getImpsCountSinceTimeStamp"
  }

  /**
   * Backs get(limit), and value is the row cap bound to the single LIMIT placeholder.
   */
  private inner class LatestImpressionsQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1777769775, """
    |SELECT * FROM ImpressionLevelData
    |ORDER BY timeStamp DESC
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "ImpressionLevelData.sq:get"
  }

  /**
   * Backs getNImpressionRevenueAverage. The inner SELECT picks the newest value rows of the group,
   * and the outer AVG averages their revenue. When no row matches, AVG yields NULL, so the mapper
   * takes a nullable Double read without !!. For example, revenues 2.0, 4.0 and 9.0, newest first,
   * with value 2 give 3.0.
   */
  private inner class AverageRevenueQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1412819735, """
    |SELECT AVG(revenue) AS average_revenue
    |FROM (
    |    SELECT revenue
    |    FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |    ORDER BY timeStamp DESC
    |    LIMIT ?
    |)
    """.trimMargin(), mapper, 7) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, value)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getNImpressionRevenueAverage"
  }

  /**
   * Backs getNImpressionsOfType with the same WHERE and ordering as AverageRevenueQuery, but it
   * returns full rows, and the LIMIT value is bound last at index 6.
   */
  private inner class ImpressionsOfTypeQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(221974172, """
    |SELECT * FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |    AND (gamePlacement = ? OR ? = -1)
    |    AND (mediationSource = ? OR ? = -1)
    |ORDER BY timeStamp DESC
    |LIMIT ?
    """.trimMargin(), mapper, 7) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, value)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getNImpressionsOfType"
  }

  /**
   * Backs getParameterizedAverageRevenue with nine placeholders bound in this order: the three key
   * pairs, then limit, minImps and useMultiplier.
   */
  private inner class ParameterizedAverageRevenueQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val limit: Long,
    public val minImps: Long,
    public val useMultiplier: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * filtered_data holds the newest limit rows of the group. With limit 10, minImps 5 and only 3
     * matching rows, the CASE yields 0.0. With 6 rows that each have revenue 1.0 and multiplier
     * 2.0, and useMultiplier 1, it yields 2.0. The * 1.0 keeps the result a real value, and
     * COALESCE turns the NULL that AVG gives when minImps is 0 or less and no rows match into 0.0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1686681001, """
    |WITH filtered_data AS (
    |    SELECT revenue, multiplier
    |    FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |    ORDER BY timeStamp DESC
    |    LIMIT ?
    |)
    |SELECT
    |    COALESCE(
    |        (
    |            CASE
    |                WHEN (SELECT COUNT(*) FROM filtered_data) < ? THEN 0.0 * 1.0
    |                ELSE (
    |                    SELECT AVG(
    |                        CASE WHEN ? = 1
    |                             THEN revenue * multiplier
    |                             ELSE revenue
    |                        END
    |                    ) * 1.0
    |                    FROM filtered_data
    |                )
    |            END
    |        ), 0.0 * 1.0
    |    ) AS average_revenue
    """.trimMargin(), mapper, 9) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, limit)
      bindLong(7, minImps)
      bindLong(8, useMultiplier)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getParameterizedAverageRevenue"
  }
}
