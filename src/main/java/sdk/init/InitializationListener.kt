/*
 * The JS core's outcome and setup requests arrive as plain strings, ints and booleans; success
 * carries the placements as one JSON string together with the version it belongs to.
 */
package sdk.init

/**
 * What the JS core reports while initializing (JS object "HYPRInitListener"). The JS engine also
 * reports to its registered listeners through [initializationFailed] when a script fails.
 */
interface InitializationListener {
    fun initializationFailed(error: String)

    fun initializationSuccessWithPlacements(placementsJsonString: String, version: Int)

    fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String)

    fun setEnableAllLogs(isEnabled: Boolean)

    fun setSharingEndpoint(sharingEndpoint: String)

    fun updateJavascript(url: String, version: Int, loadTimeoutSeconds: Int)
}
