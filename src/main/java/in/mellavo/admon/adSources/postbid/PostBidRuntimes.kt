/*
 * Parses a colon-separated post-bid configuration string into mutable tuning fields. Each field
 * starts with a default that stays in place when its part of the string is blank or rejected by
 * MediationUtil.isStringValid. loadRuntimes is the only method that writes the fields, and callers
 * read them afterwards. A false return means parsing stopped early; fields assigned before that
 * point keep their new values.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil

class PostBidRuntimes {
    var eligibleNetworks: List<String>? = null
    /**
     * Stays -1 when field 0 is blank.
     */
    var userMinDiff: Int = -1
    var historicImps: Int = 25
    var requestInterval: Int = 15
    var countries: List<String> = ArrayList()
    var requestCpmMultiplier1: Double = 1.0
    var reloadCpmMultiplier1: Double = 0.90
    var requestCpmMultiplier2: Double = 1.05
    var reloadCpmMultiplier2: Double = 0.95
    var initDelay: Int = 0
    var sessionStartRequestCpmMultiplier: Double = 1.1

    /**
     * Expects at least nine colon-separated fields in a fixed order, and any extra fields are
     * ignored. Returns false for a short string, a bad underscore pair, a lone "-1" network list,
     * or any parse exception, which is also logged. Example:
     * "5_10:a_b:30:20:IN_US:1.2:1.0_1.05:0.9_0.95:0" with isPayer false gives userMinDiff 10,
     * countries [in, us] and initDelay 0.
     */
    fun loadRuntimes(runtimeData: String, isPayer: Boolean, adType: Int): Boolean {
        println("mediation log: adsSdk: postBid: $adType: loading runtimes: $runtimeData")
        try {
            // Set before the validity check, so the 30 applies even when parsing then fails; a
            // valid field 3 still overrides it.
            if (adType == 3) {
                // rewarded post-bid starts with a 30 request interval
                requestInterval = 30
            }
            if (!MediationUtil.isStringValid(runtimeData)) {
                return false
            }

            val value = runtimeData.split(":")
            if (value.size < 9) {
                return false
            }

            if (MediationUtil.isStringValid(value[0])) {
                // Field 0 holds a payer_nonPayer pair. Exactly two parts are required, and isPayer
                // picks which one is used.
                val uniqueUserRuntime = value[0].split("_")
                if (uniqueUserRuntime.size != 2) {
                    return false
                }
                userMinDiff = if (isPayer) {
                    uniqueUserRuntime[0].toInt()
                } else {
                    uniqueUserRuntime[1].toInt()
                }
            }

            if (MediationUtil.isStringValid(value[1])) {
                eligibleNetworks = value[1].split("_")
                // A list made only of "-1" rejects the whole configuration, although
                // eligibleNetworks has already been assigned.
                if (eligibleNetworks!!.size == 1) {
                    if(eligibleNetworks!![0] == "-1"){
                        return false
                    }
                }
            }

            if (MediationUtil.isStringValid(value[2])) {
                historicImps = value[2].toInt()
            }

            if (MediationUtil.isStringValid(value[3])) {
                requestInterval = value[3].toInt()
            }

            if (MediationUtil.isStringValid(value[4])) {
                // Stored in lowercase, so "IN_US" becomes [in, us].
                countries = value[4].lowercase().split("_")
            }

            if (MediationUtil.isStringValid(value[5])) {
                sessionStartRequestCpmMultiplier = value[5].toDouble()
            }

            if (MediationUtil.isStringValid(value[6])) {
                // Fields 6 and 7 each need exactly two underscore parts, the first for multiplier
                // 1 and the second for multiplier 2; for example, "1.0_1.05" sets 1.0 and 1.05.
                val requestCpmMultiplier = value[6].split("_")
                if(requestCpmMultiplier.size != 2){
                    return false
                }
                requestCpmMultiplier1 = requestCpmMultiplier[0].toDouble()
                requestCpmMultiplier2 = requestCpmMultiplier[1].toDouble()
            }

            if (MediationUtil.isStringValid(value[7])) {
                val reloadCpmMultiplier = value[7].split("_")
                if(reloadCpmMultiplier.size != 2){
                    return false
                }
                reloadCpmMultiplier1 = reloadCpmMultiplier[0].toDouble()
                reloadCpmMultiplier2 = reloadCpmMultiplier[1].toDouble()
            }

            if (MediationUtil.isStringValid(value[8])) {
                initDelay = value[8].toInt()
            }

            println("mediation log: adsSdk: postBid: $adType: Runtimes: eligibleNetworks $eligibleNetworks")
            println("mediation log: adsSdk: postBid: $adType: Runtimes: historicImps $historicImps")
            println("mediation log: adsSdk: postBid: $adType: Runtimes: requestInterval $requestInterval")
            println("mediation log: adsSdk: postBid: $adType: Runtimes: countries $countries")
            println("mediation log: adsSdk: postBid: $adType: Runtimes: requestCpmMultiplier1 $requestCpmMultiplier1")
            println("mediation log: adsSdk: postBid: $adType: Runtimes: requestCpmMultiplier2 $requestCpmMultiplier2")
            println("mediation log: adsSdk: postBid: $adType: Runtimes: reloadCpmMultiplier1 $reloadCpmMultiplier1")
            println("mediation log: adsSdk: postBid: $adType: Runtimes: reloadCpmMultiplier2 $reloadCpmMultiplier2")
            println("mediation log: adsSdk: postBid: $adType: Runtimes: initDelay $initDelay")
        } catch (e: Exception) {
            println("mediation log: adsSdk: postBid: $adType: Runtimes: error $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }

        return true
    }
}
