/*
 * Keeps an in-memory map from ad unit names such as "ODSK1" to provider ad unit ids, filled from a
 * JSON array that is either cached in settings or freshly downloaded. loadJsonAdUnits first
 * restores the cached copy and then starts a download; its onSuccess callback parses the new data
 * into the map and writes the raw JSON back to settings, so the next start has it before the
 * network answers. updateAdUnitMap picks one element of the array by experiment variant and writes
 * keys by prefix and 1-based position. Lookups use a few fixed ids only while the map is empty.
 */
package `in`.mellavo.admon.audio.audioAdsCaching

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.platform
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object AudioInfra: DownloadManagerCallback {
    /**
     * Keys join a source prefix ("OD" or "AM"), "SK" for the skippable block or "RA" for the
     * rewarded block, and a 1-based index. Entries are only added or overwritten here, so keys
     * from an earlier parse stay when later JSON has fewer entries.
     */
    private val audioAdUnitMap = mutableMapOf<String, String>()

    fun getAdUnitIdForAdUnitName(adUnitName: String): String {
        // "AMSK1" is answered before the map is checked, so any "am" id parsed for it is never
        // returned.
        if (adUnitName == "AMSK1")
            return "evtavioSkippable"

        // The fixed ids apply only before anything is parsed; for example "ODRA1" gets its fixed
        // id, while "ODRA2" gets "". Once any key is loaded, missing names also give "".
        if (audioAdUnitMap.isEmpty()) {
            if (adUnitName == "ODSK1") {
                return "333188070"
            } else if (adUnitName == "ODRA1") {
                return "388559875"
            }

            println("mediation log: adsSdk: audioads:  audioInfra: returning empty adUnitId")
            return ""
        }

        return audioAdUnitMap[adUnitName] ?: ""
    }

    fun getAudioJsonUrl(): String {
        // The path uses the config's gid and environment, so each game and environment fetches its
        // own file.
        val audioAdUrl =  "https://content.example/ps_core_web/runtime/${
            AdmonMediation.instance.admonConfig.gid}/${AdmonMediation.instance.admonConfig.enviroment}/audio_ads.json"


        return audioAdUrl
    }

    fun loadDownloadedAdUnits() {
        println("mediation log: adsSdk: audioads:  audioInfra: adUnitData")
        val adUnitData = DataBaseHelper.getFromSettings("audio_json_adunits")
        // A null or empty cached string leaves the map unchanged.
        if (adUnitData != null && adUnitData != "") {
            println("mediation log: adsSdk: audioads:  audioInfra: adUnitData =  $adUnitData")
            updateAdUnitMap(
                Json.parseToJsonElement(adUnitData)
            )
        } else {
            println("mediation log: adsSdk: audioads:  audioInfra: adUnitData is nulllllll")
        }
    }
    fun loadJsonAdUnits() {
        println("mediation log: adsSdk: audioads:  audioInfra: starter")

        val scope = CoroutineScope(platform.coroutineDispatcher + SupervisorJob())
        // Cached units are loaded synchronously before the download starts, so lookups work during
        // the download; onSuccess later overwrites matching keys.
        loadDownloadedAdUnits()

        println("mediation log: adsSdk: audioads:  audioInfra: downloadManager")
        DownloadManager.downloadJson(scope, getAudioJsonUrl(), this)
    }

    override fun onFailure(error: String?) {
        println("mediation log: adsSdk: audioads: AudioInfra: failure to download the json error = $error")
    }

    override fun onSuccess(data: JsonElement) {
        println("mediation log: adsSdk: audioads:  audioInfra: onSuccess data = $data")
        updateAdUnitMap(data)

        println("mediation log: adsSdk: audioads:  audioInfra: onSuccess data 2 = $data")

        println("mediation log: adsSdk: audioads:  audioInfra: onSuccess Json.encodeToString. = ${Json.encodeToString(data)}")

        // The raw element is stored even when updateAdUnitMap rejected it, for example when it is
        // not an array.
        DataBaseHelper.saveToSettings("audio_json_adunits", Json.encodeToString(data))
    }

    /**
     * Example: if variant is 1 and the array holds three objects, the second object is used; if
     * variant is 3 and the array holds three, the map is unchanged. Parse errors are caught and
     * logged, and keys written before the error stay in the map.
     */
    fun updateAdUnitMap(data: JsonElement) {
        try {
            if (data !is JsonArray || data.isEmpty()) {
                println("mediation log: adsSdk: audioads:  audioInfra: updateAdUnitMap  JsonElement is either null or not jsonArray")
                return
            }

            val variant: Int = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_audio_psg")

            println("mediation log: adsSdk: audioads:  audioInfra: updateAdUnitMap  JsonElement =  ${JsonElement}")
            val jsonArray = data.jsonArray

            println("mediation log: adsSdk: audioads:  audioInfra: updateAdUnitMap  jsonArray =  $jsonArray")

            if (jsonArray.isEmpty()) {
                println("mediation log: adsSdk: audioads: audioInfra: jsonArray is empty returning")
                return
            }

            if (variant >= jsonArray.size) {
                println("mediation log: adsSdk: audioads: Invalid variant index: $variant")
                return
            }

            // jsonObject throws if the chosen element is not an object; the catch below handles
            // it.
            val variantObject = jsonArray[variant].jsonObject

            if (variantObject.isEmpty()) {
                println("mediation log: adsSdk: audioads: audioInfra: no data is present in current variant of json hence returning")
                return
            }

            println("mediation log: adsSdk: audioads:  audioInfra: updateAdUnitMap  variantObject =  $variantObject")

            // Parse Skippable Ads
            variantObject["skippable"]?.jsonObject?.let { skippable ->
                skippable["od"]?.jsonArray?.forEachIndexed { index, adUnitId ->
                    audioAdUnitMap["ODSK${index + 1}"] = adUnitId.jsonPrimitive.content
                } // Set ODSkippable Ads

                // Empty "am" strings are skipped, but the index still advances, so ["", "x"] sets
                // only AMSK2 to "x".
                skippable["am"]?.jsonArray?.forEachIndexed { index, adProviderId ->
                    if(adProviderId.jsonPrimitive.content.isNotEmpty())
                        audioAdUnitMap["AMSK${index + 1}"] = adProviderId.jsonPrimitive.content
                }
            }

            // Parse Rewarded Ads
            variantObject["rewarded"]?.jsonObject?.let { rewarded ->
                rewarded["od"]?.jsonArray?.forEachIndexed { index, adUnitId ->
                    audioAdUnitMap["ODRA${index + 1}"] = adUnitId.jsonPrimitive.content
                }

                // The rewarded block follows the same rules, with "RA" in place of "SK".
                rewarded["am"]?.jsonArray?.forEachIndexed { index, adProviderId ->
                    if(adProviderId.jsonPrimitive.content.isNotEmpty())
                        audioAdUnitMap["AMRA${index + 1}"] = adProviderId.jsonPrimitive.content
                }
            }

            println("mediation log: adsSdk: audioads: Audioinfra: Parsed Ad Units: $audioAdUnitMap")
            println("mediation log: adsSdk: audioads: Audioinfra: updateAdUnitMap finished")

        } catch (e: Exception) {
            println("mediation log: adsSdk: audioads: Error parsing JSON variant: ${e.message}")
        }
    }

}
