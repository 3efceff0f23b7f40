/*
 * Adds request, load and load-fail counts for an ad unit to its row for today's midnight, creating
 * the row on the first call of the day.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun upsertAdUnitDataOnIo(
    historicClient: HistoricClientModel,
    adUnitName: String,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long
) = with(historicClient) {
    val midNightTimeStamp =
        MediationUtil.getTodayMidNightTimeStamp()
    val previousData = database.aggregatedAdUnitDataQueries.getData(
        adUnitName,
        midNightTimeStamp
    ).executeAsOneOrNull()
    if (previousData != null) {
        // Arguments are positional: incrementData takes the counts first and the key last, while
        // insert takes the key first, so argument lists must not be copied between the two calls.
        database.aggregatedAdUnitDataQueries.incrementData(
            requestCount,
            loadCount,
            loadFailCount,
            adUnitName,
            midNightTimeStamp
        )
    } else {
        database.aggregatedAdUnitDataQueries.insert(
            adUnitName,
            midNightTimeStamp,
            requestCount,
            loadCount,
            loadFailCount
        )
    }
}
