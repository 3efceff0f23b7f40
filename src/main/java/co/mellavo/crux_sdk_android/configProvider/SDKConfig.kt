package co.mellavo.crux_sdk_android.configProvider

/**
 * The SDK configuration a ConfigProvider holds; g stays null until initialiseSDKConfig has run
 * before the provider is built.
 */
data class SDKConfig (
    var g: GlobalSettings? = null
)
