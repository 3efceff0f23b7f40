package `in`.mellavo.admon

/**
 * Audio ad controls for two SDKs; methods prefixed evtaVio or odeeo address each one.
 */
interface AudioPlatform {
    fun getIsOdeeoInitialized(): Boolean
    fun evtaVioInitialize(key: String, consent: Boolean)
    fun evtaVioForceCloseAd()
    fun evtaVioPauseAd()
    fun evtaVioResumeAd()
    fun odeeoInitialize(key: String, uiVariant: Int)
    fun odeeoUpdateVariant(uiVariant: Int)
    fun odeeoGrantConsent()
    fun odeeoRevokeConsent()
    fun odeeoPauseAd()
    fun odeeoResumeAd()
}
