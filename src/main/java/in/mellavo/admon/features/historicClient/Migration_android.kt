package `in`.mellavo.admon.features.historicClient

/**
 * Android side of the Flutter migration read; gid 7 reads "7-HistoricalClient.json".
 */
fun getOldHistoricClientJsonString(gid: Int): String {
    return AndroidFileManager.readFile("${gid}-HistoricalClient.json")
}
