/*
 * Connects the Android audio ad plugin to EvtaVioAds. initialize starts the plugin once, registers
 * a callback object that turns plugin events into EvtaVioAds calls, and starts polling ad
 * availability on the main looper. Every forwarded event is reported under the fixed name "AMSK1",
 * whatever ad unit id the plugin passes, while availability and eCPM are read for the
 * "skippable_320x50" placement. pauseAd, resumeAd and forceCloseAd pass straight through to the
 * plugin instance.
 */
package `in`.mellavo.admon.audio.evtaVioAds

import android.os.Handler
import android.os.Looper

import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.MediationUtil

object AndroidEvtaVioMediation {
    /**
     * Set only after the plugin is initialized and the callbacks are registered, so a second
     * initialize call returns early and does not start a second poll loop.
     */
    private var _isInitialized = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Last availability seen by the poll. It starts false, so the first poll that finds an ad
     * fires onAdLoaded, and a first poll that finds none fires nothing.
     */
    private var isAdAvailableForTracking  = false

    /**
     * Reports only changes. For polls returning false, true, true, false, onAdLoaded fires at the
     * second poll and onAdLoadFail at the fourth.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            val adStatus = EvtavioPlugin.getInstance().isAdAvailable("skippable_320x50")
            println("mediation log: audioads: AndroidEvtaVioMediation: adStatus = $adStatus")
            if(adStatus != isAdAvailableForTracking) {
                println("mediation log: audioads: AndroidEvtaVioMediation: adStatus changed now firing tracking")

                if(adStatus)
                    EvtaVioAds.onAdLoaded("AMSK1", getExpectedCPM())
                else
                    EvtaVioAds.onAdLoadFail("AMSK1")
            }
            isAdAvailableForTracking = adStatus
            // Reposting at the end of each run keeps the poll going every 10 s once it has
            // started.
            handler.postDelayed(this, 10000) // Check every 10s
        }
    }

    /**
     * The plugin's adUnitId arguments are only logged; every report uses "AMSK1".
     */
    private fun setupCallbacksForAdLifecycle(): IEvtavioCallback {
        return object: IEvtavioCallback {
            override fun onAdClicked(adUnitId: String) {
                println("mediation log: AndroidEvtaVioMediation: : audioads: onAdClicked - AdUnitId: $adUnitId")
                EvtaVioAds.onAdClicked("AMSK1")
            }

            override fun onAdDataAvailable(adData: EvtavioAdData) {
                println("mediation log: AndroidEvtaVioMediation: : audioads: onAdDataAvailable - AdData: $adData")
            }

            override fun onAdFailed(adUnitId: String, failureReason: FailureReason) {
                // PLAYBACK_FAILED is kept distinct, and every other reason is reported as
                // "REQUEST_FAILED".
                if(failureReason == FailureReason.PLAYBACK_FAILED) {
                    println("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: playback failed")
                    EvtaVioAds.onAdViewFailed("AMSK1", "PLAYBACK_FAILED")
                }
                else{
                    println("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: request failed")
                    EvtaVioAds.onAdViewFailed("AMSK1", "REQUEST_FAILED")
                }

                println("mediation log: audioads: AndroidEvtaVioMediation: : onAdFailed - AdUnitId: $adUnitId, Reason: $failureReason")
            }

            override fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm) {
                // Revenue is the eCPM carried by the paid event, not the value from
                // getExpectedCPM.
                EvtaVioAds.onAdRevenuePaid("AMSK1", evtavioAdEcpm.ecpm)
                println("mediation log: audioads: AndroidEvtaVioMediation: : onAdPaid - eCPM: ${evtavioAdEcpm.ecpm}")
            }

            override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) {
                println("mediation log: audioads: AndroidEvtaVioMediation: : evtavio: onAdPlaybackPaused - Reason: $pauseReason")
            }

