package com.evtavio.sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioPluginManager
import com.evtavio.sdk.managers.ExoPlayerView
import com.evtavio.sdk.utility.AMDebug
import com.evtavio.sdk.utility.PermissionUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Entry point for the EvtaVio SDK.
 *
 * Use [initialize] to create a singleton instance:
 * ```kotlin
 * val plugin = EvtavioPlugin.initialize(
 *     context = applicationContext,
 *     apiKey = "YOUR_API_KEY",
 *     bundleId = "your.package.name"
 * )
 * ```
 */
class EvtavioPlugin private constructor(
    private var pluginManager: EvtavioPluginManager?,
    private val amDebug: IAMDebug,
    private val context: Context
) {
    private var _isInitialized = false
    private var initializationJob: Job? = null

    // Fallback instance used when the SDK has not been initialized
    private constructor() : this(null, AMDebug(), Application())

    companion object {
        // Volatile so the unlocked fast path in initialize sees an instance published by another
        // thread without taking the lock.
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: EvtavioPlugin? = null

        /**
         * Initializes the EvtaVio SDK and returns a singleton [EvtavioPlugin] instance.
         *
         * This method is thread-safe and ensures that only one instance is created.
         * Subsequent calls will return the same instance.
         *
         * @param context The application context. The SDK will use the application context internally.
         * @param apiKey The API key provided by EvtaVio.
         * @param bundleId The bundle ID of your application.
         * @param backgroundModeEnabled Whether background playback is enabled (default: false).
         * @return The singleton [EvtavioPlugin] instance.
         *
         * ```kotlin
         * val plugin = EvtavioPlugin.initialize(
         *     context = context,
         *     apiKey = "YOUR_API_KEY",
         *     bundleId = "your.package.name",
         *     backgroundModeEnabled = true
         * )
         * ```
         */
        fun initialize(
            context: Context,
            apiKey: String,
            bundleId: String,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig? = null
        ): EvtavioPlugin {
            // Return the existing instance if already initialized
            if (instance != null) return instance!!
            // Double-checked locking. A second thread that waited here finds instance set and
            // returns it instead of building another.
            synchronized(this) {
                if (instance == null) {
                    // Use a local debugger instance until full initialization completes
                    val tempDebugger = AMDebug()
                    // This only catches failures in resolving the context and constructing the
                    // object. Failures inside the launched coroutine are caught at its own catch
                    // instead.
                    try {
                        // Use the provided context if it's an Application instance; otherwise, fallback to its applicationContext.
                        val appContext: Context = if (context is android.app.Application) {
                            // Only the application context is held, because the companion keeps
                            // this object for the life of the process and an Activity stored here
                            // would leak.
                            context
                        } else {
                            context.applicationContext
                                ?: throw IllegalArgumentException("Invalid Context: Unable to get Application Context")
                        }
                        // The instance is published before the manager exists. initialize returns
                        // at once, and calls made before the coroutine finishes get the fallback
                        // defaults.
                        instance = EvtavioPlugin(
                            pluginManager = null,
                            amDebug = tempDebugger,
                            context = appContext
                        ).apply {
                            startInitialization(apiKey, bundleId, backgroundModeEnabled, config)
                        }
                        return instance!!
                    } catch (e: Exception) {
                        tempDebugger.print("Failed to initialize EvtavioPlugin: ${e.message}")
                        // instance stays null here, so a later initialize call tries again. The
                        // returned object has no manager and no job, so every call on it returns
                        // the defaults.
                        return EvtavioPlugin(null, tempDebugger, context)
                    }
                }
                return instance!!
            }
        }

        /**
         * Retrieves the existing singleton [EvtavioPlugin] instance.
         *
         * @return The [EvtavioPlugin] instance, or a dummy instance if not initialized.
         */
        fun getInstance(): EvtavioPlugin {
            // The fallback is not stored, so each call before initialization creates a new object.
            // A callback set on one of these is never delivered, because it has no initialization
            // job to replay it.
            return instance ?: EvtavioPlugin()
        }
    }

    /** Checks if the SDK has been fully initialized. */
    private val isInitialized: Boolean
        get() = _isInitialized && pluginManager != null

    private fun startInitialization(
        apiKey: String,
        bundleId: String,
        backgroundModeEnabled: Boolean,
        config: EvtavioConfig?
    ) {
        // Perform initialization on the main dispatcher for UI-related components.
        initializationJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val exoPlayerView = ExoPlayerView(context)
                val handler = android.os.Handler(android.os.Looper.getMainLooper())
                val permissionUtility = PermissionUtility()
                // Use the already-created amDebug instance (passed in the private constructor).
                pluginManager = EvtavioPluginManager.getInstance(
                    context,
                    exoPlayerView,
                    handler,
                    amDebug,
                    permissionUtility,
                    apiKey,
                    bundleId,
                    backgroundModeEnabled,
                    config
                )
                // Set only after pluginManager is assigned. isInitialized requires both, so
                // wrappers never see a half-built state.
                _isInitialized = true
                // Process any callback that was set before initialization.
                pendingCallback?.let {
                    // The flag is now true, so this call forwards the callback to the manager
                    // instead of storing it as pending again.
                    setCallbacks(it)
                    pendingCallback = null
                }
            } catch (e: Exception) {
                // On failure _isInitialized stays false, so every wrapper keeps returning its
                // default and any pending callback is never delivered.
                amDebug.print("Failed to initialize EvtavioPlugin: ${e.message}")
            }
        }
    }

    /** Suspends until initialization is complete. */
    suspend fun awaitInitialization() {
        // Returns immediately when the job has finished or was never started. It also returns
        // after a failed initialization, because the coroutine catches its own exception.
        initializationJob?.join()
    }

    /**
     * Returns the eCPM for a given ad unit ID.
     *
     * @param adUnitId The unique identifier for the ad unit.
     * @return The eCPM as an [AdEcpm] object, or 0 if not initialized.
     */
    fun getAdEcpm(adUnitId: String): AdEcpm {
        // Before initialization or on error this reports 0 in USD rather than throwing.
        return safePluginMangerCall({ it.getAdCPM(adUnitId) }, AdEcpm(0f, "USD"))
    }

    /** Returns the current ad status. */
    val adStatus: AdStatus
        get() = safePluginMangerCall({ it.adStatus }, AdStatus.IDLE)

    /** Controls whether device IDs are sent for non-consented users. */
    var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
        set(value) = safePluginMangerCall({ it.setDoNotSendAnyDeviceIdsForNonConsentedUsers(value) }, Unit)
        get() = safePluginMangerCall({ it.getDoNotSendAnyDeviceIdsForNonConsentedUsers() }, false)

    /** Whether to force test ads. */
    var forceTestAds: Boolean
        set(value) = safePluginMangerCall({ it.setForceTestAds(value) }, Unit)
        get() = safePluginMangerCall({ it.getForceTestAds() }, false)

    /** Controls whether to send only contextual signals */
    var onlySendContextualSignals: Boolean
        set(value) = safePluginMangerCall({ it.setOnlySendContextualSignals(value) }, Unit)
        get() = safePluginMangerCall({ it.getOnlySendContextualSignals() }, false)

    /** Controls whether advertising ID is sent. */
    var sendAdvertisingId: Boolean
        set(value) = safePluginMangerCall({ it.setSendAdvertisingId(value) }, Unit)
        get() = safePluginMangerCall({ it.getSendAdvertisingId() }, false)

    /** Controls whether Android ID is sent as a fallback. */
    var sendAndroidIdAsAFallback: Boolean
        set(value) = safePluginMangerCall({ it.setSendAndroidIdAsAFallback(value) }, Unit)
        get() = safePluginMangerCall({ it.getSendAndroidIdAsAFallback() }, false)

    /** Controls whether consent strings are sent. */
    var sendConsentStrings: Boolean
        set(value) = safePluginMangerCall({ it.setSendConsentStrings(value) }, Unit)
        get() = safePluginMangerCall({ it.getSendConsentStrings() }, false)

    /** Controls whether geolocation data is sent.  */
    var sendGeoLocation: Boolean
        set(value) = safePluginMangerCall({ it.setSendGeoLocation(value) }, Unit)
        get() = safePluginMangerCall({ it.getSendGeoLocation() }, false)

    /**
     * Checks if an ad is available for a given ad unit.
     *
     * @param adUnit The unique identifier for the ad unit.
     * @return `true` if an ad is available, `false` otherwise.
     */
    fun isAdAvailable(adUnit: String): Boolean {
        return safePluginMangerCall({ it.getAdAvailability(adUnit) }, false)
    }

    /** Pauses the currently playing ad. */
    fun pauseAd() {
        safePluginMangerCall({ it.pauseAd() }, Unit)
    }

    /**
     * Pauses ad requests and playback.
     *
     * Useful when the app is paused manually or automatically.
     */
    fun pauseLifeCycle() {
        safePluginMangerCall({ it.pauseLifeCycle() }, Unit)
    }

    /**
     * Plays an ad of the given type for a specific ad unit.
     *
     * @param T The type of ad configuration.
     * @param configuration The ad configuration.
     * @param adUnitId The ad unit identifier.
     * @param moment The moment context for the ad.
     */
    fun <T: AdConfiguration> playAd(
        configuration: T,
        adUnitId: String,
        moment: Moment? = null
    ) {
        // A non-null configuration marks a regular ad. playBackgroundAd passes null for the same
        // call.
        safePluginMangerCall({ it.requestAndPlayAd(context, adUnitId, configuration, moment) }, Unit)
    }

    /**
     * Plays an ad in background mode for the given ad unit.
     *
     * @param adUnitId The unique identifier for the ad unit.
     *
     * ```kotlin
     * plugin.playBackgroundAd("homepage_background")
     * ```
     */
    fun playBackgroundAd(
        adUnitId: String,
        moment: Moment? = null
    ) {
        safePluginMangerCall({ it.requestAndPlayAd(context, adUnitId, null, moment) }, Unit)
    }

    /**
     * Releases all SDK resources. Call this method when the SDK is no longer needed.
    */
    fun release() {
        safePluginMangerCall({ it.release() }, Unit)
    }

    /**
     * Removes a previously set callback.
     *
     * @param observer The callback implementation to remove.
     */
    fun removeCallbacks(observer: IEvtavioCallback) {
        // Before initialization this does nothing, and it does not clear a callback still waiting
        // in pendingCallback.
        safePluginMangerCall({ it.removeCallbacks(observer) }, Unit)
    }

    /** Resumes ad requests and playback after being paused. */
    fun resumeLifeCycle() {
        safePluginMangerCall({ it.resumeLifeCycle() }, Unit)
    }

    /** Resumes a paused ad. */
    fun resumePausedAd() {
        safePluginMangerCall({ it.resumePausedAd() }, Unit)
    }


    /** Holds a callback set before initialization completes. */
    private var pendingCallback: IEvtavioCallback? = null

    /**
     * Sets callbacks to monitor ad events.
     *
     * @param observer The callback implementation to observe SDK events.
     *
     * ```kotlin
     * plugin.setCallbacks(object : IEvtavioCallback { ... })
     * ```
     */
    fun setCallbacks(observer: IEvtavioCallback) {
        if (isInitialized) {
            pluginManager?.setCallbacks(observer)
        } else {
            // Only one callback is held. A second call before initialization replaces the first,
            // and the replaced one is never registered.
            pendingCallback = observer
        }
    }

    /** Skips the currently playing ad. */
    fun skipAd() {
        safePluginMangerCall({ it.skipAd() }, Unit)
    }

    /** Stops the currently playing ad. */
    fun stopAd() {
        safePluginMangerCall({ it.stopAd() }, Unit)
    }

    /**
     * A helper function that safely calls a method on the pluginManager.
     *
     * @param block A lambda that receives the pluginManager.
     * @param default The default value to return if an exception occurs.
     * @return The result of the block or the default value.
     */
    private fun <T> safePluginMangerCall(block: (EvtavioPluginManager) -> T, default: T): T {
        return try {
            // Throwing here sends the not-initialized case through the same log-and-default path
            // as a failing manager call.
            if (!isInitialized) throw Exception("Plugin not initialized.")
            // isInitialized has just checked pluginManager for null.
            block(pluginManager!!)
        } catch (e: Exception) {
            // Exceptions from the manager never reach the caller. Setters silently do nothing, and
            // getters return their default.
            amDebug.print("Failed to call plugin manager function: ${e.message}")
            default
        }
    }
}
