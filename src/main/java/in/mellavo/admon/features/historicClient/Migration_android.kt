package `in`.mellavo.admon.features.historicClient

/**
 * Android actual for the shared declaration; gid 7 reads "7-HistoricalClient.json".
 */
actual fun getOldHistoricClientJsonString(gid: Int): String {
    return AndroidFileManager.readFile("${gid}-HistoricalClient.json")
}
