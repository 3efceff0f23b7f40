/*
 * Decides whether the letter reveal feature is on for this user and sends that decision, with its
 * settings, to the game. initialize is the only entry point and runs the steps in a fixed order:
 * feature flag check, experiment variant check, loading the variant's runtime string into a
 * W2eLetterRevealV2Model, eligibility check, then the call to the game. Any failed gate returns
 * early and nothing is sent. The stored HistoricClient and model are set inside initialize before
 * the private methods that dereference them run.
 */
package `in`.mellavo.admon.features.w2eLetterRevealV2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class W2eLetterRevealV2 {
    private var historicClient: HistoricClient? = null

    private var w2eLetterRevealV2Model: W2eLetterRevealV2Model? = null
    /**
     * Eligible means two things: the user's calendar day has reached minDiff, and the average
     * wallet balance per active day over the last seven days is within walletBalanceCap.
     */
    private fun checkFeatureEligibility(): Boolean {
        var calenderDayForUser = AdmonMediation.getInstance().admonConfig.calenderDayForUser
        if(w2eLetterRevealV2Model!!.w2eLetterRevealV2Runtimes == null) return false
        val minDiff = w2eLetterRevealV2Model!!.w2eLetterRevealV2Runtimes!!.minDiff
        // A minDiff of -1 turns the feature off for everyone.
        if(minDiff == -1 || calenderDayForUser < minDiff) return false
        var endDate = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        // The window runs from midnight seven days back to midnight one day back, so today's
        // activity is not counted.
        var startDate = MediationUtil.getDMinusNthDayMidnightTimestamp(7)
        var dauDaysLastNDays = historicClient!!.getDauDaysLastNDays(startDate, endDate)
        var walletBalanceSumLastNDays = historicClient!!.getWalletBalanceSumLastNDays(startDate, endDate)
        println("mediation log: adsSdk: dau and wallet balance sum $dauDaysLastNDays $walletBalanceSumLastNDays")
        var walletBalanceCap = w2eLetterRevealV2Model!!.w2eLetterRevealV2Runtimes!!.walletBalanceCap
        // A cap of -1 means there is no wallet limit, so any user who has passed minDiff is
        // eligible.
        if(walletBalanceCap == -1) return true
        // For example, a wallet sum of 1200 over 4 active days gives 300, which passes a cap of
        // 500. With no active days the average is 0, so the user passes any cap of zero or more.
        var averageWalletBalance = if(dauDaysLastNDays > 0) walletBalanceSumLastNDays.toDouble() / dauDaysLastNDays else 0.0
        return averageWalletBalance <= walletBalanceCap
    }

    fun initialize(historicClient: HistoricClient) {
        this.historicClient = historicClient
        // A missing flag counts as disabled.
        val enableFeature = AdmonMediation.getInstance().admonConfig.featureFlags["w2elrv2"] as Boolean? ?: false
        if (enableFeature != true) {
            println("mediation log: adsSdk: w2eLetterRevealV2: Feature not enabled in game")
            return
        }
        val w2eExperimentVariantNumber = AdmonMediation.getInstance().admonConfig.getExperimentVariant("w2e_letter_reveal_v2")
        // Variant 0 is the control group, so nothing is sent to the game.
        if(w2eExperimentVariantNumber == 0) {
            println("mediation log: adsSdk: w2eLetterRevealV2: Feature in control")
            return
        }
        var runtimesString = ""
        if(w2eExperimentVariantNumber == 1) {
            runtimesString = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_letter_reveal2_var1")
        } else if(w2eExperimentVariantNumber == 2) {
            runtimesString = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_letter_reveal2_var2")
        } else if(w2eExperimentVariantNumber == 3) {
            runtimesString = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_letter_reveal2_var3")
        }
        // The model is created only after both gates pass; sendDataToGame relies on it being
        // non-null when the feature is enabled.
        w2eLetterRevealV2Model = W2eLetterRevealV2Model(historicClient)
        if(!w2eLetterRevealV2Model!!.loadRuntimes(runtimesString)) {
            println("mediation log: adsSdk: w2eLetterRevealV2: Runtimes not parsed correctly")
            return
        }

        var isFeatureEnabled = checkFeatureEligibility()
        sendDataToGame(isFeatureEnabled)
    }

    private fun sendDataToGame(isFeatureEnabled: Boolean) {
        try {
            val finalJsonObject = buildJsonObject {
                put("fe", JsonPrimitive(isFeatureEnabled))
            }
            // Model values are only attached when the feature is enabled
            val runtimeParams = if (isFeatureEnabled) {
                // Map plus gives precedence to the right-hand side, so a model key with the same
                // name replaces the one already there.
                JsonObject(finalJsonObject.plus(w2eLetterRevealV2Model!!.getJsonObject() ?: mapOf()))
            } else {
                finalJsonObject
            }
            val runtimeString = (Json).encodeToString(JsonObject.serializer(), runtimeParams)
            // The JSON string goes to updateW2eLetterRevealV2Values on the game object
            // "mediationObj". An exception thrown while building or sending it is logged, not
            // rethrown.
            AdmonMediation.getInstance().admonConfig.makeGameCall(
                "mediationObj",
                "updateW2eLetterRevealV2Values",
                runtimeString
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
