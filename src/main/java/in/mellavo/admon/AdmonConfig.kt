/*
 * Declares the host-side contract the ad mediation layer relies on: a subclass supplies device,
 * user, environment and experiment values, plus callbacks for counters, exception logging, game
 * calls and historical data. AdmonMediation keeps the instance given to initialize in its lateinit
 * admonConfig, so these members cannot be reached through it before that call.
 */
package `in`.mellavo.admon

abstract class AdmonConfig
{
    // Takes seven positional strings, so callers must keep the argument order.
    abstract fun trackCounter(k: String, p: String, c: String, o: String, f: String, g: String, s: String)

    abstract val gid: Int
    abstract val calenderDayForUser: Int
    abstract val forceCloseTime: Long
    abstract fun logException(e: Exception): Unit
    abstract fun sendHistoricalClientDataToNative(data: List<List<Double>>)

    abstract fun makeGameCall(className:String, methodName:String, data: String): Unit
    abstract fun setEvtaVioUiConfig(key: Int): Unit

    abstract val screen: String
    abstract val enviroment: String
    abstract val availableMemory: Long
    abstract val deviceVolume: Int
    abstract val deviceWidth: Int
    abstract val deviceHeight: Int
    abstract val applicationBundleId: String
    abstract fun getIsTablet(): Boolean
    abstract val uidToken: String
    abstract val userInstallSource: String
    abstract val userCountry: String
    abstract val userConsentStatus: Boolean
    abstract val userSyncId: String
    abstract fun getRuntime(key: String): String
    abstract val featureFlags: Map<String, Boolean>
    abstract fun getExperimentVariant(key: String): Int
}
