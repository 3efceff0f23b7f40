/*
 * Exposes the SQLDelight database as four query groups that share one Transacter, so their
 * statements can run inside a single transaction. Calling MainAppDatabase(driver) builds the
 * instance through the newInstance extension on the interface's class, so callers never name the
 * implementing type.
 */
package `in`.mellavo.admon

import ad.impressions.AdUnitDataQueries
import ad.impressions.AggregatedGameDataQueries
import ad.impressions.AggregatedImpressionQueries
import ad.impressions.ImpressionLevelQueries
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import `in`.mellavo.admon.admon.schema
import `in`.mellavo.admon.admon.newInstance

interface MainAppDatabase  : Transacter {
    val aggregatedImpressionDataQueries: AggregatedImpressionQueries
    val aggregatedGameDataQueries: AggregatedGameDataQueries
    val impressionLevelDataQueries: ImpressionLevelQueries
    val aggregatedAdUnitDataQueries: AdUnitDataQueries

    companion object {
        operator fun invoke(driver: SqlDriver): MainAppDatabase {
            return MainAppDatabase::class.newInstance(driver)
        }

        /**
         * Reads the schema on every access; the result is used to create or migrate tables on a
         * driver.
         */
        val schema: SqlSchema<QueryResult.Value<Unit>>
            get() = MainAppDatabase::class.schema
    }
}
