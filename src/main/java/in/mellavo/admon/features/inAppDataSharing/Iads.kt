/*
 * Decides whether in-app data sharing runs and forwards lifecycle calls to an IadsModel.
 * initialize must be called first. isInitialized becomes true only when the "iads" flag is true,
 * the "admon_iads" variant is not control, and the model's runtimes load. Until then onAppPause
 * and updateNetworksData return at once, so their non-null assertions on iadsModel cannot fail.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.russhwolf.settings.Settings
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient

/**
 * Main Iads Controller
 */
class Iads {

    private var isInitialized = false
    private var iadsModel: IadsModel? = null

    fun initialize(historicClient: HistoricClient, settings: Settings){
        println("mediation log: adsSdk: iads: Starting Initialization")
        // Adjustment values are computed before any gate, so they are stored even for users
        // outside the feature or in the control group.
        IadsInmobi.calculateInitialAdjustmentValues(historicClient, settings)
        IadsVungle.calculateInitialAdjustmentValues(historicClient, settings)

        val featureFlag = AdmonMediation.instance.admonConfig.featureFlags["iads"] as Boolean?
        if (featureFlag == null || featureFlag == false) {
            println("mediation log: adsSdk: iads: Feature not enabled in game, returning")
            return
        }


        val experimentVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_iads")
        // Variant 0 is the control group. Variants 1 to 3 each pick a runtime set, and any other
        // value passes an empty string to loadRuntimes.
        if (experimentVariant == 0) {
            println("mediation log: adsSdk: iads: Feature in control, returning")
            return
        }

        val runtimes = when (experimentVariant) {
            1 -> AdmonMediation.instance.admonConfig.getRuntime("admon_iads_set1")
            2 -> AdmonMediation.instance.admonConfig.getRuntime("admon_iads_set2")
            3 -> AdmonMediation.instance.admonConfig.getRuntime("admon_iads_set3")
            else -> ""
        }

        iadsModel = IadsModel(historicClient, settings)

        if (!iadsModel!!.loadRuntimes(runtimes)) {
            println("mediation log: adsSdk: iads: Runtimes not parsed correctly, returning")
            return
        }

        isInitialized = true

        println("mediation log: adsSdk: iads: initialization success.")
    }

    fun onAppPause(){
        if (!isInitialized) return
        iadsModel!!.onAppPause()
    }

    fun updateNetworksData(){
        if (!isInitialized) return
        println("mediation log: adsSdk: iads: calculating and updating network data now")
        iadsModel!!.updateNetworkData()
    }
}
