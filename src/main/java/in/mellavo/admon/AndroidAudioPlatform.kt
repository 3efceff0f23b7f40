/*
 * Binds the shared AudioPlatform interface to Android's Odeeo and EvtaVio audio-ad mediation
 * objects, and exposes getAudioPlatform() as the factory that hands callers this binding.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.audio.evtaVioAds.AndroidEvtaVioMediation
import `in`.mellavo.admon.audio.odeeo.AndroidOdeeoMediation

/**
 * Android side of AudioPlatform. Each call goes straight to the AndroidOdeeoMediation or
 * AndroidEvtaVioMediation singleton, with no state or checks here.
 */
class AndroidAudioPlatform: AudioPlatform {
    override fun getIsOdeeoInitialized(): Boolean {
        return AndroidOdeeoMediation.getIsOdeeoInitialized()
    }

    override fun evtaVioForceCloseAd() {
        AndroidEvtaVioMediation.forceCloseAd()
    }

    /**
     * consent is forwarded as a flag at initialization, whereas Odeeo takes consent through the
     * separate grant and revoke calls below.
     */
    override fun evtaVioInitialize(key: String, consent: Boolean) {
        AndroidEvtaVioMediation.initialize(key, consent)
    }

    override fun evtaVioPauseAd() {
        AndroidEvtaVioMediation.pauseAd()
    }

    override fun evtaVioResumeAd() {
        AndroidEvtaVioMediation.resumeAd()
    }

    override fun odeeoGrantConsent() {
        AndroidOdeeoMediation.grantConsent()
    }

    override fun odeeoInitialize(key: String, uiVariant: Int) {
        AndroidOdeeoMediation.initialize(key, uiVariant)
    }

    override fun odeeoPauseAd() {
        AndroidOdeeoMediation.pauseAd()
    }

    override fun odeeoResumeAd() {
        AndroidOdeeoMediation.resumeAd()
    }

    override fun odeeoRevokeConsent() {
        AndroidOdeeoMediation.revokeConsent()
    }

    override fun odeeoUpdateVariant(uiVariant: Int) {
    }
}

/**
 * Builds a new AndroidAudioPlatform on each call instead of caching one. The class has no fields,
 * so every instance forwards to the same singletons and behaves identically.
 */
fun getAudioPlatform(): AudioPlatform = AndroidAudioPlatform()
