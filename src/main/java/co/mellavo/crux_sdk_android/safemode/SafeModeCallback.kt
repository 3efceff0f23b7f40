package co.mellavo.crux_sdk_android.safemode

/**
 * Results of SafeModePlugin: the update check, and the pause given before a restart.
 */
interface SafeModeCallback {
    fun onUpdateAvailable()

    fun onNoUpdateAvailable()

    fun onTriggerPause()
}
