/*
 * Connects native SDK start-up to the JS core and waits for the JS side to answer. The engine
 * bridge can reach this object as HYPRInitListener. initialize suspends, stores its continuation
 * and asks the JS side to run initFromNative. The JS side answers through the listener callbacks.
 * Failure, success and update requests all go to completeInitialization, which resumes that
 * continuation once and unregisters the listener. The other callbacks launch work on this
 * controller's scope and read the SdkController that initialize stored.
 */
package sdk.init

import android.content.Context
import android.text.TextUtils
import app.draratix.AppScopes
import app.draratix.SdkController
import app.jsengine.JsEngine
import app.jsengine.JsEngineBridge
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.iab.omid.library.jungroup.Omid
import com.iab.omid.library.jungroup.adsession.Partner
import session.OmSessionManager
import app.core.HYPRErrorType
import app.draratix.validateEndpoint
import device.ErrorCaptureController
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Serves as the JS listener and as its own coroutine scope, so each launch below runs as a child
 * of the supplied scope.
 */
class InitializationController(
    private val jsEngine: JsEngine,
    private val errorCaptureController: ErrorCaptureController,
    private val context: Context,
    scope: CoroutineScope,
): InitializationListener, CoroutineScope {
    /**
     * Keeps the parent scope's Job and dispatcher and only adds a name, so cancelling the parent
     * also cancels this controller's coroutines.
     */
    override val coroutineContext = (scope + CoroutineName("InitializationController")).coroutineContext

    /**
     * Set by each initialize call. Reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var initializationDelegator: SdkController
    /**
     * Non-null only while an initialize call is waiting. It is cleared before resuming, so one
     * continuation is never resumed twice.
     */
    private var pendingContinuation: Continuation<InitResult>? = null

    /**
     * Registered at construction, before any initialize call can ask the JS side to respond.
     */
    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface("HYPRInitListener", this)
    }

    /**
     * Asks the JS core to initialize and suspends until it reports back.
     * Returns an [InitResult] when the initialization is complete, as next steps are based on the JS callback.
     * @param initializationDelegator Kept for the Open Measurement setup and the sharing endpoint.
     */
    suspend fun initialize(initializationDelegator: SdkController): InitResult {
        // The continuation is stored before evaluate runs, so a callback that arrives while
        // evaluate is running still finds it.
        return suspendCoroutine { cont ->
            this.initializationDelegator = initializationDelegator
            pendingContinuation = cont
            val url = URL(DraraTixProperties.baseUrl).let {
                if (it.port != -1) {
                    "${it.host}:${it.port}"
                } else {
                    it.host
                }
            }
            (jsEngine as JsEngineBridge).listeners.add(this)
            (jsEngine as JsEngineBridge).evaluate(
                "globalThis.initializationController.initFromNative('$url', ${AppScopes.scope.core?.cachedVersion ?: 0});"
            )
        }
    }

    /**
     * Only the first result reaches the waiting caller. The listener is then removed from the
     * bridge, so each initialize registers and unregisters exactly once.
     */
    fun completeInitialization(result: InitResult) {
        val continuation = pendingContinuation
        if (continuation != null) {
            pendingContinuation = null
            continuation.resume(result)
            (jsEngine as JsEngineBridge).listeners.remove(this)
        } else {
            // A later result, for example a success after an update request, is reported as an
            // internal error with its class name and then dropped.
            errorCaptureController.reportError(
                HYPRErrorType.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. Ignoring ${result.javaClass.simpleName}",
                4
            )
        }
    }

    override fun initializationFailed(error: String) {
        // Any error text containing 406, such as "HTTP 406", becomes InitRejectedResult. All other
        // errors become InitFailedResult.
        if (error.contains("406")) {
            completeInitialization(InitRejectedResult)
        } else {
            completeInitialization(InitFailedResult(error))
        }
    }

    override fun initializationSuccessWithPlacements(
        placementsJsonString: String,
        version: Int
    ) {
        // The next initialize call sends this version as its cached version. Nothing is stored
        // while core is null.
        AppScopes.scope.core?.cachedVersion = version
        completeInitialization(InitSuccessResult(placementsJsonString))
    }

    /**
     * Initialize a Open Measurement partner and create session manager for tracking
     */
    override fun initializeOMSDK(
        omSdkUrl: String,
        omPartnerName: String,
        omApiVersion: String
    ) {
        // The callback returns at once, and the OM setup runs later on this scope.
        launch {
            // Requires initialize to have run first, since the lateinit property throws otherwise.
            val sdkController = initializationDelegator as SdkController
            val sdkContext = sdkController.applicationModule.applicationContext
            val connectionContext = sdkController.applicationModule.networkController
            val scope = sdkController.applicationModule.scope
            val ioDispatcher = Dispatchers.IO

            try {
                //Activate Open Measurement
                Omid.activate(sdkContext)
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Open Measurement SDK failed to activate with exception: ${e.localizedMessage}")
                DraraTixLog.e("Open Measurement SDK failed to activate")
                // Clearing the bridge leaves the SDK without an OM session manager, and the setup
                // stops here.
                sdkController.applicationModule.bridge = null
                return@launch
            }

            // Empty values raise the same exception type, so they share one catch path with any
            // IllegalArgumentException from Partner.
            val omPartner = try {
                // Create an Open Measurement Partner
                if (TextUtils.isEmpty(omPartnerName)) {
                    throw IllegalArgumentException("Name is null or empty")
                }
                if (TextUtils.isEmpty(omApiVersion)) {
                    throw IllegalArgumentException("Version is null or empty")
                }
                Partner(omPartnerName, omApiVersion)

            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error creating Open Measurement Partner with error: ${e.localizedMessage}")
                sdkController.applicationModule.bridge = null
                return@launch
            }

            val omSdk = OmSessionManager(
                omPartner,
                connectionContext,
                scope,
                ioDispatcher
            )
            // Reached only when both activation and partner creation succeeded.
            sdkController.applicationModule.bridge = omSdk
        }
    }

    /**
     * Enables or disables all logging
     */
    override fun setEnableAllLogs(isEnabled: Boolean) {
        // Applies the setting with this controller's context inside a coroutine.
        launch {
            DraraTixLog.setAllLoggingEnabled(
                context,
                isEnabled
            )
        }
    }

    override fun setSharingEndpoint(sharingEndpoint: String) {
        launch {
            val sdkController = initializationDelegator as SdkController
            // Validation runs in the SdkController's own scope, so its lifetime follows that scope
            // rather than this controller's.
            sdkController.launch {
                sdkController.validateEndpoint(sharingEndpoint)
            }
        }
    }

    override fun updateJavascript(
        url: String,
        version: Int,
        loadTimeoutSeconds: Int
    ) {
        DraraTixLog.d("updateJavascript to version $version")
        // An update request also ends initialize: the caller gets the URL and timeout, while
        // version is only logged.
        completeInitialization(JsUpdateResult(url, loadTimeoutSeconds))
    }
}
