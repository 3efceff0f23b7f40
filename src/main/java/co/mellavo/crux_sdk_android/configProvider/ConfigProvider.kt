/*
 * Keeps one process-wide SDK configuration. initialiseSDKConfig stores GlobalSettings in the
 * companion, and getInstance lazily builds the single ConfigProvider. The constructor copies those
 * settings into its SDKConfig, so initialiseSDKConfig must run before the first getInstance call.
 */
package co.mellavo.crux_sdk_android.configProvider

import co.mellavo.crux_sdk_android.utils.UtilLogger

class ConfigProvider() {

    companion object {
        var g: GlobalSettings? = null
        private var shared: ConfigProvider? = null
        var Log: UtilLogger = UtilLogger()
        fun getInstance(): ConfigProvider {
            // Locks on the companion so concurrent first calls create only one instance, which
            // every later call reuses.
            return synchronized(this) {
                val singleton = shared ?: ConfigProvider()
                shared = singleton
                singleton
            }
        }

        @Suppress("unused")
        fun initialiseSDKConfig(g: GlobalSettings) {
            this.g = g
            this.Log.info(message = "initialiseSDKConfig Done")
        }
    }

    var config: SDKConfig = SDKConfig()
    init {
        // Runs only when the single instance is built. If settings were missing then, the error is
        // logged, and that cached instance never picks up settings passed in later.
        if (g == null) {
            Log.error(message = "You must call initialiseSDKConfig before accessing ConfigProvider.shared")
        } else {
            this.config.g = g as GlobalSettings
        }
    }
}
