/*
 * Ties together one core's startup and its placement calls. initialize reads the JS core script,
 * creates the presentation controller and evaluates the script in the module's engine; the
 * initialization controller's result then sets the state and picks the controller callers should
 * use. Loads and shows go to the placement controller or straight to HYPRPlacementController
 * functions in the engine.
 */
package app.draratix

import android.content.Context
import app.jsengine.JsEngineBridge
import app.placement.PlacementController
import app.placement.PlacementDelegate
import app.placement.PlacementImpl
import app.presentation.DefaultPresentationController
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject
import sdk.init.InitSuccessResult
import sdk.init.JsUpdateResult
import sdk.init.UpgradeApplied
import sdk.init.jsUpgradeTimeout
import java.lang.ref.WeakReference

/**
 * One SDK core: its application module (the JS engine and the native objects the JS core calls),
 * the JS core's initialization, and the placements the core reports, whose loads and shows it
 * hands to the JS core.
 */
class SdkController internal constructor(
    internal val applicationModule: ApplicationModule,
) : PlacementDelegate, CoroutineScope by applicationModule.scope {

    constructor(context: Context, distributorId: String) : this(ApplicationController(context, distributorId))

    var state: DraraTixState = DraraTixState.NOT_INITIALIZED

    /** The JS core version the core reported when it last initialized. */
    var cachedVersion: Int = 0

    /**
     * Held weakly, so registering a listener does not keep it alive; an entry whose listener was
     * collected yields null from get().
     */
    internal val apiListeners: MutableList<WeakReference<SdkListener>> = mutableListOf()

    internal val sharedServices
        get() = applicationModule.parameterController

    internal var presentationController: DefaultPresentationController? = null

    /**
     * The cast runs on each access; a module whose placement listener is not a PlacementController
     * makes every placement call throw ClassCastException.
     */
    private val placementController: PlacementController
        get() = applicationModule.placementController as PlacementController

    fun getPlacement(placementName: String): Placement = placementController.getOrCreatePlacement(placementName)

    /**
     * Runs the JS core (the stored download, else the packaged asset) in the module's engine with
     * the native objects it calls, then its initialization handshake.
     */
    suspend fun initialize(previous: SdkController?): ControllerState {
        // Set before any work, so if a later step throws, the state stays INITIALIZING rather than
        // becoming INITIALIZATION_FAILED.
        state = DraraTixState.INITIALIZING
        val storage = applicationModule.storageHelper as FileExistsChecker
        storage.checkSdkVersion()
        val coreJs = CoreJsAssetLoader(storage).load()
        ContinuationController(applicationModule.jsEngine)
        presentationController = DefaultPresentationController(
            applicationModule,
            applicationModule.errorCaptureController,
            applicationModule.applicationContext,
            applicationModule.jsEngine,
            this,
            applicationModule.scope
        )
        applicationModule.jsEngine.evaluate(coreJs)
        saveDistributorId()
        return when (val result = applicationModule.initializationController.initialize(this)) {
            is InitSuccessResult -> {
                placementController.updatePlacements(result.placementJSON, this)
                state = DraraTixState.INITIALIZATION_COMPLETE
                ControllerHolder(this)
            }
            is JsUpdateResult -> {
                // The state becomes INITIALIZATION_COMPLETE before the upgrade is tried, so this
                // core counts as initialized whether or not the upgrade succeeds.
                state = DraraTixState.INITIALIZATION_COMPLETE
                // loadTimeoutSeconds is widened to Long, e.g. 30 becomes 30L. An UpgradeApplied
                // result hands back the new controller; anything else keeps this one.
                when (val upgrade = applicationModule.updateController.jsUpgradeTimeout(
                    result.coreJSURL, result.loadTimeoutSeconds.toLong(), this)) {
                    is UpgradeApplied -> ControllerHolder(upgrade.controller)
                    else -> {
                        DraraTixLog.d("The JS core was not updated; the current core stays")
                        LoadFallback
                    }
                }
            }
            else -> {
                state = DraraTixState.INITIALIZATION_FAILED
                LoadFailure
            }
        }
    }

    override suspend fun loadAd(placementName: String): Boolean = placementController.loadPlacementAd(placementName)

    override suspend fun loadBidAd(placementName: String, bidResponse: String): Boolean {
        // The arguments go as JSON array text, e.g. ["main","bid"], so JSONArray escapes any
        // quotes in the bid response.
        val result = applicationModule.jsEngine.callFunction(
            "loadAd",
            "HYPRPlacementController",
            JSONArray().put(placementName).put(bidResponse).toString()
        )
        // Only a Boolean true counts; null, the string "true" or any other type gives false.
        return (result as? Boolean) == true
    }

    override fun isAdAvailable(placementName: String): Boolean {
        // The engine is cast to JsEngineBridge. JSONObject.quote turns the name into a quoted,
        // escaped JS string literal, so a name like a"b becomes "a\"b" instead of breaking the
        // script.
        val result = (applicationModule.jsEngine as JsEngineBridge).evaluateForResult(
            "HYPRPlacementController.isAdAvailable(${JSONObject.quote(placementName)});"
        )
        return (result as? Boolean) == true
    }

    override fun showAd(placementName: String) {
        // getPlacement creates the placement if none exists, and the cast assumes it is a
        // PlacementImpl.
        showAd(getPlacement(placementName) as PlacementImpl)
    }
}
