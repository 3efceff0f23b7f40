/*
 * Reads and updates the AggregatedGameData table through a SqlDriver. The queries treat each row
 * as keyed by a midnight timestamp and a puzzle type, carrying a puzzle count, a clear time and a
 * wallet balance. Each read comes as a pair: a generic method that maps the cursor columns through
 * a caller's lambda into a lazy Query, and an overload that builds a row or single-value type.
 * Write methods run their SQL at once and then notify listeners registered under the table name,
 * so open queries re-run after an insert, increment or delete.
 */
package ad.impressions

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * TransacterImpl supplies notifyQueries and transaction support over the same driver that the
 * queries and writes use.
 */
public class AggregatedGameDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads columns by position, so it relies on SELECT * returning the table's columns in this
   * order. Each !! throws if that column is NULL. There is no ORDER BY, so which rows fall inside
   * the limit is left to SQLite.
   */
  public fun <T : Any> get(limit: Long, mapper: (
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) -> T): Query<T> = LimitedQuery(limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun get(limit: Long): Query<AggregatedGameData> = get(limit) { midNightTimeStamp,
      puzzleType, puzzleCount, puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Matches both key columns exactly. insert does not check for an existing pair itself, so this
   * yields every matching row, or none if the pair was never inserted.
   */
  public fun <T : Any> getData(
    midNightTimeStamp: Long,
    puzzleType: String,
    mapper: (
      midNightTimeStamp: Long,
      puzzleType: String,
      puzzleCount: Long,
      puzzleClearTime: Long,
      walletBalance: Long,
    ) -> T,
  ): Query<T> = DataByTypeQuery(midNightTimeStamp, puzzleType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getData(midNightTimeStamp: Long, puzzleType: String): Query<AggregatedGameData> =
      getData(midNightTimeStamp, puzzleType) { midNightTimeStamp_, puzzleType_, puzzleCount,
      puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp_,
      puzzleType_,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * The mapper takes a nullable value because MAX over no rows is NULL. For example, with rows at
   * 100 and 200 and an argument of 200 the result is 100; with only a row at 200 it is null.
   */
  public fun <T : Any> getLastDauDayTimeStamp(midNightTimeStamp: Long, mapper: (max: Long?) -> T): Query<T> = LastDauDayQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun getLastDauDayTimeStamp(midNightTimeStamp: Long): Query<GetLastDauDayTimeStamp> = getLastDauDayTimeStamp(midNightTimeStamp) { max ->
    GetLastDauDayTimeStamp(
      max
    )
  }

  /**
   * Both bounds are inclusive, and the start is bound before the end. A start greater than the end
   * returns no rows. There is no ORDER BY, so row order is not fixed.
   */
  public fun <T : Any> getLatestNDaysData(
    startTimeStamp: Long,
    endTimeStamp: Long,
    mapper: (
      midNightTimeStamp: Long,
      puzzleType: String,
      puzzleCount: Long,
      puzzleClearTime: Long,
      walletBalance: Long,
    ) -> T,
  ): Query<T> = LatestNDaysQuery(startTimeStamp, endTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getLatestNDaysData(startTimeStamp: Long, endTimeStamp: Long):
      Query<AggregatedGameData> = getLatestNDaysData(startTimeStamp, endTimeStamp) {
      midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Has no parameters, so it is built with the Query factory instead of a private query class. The
   * factory takes the table name to listen on, the file and label names, and the SQL. It yields
   * null when the table is empty.
   */
  public fun <T : Any> getMaxTimeStamp(mapper: (MAX: Long?) -> T): Query<T> =
      Query(767667277, arrayOf("AggregatedGameData"), driver,
      "AggregatedGameData.sq", "getMaxTimeStamp",
      "SELECT MAX(midNightTimeStamp) FROM AggregatedGameData") { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun getMaxTimeStamp(): Query<GetMaxTimeStamp> = getMaxTimeStamp {
      max ->
    GetMaxTimeStamp(
      max
    )
  }

  /**
   * Returns rows at or after the given timestamp, newest first. Rows that share a timestamp, such
   * as different puzzle types on one day, have no defined order among themselves.
   */
  public fun <T : Any> getRecentData(midNightTimeStamp: Long, mapper: (
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) -> T): Query<T> = RecentDataQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getRecentData(midNightTimeStamp: Long): Query<AggregatedGameData>
      = getRecentData(midNightTimeStamp) { midNightTimeStamp_, puzzleType, puzzleCount,
      puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp_,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Adds the deltas to the row matching the timestamp and type. For example, a stored count of 3
   * with puzzleCount 2 becomes 5. If no row matches, nothing changes and no row is created, so the
   * row must be inserted first. Listeners are notified either way.
   */
  public fun incrementData(
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
    midNightTimeStamp: Long,
    puzzleType: String,
  ) {
    // The same integer identifier is passed to execute and to notifyQueries. The bind indexes
    // follow the placeholders: the three deltas first, then the two key columns.
    driver.execute(-263558434, """
    |UPDATE AggregatedGameData
    |SET puzzleCount = puzzleCount + ?, puzzleClearTime = puzzleClearTime + ?, walletBalance = walletBalance + ?
    |WHERE midNightTimeStamp = ? AND puzzleType = ?
    """.trimMargin(), 5) {
          bindLong(0, puzzleCount)
          bindLong(1, puzzleClearTime)
          bindLong(2, walletBalance)
          bindLong(3, midNightTimeStamp)
          bindString(4, puzzleType)
        }
    notifyQueries(-263558434) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * Binds values in the column order listed in the INSERT. Any constraint failure from the table
   * surfaces as an exception from driver.execute before listeners are notified.
   */
  public fun insert(
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) {
    driver.execute(76023604, """
    |INSERT INTO AggregatedGameData (midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance)
    |VALUES (?, ?, ?, ?, ?)
    """.trimMargin(), 5) {
          bindLong(0, midNightTimeStamp)
          bindString(1, puzzleType)
          bindLong(2, puzzleCount)
          bindLong(3, puzzleClearTime)
          bindLong(4, walletBalance)
        }
    notifyQueries(76023604) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * The comparison is strict, so rows at exactly the given timestamp are kept. For example, an
   * argument of 200 removes a row at 100 but keeps one at 200.
   */
  public fun deletePreviousData(midNightTimeStamp: Long) {
    driver.execute(968679559, """
        |DELETE FROM AggregatedGameData
        |WHERE midNightTimeStamp < ?
        """.trimMargin(), 1) {
          bindLong(0, midNightTimeStamp)
        }
    notifyQueries(968679559) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * The value field is the LIMIT bound on every execution. Listeners are registered under the
   * table name that the write methods emit, so any write re-triggers this query. In SQLite a
   * negative LIMIT means no limit.
   */
  private inner class LimitedQuery<out T : Any>(
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    /**
     * Binds the stored value on each run, so a re-execution after a notification uses the same
     * limit as the first run.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
      identifier = -1509026629,
      sql = """
      |SELECT * FROM AggregatedGameData
      |LIMIT ?
      """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
          bindLong(0, value)
        }

    override fun toString(): String = "AggregatedGameData.sq:get"
  }

  /**
   * Holds both key values and binds them in the order the WHERE clause names them: timestamp, then
   * type.
   */
  private inner class DataByTypeQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val puzzleType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
      identifier = 323986181,
      sql = """
      |SELECT * FROM AggregatedGameData
      |WHERE midNightTimeStamp = ? AND puzzleType = ?
      """.trimMargin(),
      mapper = mapper,
      parameters = 2
    ) {
          bindLong(0, midNightTimeStamp)
          bindString(1, puzzleType)
        }

    override fun toString(): String = "AggregatedGameData.sq:getData"
  }

  /**
   * Excludes only the exact timestamp given, so later timestamps still count toward the MAX.
   */
  private inner class LastDauDayQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
      identifier = 36047425,
      sql = """
      |SELECT MAX(midNightTimeStamp) FROM AggregatedGameData
      |WHERE midNightTimeStamp != ?
      """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
          bindLong(0, midNightTimeStamp)
        }

    override fun toString(): String = "AggregatedGameData.sq:getLastDauDayTimeStamp"
  }

  /**
   * Registers on the same table name as the other queries, so inserts of newer days cause it to
   * re-run with the same lower bound.
   */
  private inner class RecentDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
      identifier = 423331776,
      sql = """
      |SELECT * FROM AggregatedGameData
      |WHERE midNightTimeStamp >= ?
      |ORDER BY midNightTimeStamp DESC
      """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
          bindLong(0, midNightTimeStamp)
        }

    override fun toString(): String = "AggregatedGameData.sq:getRecentData"
  }

  /**
   * midNightTimeStamp holds the start bound and midNightTimeStamp_ holds the end bound. This is
   * the order getLatestNDaysData passes them in.
   */
  private inner class LatestNDaysQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    /**
     * The first bind fills the >= lower bound and the second fills the <= upper bound. Swapping
     * them would return no rows for any range whose start is before its end.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
      identifier = 2123347245,
      sql = """
      |SELECT * FROM AggregatedGameData
      |WHERE midNightTimeStamp >= ?
      |      AND midNightTimeStamp <= ?
      """.trimMargin(),
      mapper = mapper,
      parameters = 2
    ) {
          bindLong(0, midNightTimeStamp)
          bindLong(1, midNightTimeStamp_)
        }

    override fun toString(): String = "AggregatedGameData.sq:getLatestNDaysData"
  }
}