            override fun onAdPlaybackStatusChanged(
                adSequence: EvtavioAdSequence?,
                status: AdPlaybackStatus
            ) {
                println("mediation log: audioads: AndroidEvtaVioMediation: : onAdPlaybackStatusChanged - Status: $status, Sequence: $adSequence")

                // STOPPED, SKIPPED, FINISHED and CANCELED all end in onAdClosed. RESUMED and
                // FAILED are only logged, and PAUSED is reported with an empty reason.
                when (status) {
                    AdPlaybackStatus.PAUSED -> {
                        println("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - PAUSED")
                        EvtaVioAds.onAdPaused("AMSK1", "")
                        }
                    AdPlaybackStatus.RESUMED -> {
                        println("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - RESUMED")
                    }
                    AdPlaybackStatus.STARTED -> {
                        println("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - STARTED")
                        // The eCPM passed here is read from the plugin at the moment playback
                        // starts.
                        EvtaVioAds.onAdStarted("AMSK1", getExpectedCPM())
                    }
                    AdPlaybackStatus.STOPPED -> {
                        println("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - STOPPED")
                        EvtaVioAds.onAdClosed("AMSK1")
                    }
                    AdPlaybackStatus.SKIPPED -> {
                        println("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - SKIPPED")
                        EvtaVioAds.onAdClosed("AMSK1")
                    }
                    AdPlaybackStatus.FINISHED -> {
                        println("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - FINISHED")
                        EvtaVioAds.onAdClosed("AMSK1")
                    }
                    AdPlaybackStatus.FAILED -> {
                        println("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - FAILED")
                    }
                    AdPlaybackStatus.CANCELED -> {
                        println("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - CANCELED")
                        EvtaVioAds.onAdClosed("AMSK1")
                    }
                    else -> {}
                }

            }

            override fun onSDKInitialized(status: InitializationStatus) {
                println("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: evtaVio: initialized status = $status")
                // Only SUCCESS counts as initialized; every other status reports false.
                EvtaVioAds.onSdkInitialized(status == InitializationStatus.SUCCESS)
            }
        }
    }

    fun forceCloseAd(){
        EvtavioPlugin.getInstance().stopAd()
    }

    fun getExpectedCPM(): Float {
        // Reads the same placement that the poll checks, so a loaded report and its eCPM refer to
        // one placement.
        return EvtavioPlugin.getInstance().getAdEcpm("skippable_320x50").value
    }

    fun initialize(key: String, consent: Boolean) {
        println("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: Initialize evtavio ads")
        // The checks run in order: an earlier initialize returns first, then an invalid key
        // returns before the plugin is touched.
        if (_isInitialized) {
            println("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: Initialize already initialized returning")
            return
        }

        if (!MediationUtil.isStringValid(key)) {
            println("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: Initialize key is not valid returning")
            return
        }

        println("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: Initialize calling to initialize")

        // AndroidData.context!! throws if no context has been stored yet, and in that case the
        // flag is never set.
        EvtavioPlugin.initialize(
            context = AndroidData.context!!,
            apiKey = key,
            bundleId = AdmonMediation.instance.admonConfig.applicationBundleId,
            backgroundModeEnabled = false,
            config = null
        )

        EvtavioPlugin.getInstance().setCallbacks(setupCallbacksForAdLifecycle())
        _isInitialized = true
        // The first availability check runs 10 s after initialize, not immediately.
        startAdAvailableCheck()
    }

    /**
     * Pauses both the plugin lifecycle and the current ad; resumeAd undoes them in the same order.
     */
    fun pauseAd() {
        EvtavioPlugin.getInstance().pauseLifeCycle()
        EvtavioPlugin.getInstance().pauseAd()
    }

    fun resumeAd() {
        EvtavioPlugin.getInstance().resumeLifeCycle()
        EvtavioPlugin.getInstance().resumePausedAd()
    }
    fun startAdAvailableCheck() {
        println("mediation log: audioads: AndroidEvtaVioMediation: starting adavailablecheck")
        // Each call posts another copy of the self-reposting runnable, so calling it again adds a
        // second polling chain.
        handler.postDelayed(pollRunnable, 10000)
    }
}
