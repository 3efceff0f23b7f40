/*
 * Serves as the SDK's public entry point. It keeps the active SdkController in core and answers
 * state, placement and session-token queries from it, with fallbacks when it is absent. Settings
 * such as consent, user extras, age restriction and mediation info are stored locally, and consent
 * is also pushed to the controller's JS engine when one exists. initialize launches
 * initializeWithListener on a Main-thread scope whose parent is job, after cancelling that job's
 * children. initializeSuspend checks the OS version and the system WebView. It then releases the
 * previous core's listeners, receiver, JS engine and scope before handing off to DraraTixBaseSdk's
 * initializeSuspend on Main.
 */
package app.draratix

import android.content.Context
import androidx.webkit.WebViewCompat
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.utility.DraraTixLog
import app.jsengine.JsEngineBridge
import app.placement.NoOpPlacementDelegate
import app.placement.PlacementController
import app.placement.PlacementImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.PreferencesController
import java.util.HashMap
import kotlin.coroutines.suspendCoroutine
import app.core.AdViewUtils.isPreAndroid9
import webview.SystemWebViewAvailability

class DraraTixImpl(
    private val factory: SdkFactory,
    private val job: Job,
    private val sytemWebViewAvailability: SystemWebViewAvailability,
    internal val draraTixMediation: MediationInfo,
) : DraraTixIf, DraraTixBaseSdk {

    /**
     * The scope's parent is job, so job.cancelChildren in initialize stops any initialization this
     * scope is still running.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    internal var core: SdkController? = null
    /**
     * Reads and writes the same backing field as core, so both names always refer to one
     * controller.
     */
    override var initialCore: SdkController?
        get() = core
        set(value) { core = value }
    internal val userExtras: MutableMap<String, String> = HashMap()
    internal var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN

    internal var ageRestrictedUser: Boolean = false
    var testModeEnabled: Boolean = false

    internal var audioAdListener: DraraTixIf.DraraTixAudioAdListener? = null

    override var retryCount = 0

    override fun enableTestMode() {
        if (testModeEnabled) {
            DraraTixLog.i("Test mode is already enabled")
            return
        }

        testModeEnabled = true
        // The flag stays true even when initialization has already started or finished; only an
        // error is logged.
        if (core?.state == DraraTixState.INITIALIZING || core?.state == DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.e("Test mode must be set before DraraTix is initialized")
        }
    }

    override fun getInitializationState(): DraraTixState {
        return core?.state ?: DraraTixState.NOT_INITIALIZED
    }

    override fun getPlacement(placementName: String): Placement {
        // When there is no core, or the core finds no placement by that name, an INVALID placement
        // with a no-op delegate and its own MainScope is returned, so callers never get null.
        return core?.getPlacement(placementName)
            ?: PlacementImpl(
                NoOpPlacementDelegate(),
                PlacementType.INVALID,
                placementName,
                MainScope()
            )
    }

    override fun getPlacements(): Set<Placement> {
        // Placements are read only when the controller is a PlacementController; any other type,
        // or no core, yields an empty set.
        return (core?.applicationModule?.placementController as? PlacementController)?.placements ?: emptySet()
    }

    override suspend fun initialize(
        context: Context,
        distributorId: String
    ): InitResult {
        // The continuation is handed to InitResultListener, and this call resumes with the
        // InitResult delivered to that listener.
        return suspendCoroutine { continuation ->
            initialize(context, distributorId, InitResultListener(continuation))
        }
    }

    override fun sessionToken(): String? {
        var token: String? = null

        // With no core this takes the else branch, but core?.let does nothing and null is
        // returned; with a core that is not INITIALIZATION_COMPLETE, errors are logged and null is
        // returned.
        if (core != null && core?.state != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w("DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
            DraraTixLog.e("DraraTix needs to be initialized before retrieving session token")
        } else {
            try {
                core?.let {
                    token = it.sharedServices.SDKVersion
                }
            } catch (e: Exception) {
                // A failure reading the value is logged and the token stays null.
                DraraTixLog.e("There was an error generating the session token")
            }
        }
        return token
    }

    override fun setAgeRestrictedUser(ageRestrictedUser: Boolean) {
        this.ageRestrictedUser = ageRestrictedUser
    }

    override fun setAudioAdListener(audioAdListener: DraraTixIf.DraraTixAudioAdListener?) {
        this.audioAdListener = audioAdListener
    }

    override fun setConsentStatus(consentStatus: ConsentStatus) {
        // Setting the same status twice returns early, so the JS engine is not notified again.
        if (this.consentStatus == consentStatus) {
            DraraTixLog.d("Consent status is already set to $consentStatus")
            return
        }

        DraraTixLog.d("Setting consent status to $consentStatus")

        this.consentStatus = consentStatus
        // Without a core the status is only stored locally. Otherwise the script
        // HYPRConsentController.consentStatusChanged(<consent>) is evaluated in the JS engine.
        core?.let { controller ->
            val jsEngineBridge = controller.applicationModule.jsEngine
            val sb = StringBuilder()
            sb.append("HYPRConsentController.consentStatusChanged(")
            sb.append(consentStatus.consent)
            sb.append(")")
            jsEngineBridge.evaluate(sb.toString())
        }
    }

    override fun setMediationProvider(provider: String?, providerVersion: String?, adapterVersion: String?) {
        draraTixMediation.provider = provider
        draraTixMediation.providerVersion = providerVersion
        draraTixMediation.adapterVersion = adapterVersion
    }

    override fun setUnityVersion(unityVersion: String?) {
        draraTixMediation.unityVersion = unityVersion
    }

    override fun setUserExtras(key: String, value: String?) {
        when {
            // A null value deletes the key. For example, setUserExtras("k", null) removes "k"
            // rather than storing null.
            value != null -> {
                userExtras[key] = value
            }
            else -> {
                userExtras.remove(key)
            }
        }
    }

    suspend fun initializeSuspend(context: Context, distributorId: String): InitResult {
        // Both checks return a failed InitResult before the old core is touched, so a rejected
        // device keeps its previous controller.
        if (isPreAndroid9()) {
            DraraTixLog.e("DraraTix requires Android OS version API 28 or newer. SDK disabled.")
            return InitResult(false, "DraraTix requires Android OS version API 28 or newer. SDK disabled.")
        } else {
            if (WebViewCompat.getCurrentWebViewPackage(context) == null) {
                DraraTixLog.e("DraraTix requires a system webview be enabled. Please enable your system webview.")
                return InitResult(
                    false,
                    "DraraTix requires a system webview be enabled. Please enable your system webview."
                )
            }
        }

        DraraTixLog.setup(context)

        // Release the resources held by a previous SDK instance
        core?.let { oldCore ->
            for (reference in oldCore.apiListeners) {
                // Listeners whose weak reference is already cleared are skipped.
                reference.get()?.release()
            }
            oldCore.apiListeners.clear()

            val preferencesController = oldCore.applicationModule.preferenceController
            preferencesController.listeners.clear()
            // Detaches the old controller from SharedPreferences, so it stops reacting to
            // preference changes.
            preferencesController.preferences.value.unregisterOnSharedPreferenceChangeListener(preferencesController)

            // The cast throws ClassCastException if the listener is any other implementation.
            val powerSaveModeListener =
                oldCore.applicationModule.powerSaveModeListener as DefaultPowerSaveModeListener
            DraraTixLog.d("Disabling PowerSaveModeListener $powerSaveModeListener")
            // The listener is disabled before unregistering, so it is off even if unregistering
            // fails.
            powerSaveModeListener.enabled = false
            try {
                powerSaveModeListener.context.unregisterReceiver(powerSaveModeListener)
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Receiver $powerSaveModeListener cannot be unregistered!")
            }

            val jsEngine = oldCore.applicationModule.jsEngine as JsEngineBridge
            jsEngine.close()

            // Cancels every coroutine still running in the old module's scope.
            oldCore.applicationModule.scope.cancel()
        }

        // A null result from the base initialization becomes InitResult(false).
        return withContext(Dispatchers.Main) {
            (this@DraraTixImpl as DraraTixBaseSdk).initializeSuspend(context, distributorId)
        } ?: InitResult(false)
    }

    /**
     * Cancels any running initialization and starts a new one.
     */
    override fun initialize(
        context: Context,
        distributorId: String,
        listener: DraraTixIf.DraraTixInitializationListener
    ) {
        // Cancels only children, so the job and scope stay active for the launch below.
        job.cancelChildren()
        scope.launch {
            initializeWithListener(context, distributorId, listener)
        }
    }

}
