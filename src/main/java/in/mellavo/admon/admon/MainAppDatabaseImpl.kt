/*
 * Builds the SQLite database object: the class attaches four query groups to one SqlDriver and
 * inherits transaction support, while its Schema object either creates all four tables at version
 * 3 or upgrades older databases step by step. Callers reach the schema and new instances only
 * through the two extension members on KClass<MainAppDatabase>. The tables must exist, through
 * create or migrate on the driver, before any query group runs.
 */
package `in`.mellavo.admon.admon

import ad.impressions.AdUnitDataQueries
import ad.impressions.AggregatedGameDataQueries
import ad.impressions.AggregatedImpressionQueries
import ad.impressions.ImpressionLevelQueries
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import `in`.mellavo.admon.MainAppDatabase
import kotlin.reflect.KClass

/**
 * The driver is handed both to TransacterImpl and to every query group, so queries and
 * transactions go through the same driver.
 */
private class MainAppDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), MainAppDatabase {
  public override val aggregatedAdUnitDataQueries: AdUnitDataQueries = AdUnitDataQueries(driver)

  public override val aggregatedGameDataQueries: AggregatedGameDataQueries =
      AggregatedGameDataQueries(driver)

  public override val aggregatedImpressionDataQueries: AggregatedImpressionQueries =
      AggregatedImpressionQueries(driver)

  public override val impressionLevelDataQueries: ImpressionLevelQueries =
      ImpressionLevelQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // This must match what create builds, because a fresh database gets puzzleType and multiplier
    // directly, while migrateInternal brings versions 1 and 2 to the same shape.
    public override val version: Long
      get() = 3

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      driver.execute(null, """
          |CREATE TABLE AdUnitData (
          |    adUnitName TEXT NOT NULL,
          |    midNightTimeStamp INTEGER NOT NULL,
          |    requestCount INTEGER NOT NULL,
          |    loadCount INTEGER NOT NULL,
          |    loadFailCount INTEGER NOT NULL,
          |    PRIMARY KEY (adUnitName, midNightTimeStamp)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE AggregatedGameData (
          |    midNightTimeStamp INTEGER NOT NULL,
          |    puzzleType TEXT NOT NULL DEFAULT '',
          |    puzzleCount INTEGER NOT NULL,
          |    puzzleClearTime INTEGER NOT NULL,
          |    walletBalance INTEGER NOT NULL,
          |    PRIMARY KEY (midNightTimeStamp, puzzleType)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE AggregatedImpressionData (
          |    midNightTimeStamp INTEGER NOT NULL,
          |    adType INTEGER NOT NULL,
          |    gamePlacement INTEGER NOT NULL,
          |    mediationSource INTEGER NOT NULL,
          |    adUnitName TEXT NOT NULL,
          |    revenueSum REAL NOT NULL,
          |    countOfImpressions INTEGER NOT NULL,
          |    clicks INTEGER NOT NULL,
          |    PRIMARY KEY (midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName)
          |)
          """.trimMargin(), 0)
      // With WITHOUT ROWID, rows are stored by the (timeStamp, adType) key, and the default
      // timeStamp has whole-second resolution.
      driver.execute(null, """
          |CREATE TABLE ImpressionLevelData (
          |    adType INTEGER NOT NULL,
          |    gamePlacement INTEGER NOT NULL,
          |    mediationSource INTEGER NOT NULL,
          |    revenue REAL NOT NULL,
          |    timeStamp INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
          |    multiplier REAL NOT NULL DEFAULT 1.0,
          |    PRIMARY KEY(timeStamp, adType)
          |) WITHOUT ROWID
          """.trimMargin(), 0)
      // Both indexes are ordered descending on their time column, so lookups and newest-first
      // scans by time can use them.
      driver.execute(null, "CREATE INDEX AggregatedImpressionData_midNightTimeStamp_idx ON AggregatedImpressionData (midNightTimeStamp DESC)", 0)
      driver.execute(null, "CREATE INDEX ImpressionLevelData_timeStamp_idx ON ImpressionLevelData (timeStamp DESC)", 0)
      return QueryResult.Unit
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      var lastVersion = oldVersion
      // Only callbacks whose afterVersion lies in [oldVersion, newVersion) run, in ascending
      // order, and each one first has the schema migrated up to afterVersion + 1. For example,
      // with old 1, new 3 and one callback at 1, this runs migrateInternal(1, 2), then the
      // callback, and sets lastVersion to 2.
      callbacks.filter { oldVersion <= it.afterVersion && it.afterVersion < newVersion
          }.sortedBy { it.afterVersion }.forEach { callback ->
        migrateInternal(driver, lastVersion, callback.afterVersion + 1)
        callback.block(driver)
        lastVersion = callback.afterVersion + 1
      }
      // This finishes any steps past the last callback; in the example above it runs
      // migrateInternal(2, 3).
      if (lastVersion < newVersion) migrateInternal(driver, lastVersion, newVersion)
      return QueryResult.Unit
    }

    // Each step fires when the range crosses its version, so one call can apply several steps in
    // order.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // SQLite cannot change a primary key in place, so the table is rebuilt: create the new
      // shape, copy the rows, drop the old table and rename the new one.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, """
            |CREATE TABLE AggregatedGameData_new (
            |    midNightTimeStamp INTEGER NOT NULL,
            |    puzzleType TEXT NOT NULL DEFAULT '',
            |    puzzleCount INTEGER NOT NULL,
            |    puzzleClearTime INTEGER NOT NULL,
            |    walletBalance INTEGER NOT NULL,
            |    PRIMARY KEY (midNightTimeStamp, puzzleType)
            |)
            """.trimMargin(), 0)
        // Copied rows all get puzzleType '' because version-1 rows have no puzzle type.
        driver.execute(null, """
            |INSERT INTO AggregatedGameData_new (midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance)
            |SELECT midNightTimeStamp, '', puzzleCount, puzzleClearTime, walletBalance FROM AggregatedGameData
            """.trimMargin(), 0)
        driver.execute(null, "DROP TABLE AggregatedGameData", 0)
        driver.execute(null, "ALTER TABLE AggregatedGameData_new RENAME TO AggregatedGameData", 0)
      }
      // Because the new column is NOT NULL, it needs a default, so existing rows get multiplier
      // 1.0.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, """
            |ALTER TABLE ImpressionLevelData ADD COLUMN multiplier REAL NOT NULL DEFAULT 1.0
            """.trimMargin(), 0)
      }
      return QueryResult.Unit
    }
  }
}

/**
 * The class stays private, and callers obtain its schema and instances only through these
 * extensions.
 */
internal val KClass<MainAppDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = MainAppDatabaseImpl.Schema

internal fun KClass<MainAppDatabase>.newInstance(driver: SqlDriver): MainAppDatabase =
    MainAppDatabaseImpl(driver)
