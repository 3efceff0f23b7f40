/*
 * Starts the feature objects in dependency order on top of DataBaseHelper's storage. initialize
 * must run first: it gives the database and settings to historicClient, and only when that client
 * reports ready does it start unifiedTracking and iads. initBridgeDependentFeatures then starts
 * w2eLetterRevealV2 under the same readiness check. Both calls are one-shot, and their flags are
 * set even when a feature was skipped, so calling again later does nothing.
 */
package `in`.mellavo.admon.features

import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.UnifiedTracking
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.features.inAppDataSharing.Iads
import `in`.mellavo.admon.features.w2eLetterRevealV2.W2eLetterRevealV2

class FeatureController {
    private var isInitialized: Boolean = false

    private var isBridgeDependentFeaturesInitialized = false

    var historicClient = HistoricClient()
    var iads = Iads()
    var w2eLetterRevealV2 = W2eLetterRevealV2()

    var unifiedTracking = UnifiedTracking()
        private set

    fun getIsInitialized(): Boolean = isInitialized

    fun initialize(decisionMaker: DecisionMakerInterFace) {
        if (isInitialized) {
            return
        }

        val databaseHelper = DataBaseHelper.getInstance()
        if (databaseHelper.isInitialized) {
            historicClient.initialize(
                database = databaseHelper.database,
                userSettings = databaseHelper.primitiveSettings
            )
        }

        // Checked on its own because the branch above may have been skipped, or the client may
        // still not be ready after being given storage.
        if (historicClient.isInitialized()) {
            unifiedTracking.initialize(decisionMaker, historicClient)
            iads.initialize(historicClient, databaseHelper.primitiveSettings)
        }

        isInitialized = true
    }

    fun initBridgeDependentFeatures() {
        if (isBridgeDependentFeaturesInitialized) return
        if (historicClient.isInitialized()) {
            w2eLetterRevealV2.initialize(historicClient)
        }
        isBridgeDependentFeaturesInitialized = true
    }

}
