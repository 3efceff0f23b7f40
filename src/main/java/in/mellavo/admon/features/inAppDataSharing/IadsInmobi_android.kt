/*
 * Turns the im-keyed values built by IadsInmobi into InMobi publisher signals, but only for the
 * keys named in the runtime key string. Three helpers split banner@inter@rewarded strings. Each
 * adds one typed entry per non-empty part under its prefix plus _ban, _int or _rew, as a Double
 * for revenue and CTR and an Int for counts.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.inmobi.sdk.InMobiSdk

fun setDataToInmobiSdk(
    inmobiData: MutableMap<String, String>,
    inmobiKeys: String,
) {
    if (!InMobiSdk.isSDKInitialized()) return

    // Keys are joined with underscores, so "im1_im8" sends only the payer flag and the CTRs.
    // Unknown keys and keys with no data are skipped.
    val inmobiKeysList = inmobiKeys.split("_")
    val signalsMap = mutableMapOf<String, Any>()

    for (key in inmobiKeysList) {
        val data = inmobiData[key] ?: continue

        when(key) {
            "im1" -> {
                signalsMap["iap"] = data == "1"
            }
            "im2" -> {
                processImpressionData(data, signalsMap, "abp")
            }
            "im3" -> {
                processImpressionData(data, signalsMap, "abp_5")
            }
            "im4" -> {
                processImpressionData(data, signalsMap, "abp_10")
            }
            "im5" -> {
                signalsMap["ua_type"] = data
            }
            "im6" -> {
                processImpressionCounts(data, signalsMap, "s_dep")
            }
            "im7" -> {
                processImpressionCounts(data, signalsMap, "i_dep")
            }
            "im8" -> {
               processCtr(data, signalsMap)
            }
            "im9" -> {
                // An empty IAP tier is left out, while the IAA tier is added whenever its key is
                // listed.
                if (data != "") {
                    signalsMap["iap_type"] = data
                }
            }
            "im10" -> {
                signalsMap["iaa_type"] = data
            }
        }
    }
    println("mediation log: adsSdk: Inmobi: Final Data Being send to inmobi sdk: $signalsMap")
    // Nothing is sent when no listed key produced a signal, and the whole call is skipped while
    // the SDK is not initialized.
    if (signalsMap.isNotEmpty())
        InMobiSdk.PublisherSignals.putPublisherSignals(signalsMap)
}

private fun processCtr(data: String, signalsMap: MutableMap<String, Any>) {
    val ctrList = data.split("@")
    if (ctrList.size == 3) {

        val ctrBanner = ctrList[0]
        if (ctrBanner.isNotEmpty()) {
            signalsMap["ctr_ban"] = ctrBanner.toDouble()
        }

        val ctrInter = ctrList[1]
        if (ctrInter.isNotEmpty()) {
            signalsMap["ctr_int"] = ctrInter.toDouble()
        }

        val ctrRewarded = ctrList[2]
        if (ctrRewarded.isNotEmpty()) {
            signalsMap["ctr_rew"] = ctrRewarded.toDouble()
        }
    }
}

private fun processImpressionCounts(
    data: String,
    signalsMap: MutableMap<String, Any>,
    cta_prefix: String,
) {
    val impList = data.split("@")
    // Counts are parsed with toInt, so a part with a fractional value throws instead of being
    // added.
    if (impList.size == 3) {

        val inapBanner = impList[0]
        if (inapBanner.isNotEmpty()) {
            signalsMap[cta_prefix + "_ban"] = inapBanner.toInt()
        }

        val inapInter = impList[1]
        if (inapInter.isNotEmpty()) {
            signalsMap[cta_prefix + "_int"] = inapInter.toInt()
        }

        val inapRewarded = impList[2]
        if (inapRewarded.isNotEmpty()) {
            signalsMap[cta_prefix + "_rew"] = inapRewarded.toInt()
        }
    }
}

private fun processImpressionData(
    data: String,
    signalsMap: MutableMap<String, Any>,
    cta_prefix: String,
) {
    val impressionList = data.split("@")

    if (impressionList.size == 3) {

        val bannerImpression = impressionList[0]
        if (bannerImpression.isNotEmpty()) {
            signalsMap[cta_prefix + "_ban"] = bannerImpression.toDouble()
        }

        val interImpression = impressionList[1]
        if (interImpression.isNotEmpty()) {
            signalsMap[cta_prefix + "_int"] = interImpression.toDouble()
        }

        val rewardedImpression = impressionList[2]
        if (rewardedImpression.isNotEmpty()) {
            signalsMap[cta_prefix + "_rew"] = rewardedImpression.toDouble()
        }
    }
}
