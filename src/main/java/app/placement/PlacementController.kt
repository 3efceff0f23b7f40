package app.placement

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog
import app.jsengine.JsEngine
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Registers itself with the JS engine as "HYPRPlacementListener", so the callback methods below
 * are invoked from the JS side.
 */
internal class PlacementController(private val engine: JsEngine) :
    PlacementListener, CoroutineScope {

    private val scope = MainScope()

    /**
     * Names stay unique: every insert is preceded by a lookup by name.
     */
    internal val placements = mutableSetOf<PlacementImpl>()

    init {
        engine.addJavascriptInterface("HYPRPlacementListener", this)
    }

    /**
     * Retrieves a PlacementImpl object from the controllers list of placements
     * If one doesn't exist, it will create a new placement object with the name given
     *
     * @param placementName The name of the placement to get or create
     * @return PlacementImpl object to be used
     */
    fun getOrCreatePlacement(placementName: String): PlacementImpl {
        // An unknown name gets an INVALID placement with a no-op delegate and is stored, so JS
        // callbacks for it still resolve, and a later updatePlacements upgrades this same object.
        return placements.firstOrNull {
            it.name == placementName
        } ?: PlacementImpl(
            placementDelegate = NoOpPlacementDelegate(),
            type = PlacementType.INVALID,
            name = placementName,
            scope = MainScope(),
        ).also {
            placements.add(it)
        }
    }

    /**
     * Parses a JSON string of placements, and appends them to the existing placements list
     * Updates placements with the same name with the new placement information
     *
     * @param placementsJsonString A JSON string containing an array of placements
     */
    fun updatePlacements(
        placementsJsonString: String,
        placementDelegator: PlacementDelegate
    ) {
        val placementsJson = JSONArray(placementsJsonString)
        val updatedPlacements = (0 until placementsJson.length())
            .map { index ->
                val placementJson = JSONObject(placementsJson.get(index).toString())
                // the id is read but not used
                placementJson.optLong("id")
                val typeString = placementJson.optString("type")
                // A missing name becomes an empty string.
                val name = placementJson.optString("name")
                // The type match ignores case. A missing or unknown type throws. All entries are
                // parsed before any are applied, so one bad entry leaves the existing placements
                // untouched.
                val type = PlacementType
                    .values()
                    .find { placementType -> placementType.name.equals(typeString, true) }
                    ?: throw IllegalArgumentException("Invalid PlacementImpl Type.")
                return@map PlacementImpl(
                    placementDelegate = placementDelegator,
                    type = type,
                    name = name,
                    scope = MainScope()
                )
            }.toSet()
        // Existing objects are updated in place rather than replaced, so references and listeners
        // already held by callers keep working.
        updatedPlacements.forEach { placement ->
            val existingPlacement = placements.firstOrNull { it.name == placement.name }
            if (existingPlacement != null) {
                existingPlacement.type = placement.type
                existingPlacement.placementDelegate = placementDelegator
            } else {
                placements.add(placement)
            }
        }
    }

    /**
     * Asks the JS placement controller to load an ad for the placement
     *
     * @param placementName The name of the placement to load
     * @return true if the JS side reports a successful load
     */
    suspend fun loadPlacementAd(placementName: String): Boolean {
        val result = engine.callFunction(
            "loadAd",
            "HYPRPlacementController",
            JSONArray().put(placementName).toString()
        )
        // A null or non-Boolean result counts as a failed load.
        return (result as? Boolean) == true
    }

    @RetainMethodSignature
    override fun adImpression(placementName: String) {
        // Callbacks hop onto the main scope before touching the placements set or listeners.
        launch {
            DraraTixLog.d("onAdImpression - $placementName")
            val placement = getOrCreatePlacement(placementName)
            placement.showListener?.onAdImpression(placement)
        }
    }

    @RetainMethodSignature
    override fun onAdCleared(placementName: String) {
        launch {
            DraraTixLog.d("onAdCleared - $placementName")
            // Only ensures the placement exists. No listener is notified.
            getOrCreatePlacement(placementName)
        }
    }

    @RetainMethodSignature
    override fun onAdExpired(placementName: String) {
        launch {
            DraraTixLog.d("onAdExpired - $placementName")
            val placement = getOrCreatePlacement(placementName)
            placement.expiryListener?.onAdExpired(placement)
        }
    }

    /**
     * Delegates to MainScope, so launch here runs on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
