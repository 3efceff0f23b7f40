/*
 * Starts the Odeeo SDK once a consent choice has been recorded, and passes consent, pause and
 * resume calls on to it. initialize registers a listener, then moves from an IO coroutine to the
 * UI thread to start the SDK. When the listener reports success, it marks the object initialized,
 * forwards the stored uid token and sync id when they are valid, and notifies OdeeoAds. One of the
 * consent calls must run before initialize, because initialize quietly skips the SDK call while
 * consentChecked is false.
 */
package `in`.mellavo.admon.audio.odeeo

import android.app.Activity

import io.odeeo.sdk.OdeeoSDK
import io.odeeo.sdk.common.SdkInitializationListener

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AndroidOdeeoMediation {
    /**
     * Records that a consent choice was made, not which one: grantConsent and revokeConsent both
     * set it true, and the choice itself goes to setDoNotSell.
     */
    private var consentChecked = false
    /**
     * Set only from the finished callback, so calls to initialize made before the SDK reports back
     * pass the guard again and replace the listener.
     */
    private var isInitialized = false
    fun grantConsent() {
        consentChecked = true
        OdeeoSDK.setDoNotSell(false)
    }
    private var uiVariant : Int = 0

    fun initialize(key: String, uiVariant : Int){
        println("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: initialize")
        if (isInitialized){
            println("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: initialize: already initialized returning")
            return
        }
        // Stored before the key and consent checks, so it is kept even when the SDK call is
        // skipped.
        this.uiVariant = uiVariant
        OdeeoSDK.setOnInitializationListener(object : SdkInitializationListener{
            override fun onInitializationFailed(errorCode: Int, errorMessage: String) {
                println("mediation log: adsSdk: audioads: AndroidOdeeoMediation: Audio Ads initialization failed errorMessage = $errorMessage")
            }

            override fun onInitializationFinished() {
                AndroidOdeeoMediation.isInitialized = true
                println("mediation log: adsSdk: audioads: AndroidOdeeoMediation: initialize: Odeeo Ads is initialized")
                val uidToken = AdmonMediation.instance.admonConfig.uidToken
                println("mediation log: adsSdk: audioads: AndroidOdeeoMediation: initialize: uidToken = $uidToken")
                // Values that fail isStringValid are not passed to the SDK.
                if (MediationUtil.isStringValid(uidToken))
                    OdeeoSDK.addCustomAttribute("uidapi.com",uidToken)

                val syncId = AdmonMediation.instance.admonConfig.userSyncId
                println("mediation log: adsSdk: audioads: AndroidOdeeoMediation: initialize: syncId = $syncId")
                if (MediationUtil.isStringValid(syncId))
                    OdeeoSDK.setPublisherUserID(syncId)

                // Runs after the custom attribute and the user id are set, so OdeeoAds is notified
                // once the SDK is configured.
                OdeeoAds.onSdkInitialized()
            }
        })
        println("mediation log: adsSdk: audioads: AndroidOdeeoMediation: initialize: calling to initialize consentChecked = $consentChecked key = $key")
        // consentChecked and the key are checked when the coroutine runs, not when initialize is
        // called.
        CoroutineScope(Dispatchers.IO).launch {
            if (consentChecked && MediationUtil.isStringValid(key)){
                try {
                    println("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: initialize: inside initialization")
                    val context: Activity = AndroidData.context!!
                    context.runOnUiThread {
                        // Reads AndroidData.context again on the UI thread instead of reusing the
                        // value checked above.
                        OdeeoSDK.initialize(AndroidData.context!!, key)
                    }
                    println("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: after initialization")
                }
                catch (e: Exception){
                    println("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: initialize: error during initialization e= $e")
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        }
    }



    fun revokeConsent() {
        consentChecked = true
        OdeeoSDK.setDoNotSell(true)
    }

    fun resumeAd() {
        OdeeoSDK.onResume()
    }

    fun pauseAd() {
        OdeeoSDK.onPause()
    }

    /**
     * Returns true only after the finished callback; a failed initialization leaves it false, so
     * initialize can run again.
     */
    fun getIsOdeeoInitialized(): Boolean {
        return isInitialized
    }

}
