/*
 * Wraps the AdUnitData table, which holds request, load and load-fail counters for each ad unit
 * name and midnight timestamp. Reads return Query objects built from private inner classes: each
 * one binds its arguments, runs its SELECT through the driver and turns cursor rows into values
 * with a caller-supplied mapper. Each Query also registers listeners on the "AdUnitData" table.
 * The three writes (delete, increment, insert) run their statement and then call notifyQueries for
 * that table, so every live read query over it is told to re-run. Each read has a generic form
 * that takes a mapper and a form that builds AdUnitData directly.
 */
package ad.impressions

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extending TransacterImpl gives callers transaction { }, so a read, insert and incrementData for
 * the same row can be grouped in one transaction.
 */
public class AdUnitDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns at most value_ rows through LIMIT, with no WHERE or ORDER BY, so the query does not
   * fix which rows come back. Because the SQL is SELECT *, the mapper reads columns by position 0
   * to 4, and that order must match the table's column order. Each getter uses !!, so a NULL
   * column throws NullPointerException instead of reaching the mapper.
   */
  public fun <T : Any> get(value_: Long, mapper: (
    adUnitName: String,
    midNightTimeStamp: Long,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
  ) -> T): Query<T> = GetQuery(value_) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Plain overload that passes the five columns straight into the AdUnitData constructor.
   */
  public fun get(value_: Long): Query<AdUnitData> = get(value_) {
      adUnitName, midNightTimeStamp, requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName,
      midNightTimeStamp,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  /**
   * Matches one ad unit on one day; its SQL is the same as selectByAdUnitAndDay.
   */
  public fun <T : Any> getData(
    adUnitName: String,
    midNightTimeStamp: Long,
    mapper: (
      adUnitName: String,
      midNightTimeStamp: Long,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
    ) -> T,
  ): Query<T> = GetDataQuery(adUnitName, midNightTimeStamp) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getData(adUnitName: String, midNightTimeStamp: Long): Query<AdUnitData> =
      getData(adUnitName, midNightTimeStamp) {
      // The trailing underscores keep the lambda parameters from shadowing the method's own
      // adUnitName and midNightTimeStamp.
      adUnitName_, midNightTimeStamp_, requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName_,
      midNightTimeStamp_,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  /**
   * Returns every stored day for one ad unit name, in no order the SQL sets; an unknown name
   * yields an empty result.
   */
  public fun <T : Any> selectByAdUnit(adUnitName: String, mapper: (
    adUnitName: String,
    midNightTimeStamp: Long,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
  ) -> T): Query<T> = SelectByAdUnitQuery(adUnitName) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun selectByAdUnit(adUnitName: String): Query<AdUnitData> = selectByAdUnit(adUnitName) {
      adUnitName_, midNightTimeStamp, requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName_,
      midNightTimeStamp,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  /**
   * Both conditions must hold, so an ad unit with no row for that exact midnight value yields
   * nothing.
   */
  public fun <T : Any> selectByAdUnitAndDay(
    adUnitName: String,
    midNightTimeStamp: Long,
    mapper: (
      adUnitName: String,
      midNightTimeStamp: Long,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
    ) -> T,
  ): Query<T> = SelectByAdUnitAndDayQuery(adUnitName, midNightTimeStamp) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun selectByAdUnitAndDay(adUnitName: String, midNightTimeStamp: Long): Query<AdUnitData> =
      selectByAdUnitAndDay(adUnitName, midNightTimeStamp) {
      adUnitName_, midNightTimeStamp_, requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName_,
      midNightTimeStamp_,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  /**
   * Both bounds are inclusive: with start 100 and end 200, rows at 100, 150 and 200 all match. If
   * start is greater than end, no row can satisfy both conditions.
   */
  public fun <T : Any> selectByDateRange(
    midNightTimeStampStart: Long,
    midNightTimeStampEnd: Long,
    mapper: (
      adUnitName: String,
      midNightTimeStamp: Long,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
    ) -> T,
  ): Query<T> = SelectByDateRangeQuery(midNightTimeStampStart, midNightTimeStampEnd) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun selectByDateRange(midNightTimeStampStart: Long, midNightTimeStampEnd: Long):
      Query<AdUnitData> = selectByDateRange(midNightTimeStampStart, midNightTimeStampEnd) {
      adUnitName, midNightTimeStamp, requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName,
      midNightTimeStamp,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  /**
   * The comparison is strict, so rows stamped exactly midNightTimeStamp survive. Passing today's
   * midnight keeps today and drops every earlier day. Listeners are notified afterwards so open
   * queries drop the deleted rows.
   */
  public fun deletePreviousData(midNightTimeStamp: Long) {
    driver.execute(-961596324, """
        |DELETE FROM AdUnitData
        |WHERE midNightTimeStamp < ?
        """.trimMargin(), 1) {
          bindLong(0, midNightTimeStamp)
        }
    notifyQueries(-961596324, { emit -> emit("AdUnitData") })
  }

  /**
   * Adds each count to the stored value rather than replacing it: a row with requestCount 3
   * becomes 4 after incrementData(1, 0, 0, name, day). The count parameters come before the key
   * because they are bound in SQL placeholder order. If no row has that name and day, the UPDATE
   * changes nothing and no row is created, so the row has to be inserted first.
   */
  public fun incrementData(
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
    adUnitName: String,
    midNightTimeStamp: Long,
  ) {
    driver.execute(-716290583, """
        |UPDATE AdUnitData
        |SET 
        |    requestCount = requestCount + ?,
        |    loadCount = loadCount + ?,
        |    loadFailCount = loadFailCount + ?
        |WHERE adUnitName = ?
        |AND midNightTimeStamp = ?
        """.trimMargin(), 5) {
          bindLong(0, requestCount)
          bindLong(1, loadCount)
          bindLong(2, loadFailCount)
          bindString(3, adUnitName)
          bindLong(4, midNightTimeStamp)
        }
    notifyQueries(-716290583, { emit -> emit("AdUnitData") })
  }

  /**
   * VALUES takes the columns by position, so the argument order here must follow the table's
   * column order. The mapper also reads the columns in that order.
   */
  public fun insert(
    adUnitName: String,
    midNightTimeStamp: Long,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
  ) {
    driver.execute(2015474313, """
        |INSERT INTO AdUnitData
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, adUnitName)
          bindLong(1, midNightTimeStamp)
          bindLong(2, requestCount)
          bindLong(3, loadCount)
          bindLong(4, loadFailCount)
        }
    notifyQueries(2015474313, { emit -> emit("AdUnitData") })
  }

  /**
   * Every inner query listens on the "AdUnitData" table name, which is the name all three writes
   * pass to notifyQueries, so any write re-triggers it.
   */
  private inner class GetQuery<out T : Any>(
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2039795322, """SELECT * FROM AdUnitData
    |LIMIT ?""".trimMargin(), mapper, 1) {
      // The value is bound as the LIMIT count.
      bindLong(0, `value`)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:get"
  }

  private inner class GetDataQuery<out T : Any>(
    public val adUnitName: String,
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    /**
     * The two placeholders are bound in the order they appear in the SQL: name first, then day.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(317416016, """
    |SELECT *
    |FROM AdUnitData
    |WHERE adUnitName = ?
    |AND midNightTimeStamp = ?
    """.trimMargin(), mapper, 2) {
      bindString(0, adUnitName)
      bindLong(1, midNightTimeStamp)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:getData"
  }

  private inner class SelectByAdUnitQuery<out T : Any>(
    public val adUnitName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-599218070, """
    |SELECT *
    |FROM AdUnitData
    |WHERE adUnitName = ?
    """.trimMargin(), mapper, 1) {
      // Binding the name as a parameter means the SQL text never contains the name itself.
      bindString(0, adUnitName)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByAdUnit"
  }

  private inner class SelectByAdUnitAndDayQuery<out T : Any>(
    public val adUnitName: String,
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-106509489, """
    |SELECT *
    |FROM AdUnitData
    |WHERE adUnitName = ?
    |AND midNightTimeStamp = ?
    """.trimMargin(), mapper, 2) {
      bindString(0, adUnitName)
      bindLong(1, midNightTimeStamp)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByAdUnitAndDay"
  }

  /**
   * midNightTimeStamp holds the range start, bound to >=, and midNightTimeStamp_ holds the range
   * end, bound to <=.
   */
  private inner class SelectByDateRangeQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    /**
     * Both bounds are compared against the same column.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2018851028, """
    |SELECT *
    |FROM AdUnitData
    |WHERE midNightTimeStamp >= ?
    |AND midNightTimeStamp <= ?
    """.trimMargin(), mapper, 2) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, midNightTimeStamp_)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByDateRange"
  }
}
