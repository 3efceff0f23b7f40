/*
 * Builds the SDK's managers and services once per process as a singleton and then forwards the
 * host's calls to them: ad requests, pause and resume, skip, stop and the signal-sharing switches.
 * Construction runs initialize(), which wires the components in dependency order and hands several
 * of them the same sessionRepository, volumeService, errorHandler, evtavioSettings and
 * pauseManager. Either a SUCCESS callback fires from initialize() or, if it throws, a FAILED
 * callback fires from init. Callers obtain the instance through getInstance, may register
 * callbacks, then request ads. release() unsubscribes the components and clears the singleton so
 * the next getInstance builds a new one.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.managers.IExoPlayerView
import com.evtavio.sdk.interfaces.managers.IOutGoingSignalsGranularControlManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IPermissionUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.AdStorageService
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.ErrorHandlerFactory
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.services.openmeasurement.OpenMeasurementService
import com.evtavio.sdk.utility.AdUnitUtility
import com.evtavio.sdk.utility.AdvertisingIdUtility
import com.evtavio.sdk.utility.AudioFocusRequestBuilderWrapper
import com.evtavio.sdk.utility.EvtavioAdvertisingIdClient
import com.evtavio.sdk.utility.BuildVersionWrapper
import com.evtavio.sdk.utility.DefaultExoPlayerBuilderWrapper
import com.evtavio.sdk.utility.DeviceUtility
import com.evtavio.sdk.utility.LifecycleOwnerWrapperImpl
import com.evtavio.sdk.utility.MediaItemImp
import com.evtavio.sdk.utility.RegulatoryService
import com.evtavio.sdk.utility.SharedPreferencesUtility

/**
 * Central SDK orchestrator responsible for initializing all core components,
 * managing ad requests, controlling playback and UI, handling ad caching,
 * and synchronizing device, session, and tracking services.
 */
internal class EvtavioPluginManager private constructor(
    private val context: Context,
    private val exoPlayerView: IExoPlayerView,
    private val handler: Handler,
    private val amDebug: IAMDebug,
    private val permissionUtility: IPermissionUtility,
    private val backgroundModeEnabled: Boolean,
    private val regulatoryService: IRegulatoryService,
    private val pauseManager: IAdPauseManager,
    private val deviceId: String,
    private val networkModule: NetworkModule,
    private val sdkVersion: String,
    private val evtavioSettings: EvtavioSettings,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val deviceUtility: IDeviceUtility,
    private val sharedPreferencesUtility: SharedPreferencesUtility,
    private val config: EvtavioConfig?,
    private val sessionRepository: SessionRepository = SessionRepository(sharedPreferencesUtility),
    private val errorHandler: ErrorHandler = ErrorHandlerFactory(
        amDebug,
        evtavioSettings,
        networkModule,
        sessionRepository
    ).create()
) {
    /**
     * These lateinit fields are assigned only in initialize(), in the order their constructors
     * need them. Reading one before its assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var adRequestManager: AdRequestManager
    private lateinit var playbackManager: PlaybackManager
    private lateinit var adUiManager: UiManager
    private lateinit var callbackManager: CallbackManager
    private lateinit var trackingEventManager: TrackingEventManager
    private lateinit var deviceManager: DeviceManager
    private lateinit var playbackProgressTracker: PlaybackProgressTracker
    private lateinit var adManager: AdManager
    private lateinit var granularControlManager: IOutGoingSignalsGranularControlManager
    private lateinit var locationManager: EvtavioLocationManager
    private lateinit var openMeasurementManager: OpenMeasurementManager
    private lateinit var volumeService: VolumeService
    private lateinit var sessionBuilder: SessionRequestBuilder
    private lateinit var clickthroughManager: ClickthroughManager
    private lateinit var frequencyCapService: FrequencyCapService
    private lateinit var adStorageService: AdStorageService
    private lateinit var adRetrievalService: AdRetrievalService
    private lateinit var cacheManger: AdCachingManager

    /**
     * Read on each requestAndPlayAd call. AdCachingManager, however, receives a copy of this
     * Boolean when it is constructed, so it keeps the value that was current at that point. That
     * value includes any forceTestAds from config, because applyConfig runs first.
     */
    private var isTestAds: Boolean = false

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: EvtavioPluginManager? = null

        /**
         * Only the first successful call's arguments are used; later calls return the existing
         * instance and ignore theirs. Kotlin evaluates omitted default arguments on every call,
         * before the body runs, so objects such as NetworkModule are still constructed and then
         * discarded when an instance already exists. Defaults may refer to earlier parameters:
         * advertisingIdUtility and deviceUtility use whichever evtavioSettings was chosen.
         */
        fun getInstance(
            context: Context,
            exoPlayerView: IExoPlayerView,
            handler: Handler,
            amDebug: IAMDebug,
            permissionUtility: IPermissionUtility,
            apiKey: String,
            bundleId: String,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig?,
            regulatoryService: IRegulatoryService = RegulatoryService(context),
            pauseManager: IAdPauseManager = AdPauseManager(),
            deviceId: String = DeviceSettingsUtils().getDeviceId(context, amDebug) ?: "",
            networkModule: NetworkModule = NetworkModule(context, amDebug),
            sdkVersion: String = "10.0.0",
            evtavioSettings: EvtavioSettings = EvtavioSettings().apply {
                // These values are only used when no evtavioSettings is passed. A caller-supplied
                // settings object leaves apiKey, bundleId and backgroundModeEnabled unapplied to
                // it.
                this.bundleId = bundleId
                this.apiKey = apiKey
                this.backgroundModeEnabled = backgroundModeEnabled
            },
            advertisingIdUtility: IAdvertisingIdUtility = AdvertisingIdUtility(
                evtavioSettings,
                amDebug
            ),
            deviceUtility: IDeviceUtility = DeviceUtility(evtavioSettings, amDebug),
            sharedPreferencesUtility: SharedPreferencesUtility = SharedPreferencesUtility(context)
        ): EvtavioPluginManager {
            // Double-checked locking on the companion object. The second null check under the lock
            // stops two threads that both saw null from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: EvtavioPluginManager(
                    context = context,
                    exoPlayerView = exoPlayerView,
                    handler = handler,
                    amDebug = amDebug,
                    permissionUtility = permissionUtility,
                    backgroundModeEnabled = backgroundModeEnabled,
                    regulatoryService = regulatoryService,
                    pauseManager = pauseManager,
                    deviceId = deviceId,
                    networkModule = networkModule,
                    sdkVersion = sdkVersion,
                    evtavioSettings = evtavioSettings,
                    advertisingIdUtility = advertisingIdUtility,
                    deviceUtility = deviceUtility,
                    sharedPreferencesUtility = sharedPreferencesUtility,
                    config = config
                ).also { instance = it }
            }
        }
    }

    /**
     * Runs after all constructor properties are set, so errorHandler and sessionRepository exist
     * even when initialize() fails at its first step.
     */
    init {
        try {
            initialize()
        } catch (e: Exception) {
            amDebug.log("[ERROR] Failed to initialize sdk: ${e.message}")
            // This stand-alone CallbackManager has no adManager, playbackManager or
            // clickthroughManager, so a host observer can still receive the FAILED status after a
            // partial initialization.
            callbackManager = CallbackManager(
                amDebug,
                adManager = null,
                playbackManager = null,
                settings = evtavioSettings,
                clickthroughManager = null
            )
            callbackManager.fireOnSDKInitializedCallback(InitializationStatus.FAILED)
            errorHandler.recordError(UnknownError(message = "Failed to initialize sdk: ${e.message}"))
        }
    }

    /**
     * A null config, or any null option in it, leaves that setting unchanged. Order matters
     * because geolocation and contextual-only clear each other. For example, with
     * sendGeoLocation=true and onlySendContextualSignals=true, geo is first set on, which clears
     * contextual-only; then contextual-only is set on, which turns geo off. The result is
     * contextual-only true and geo false.
     */
    private fun applyConfig(config: EvtavioConfig?) {
        config?.forceTestAds?.let {
            setForceTestAds(it)
        }
        config?.sendGeoLocation?.let {
            setSendGeoLocation(it)
        }
        config?.sendAdvertisingId?.let {
            setSendAdvertisingId(it)
        }
        config?.sendAndroidIdAsAFallback?.let {
            setSendAndroidIdAsAFallback(it)
        }
        config?.doNotSendAnyDeviceIdsForNonConsentedUsers?.let {
            setDoNotSendAnyDeviceIdsForNonConsentedUsers(it)
        }
        config?.onlySendContextualSignals?.let {
            setOnlySendContextualSignals(it)
        }
        config?.sendConsentStrings?.let {
            setSendConsentStrings(it)
        }
    }

    /**
     * A new client is created on each call. It subscribes adRequestManager and sessionBuilder
     * before start(), so both must already be assigned; that is why initialize() calls this only
     * after sessionBuilder is built.
     */
    private fun determineAdvertisingInfo() {
        val advertisingIdClient = EvtavioAdvertisingIdClient(context, amDebug)
        advertisingIdClient.subscribeAdvertisingIdClient(adRequestManager)
        advertisingIdClient.subscribeAdvertisingIdClient(sessionBuilder)
        advertisingIdClient.start()
    }

    /**
     * Below Android P this returns true without asking permissionUtility.
     */
    private fun hasBackgroundPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionUtility.hasBackgroundPermission(context)
        } else {
            true // Background permission check not needed for older devices
        }
    }

    /**
     * The steps follow constructor dependencies. volumeService comes before every component that
     * takes it, and playbackManager before the tracker, UI and tracking managers.
     * openMeasurementManager needs trackingEventManager and adUiManager. adManager comes before
     * callbackManager, and sessionBuilder before determineAdvertisingInfo. Moving a step earlier
     * than something it uses throws on the unset lateinit.
     */
    private fun initialize() {
        // Fails before any component is built, so init's catch path reports FAILED.
        if (backgroundModeEnabled && !hasBackgroundPermission(context)) {
            throw Exception("Your app's Gradle settings do not have the android.permission.FOREGROUND_SERVICE permission enabled.")
        }

        volumeService = VolumeService(
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager,
            amDebug,
            sessionRepository
        )
        adRequestManager = AdRequestManager(
            amDebug,
            deviceId,
            sdkVersion,
            networkModule,
            advertisingIdUtility,
            deviceUtility,
            evtavioSettings,
            regulatoryService,
            sessionRepository,
            volumeService,
            errorHandler
        )
        playbackManager = PlaybackManager(
            exoPlayerView = exoPlayerView,
            amDebug = amDebug,
            lifecycleWrapper = LifecycleOwnerWrapperImpl(),
            exoPlayerBuilderWrapper = DefaultExoPlayerBuilderWrapper(),
            mediaItemWrapper = MediaItemImp(),
            pauseManager = pauseManager,
            settings = evtavioSettings,
            sessionRepository = sessionRepository,
            volumeService = volumeService,
            errorHandler = errorHandler
        )
        playbackProgressTracker =
            PlaybackProgressTracker(playbackManager, handler, amDebug, volumeService)
        clickthroughManager = ClickthroughManager(amDebug, errorHandler)
        adUiManager = UiManager(
            context,
            playbackManager,
            amDebug,
            clickthroughManager,
            pauseManager,
            sessionRepository,
            volumeService,
            errorHandler
        )
        trackingEventManager = TrackingEventManager(
            evtavioSettings = evtavioSettings,
            clickthroughManager = clickthroughManager,
            playbackProgressTracker = playbackProgressTracker,
            networkModule = networkModule,
            playbackManager = playbackManager,
            uiManager = adUiManager,
            sessionRepository = sessionRepository
        )
        openMeasurementManager = OpenMeasurementManager(
            context,
            amDebug,
            trackingEventManager,
            OpenMeasurementService(context),
            sessionRepository,
            adUiManager,
            errorHandler,
            sdkVersion
        )
        // Connects the UI manager to playback progress updates.
        playbackProgressTracker.subscribePlaybackProgressTracker(adUiManager)
        granularControlManager = OutGoingSignalsGranularControlManager(evtavioSettings)
        locationManager = EvtavioLocationManager(evtavioSettings)

        frequencyCapService = FrequencyCapService(sessionRepository)
        adStorageService = AdStorageService(amDebug)
        // Gives retrieval access both to stored ad sequences and to network requests.
        adRetrievalService = AdRetrievalService(adStorageService, adRequestManager)
        deviceManager = DeviceManager(
            context = context,
            handler = handler,
            debug = amDebug,
            buildVersionWrapper = BuildVersionWrapper(),
            audioFocusRequestBuilderWrapper = AudioFocusRequestBuilderWrapper(),
            playbackManager = playbackManager,
            pauseManager = pauseManager,
            settings = evtavioSettings,
            errorHandler = errorHandler
        )
        adManager = AdManager(
            deviceManager = deviceManager,
            playbackManager = playbackManager,
            uiManager = adUiManager,
            openMeasurementManager = openMeasurementManager,
            frequencyCapService = frequencyCapService,
            evtavioSettings = evtavioSettings,
            amDebug = amDebug,
            adRetrievalService = adRetrievalService,
            volumeService = volumeService,
        )

        callbackManager = CallbackManager(amDebug, playbackManager, adManager, evtavioSettings,
            clickthroughManager)
        // SUCCESS is reported before applyConfig runs and before the session builder,
        // advertising-id lookup and caching manager are set up.
        callbackManager.fireOnSDKInitializedCallback(status = InitializationStatus.SUCCESS)
        // Needs granularControlManager, locationManager and regulatoryService, which are all
        // assigned above.
        applyConfig(config)

        sessionBuilder = SessionRequestBuilder(
            deviceUtility,
            regulatoryService,
            evtavioSettings,
            sdkVersion,
            advertisingIdUtility,
            volumeService,
            deviceId
        )
        determineAdvertisingInfo()

        val sessionManager = SessionManager(
            amDebug,
            networkModule,
            sessionBuilder,
            SessionConfigurationBuilder(),
            evtavioSettings.apiKey,
            sessionRepository,
            errorHandler
        )

        // Hands the session manager to the builder, together with the context passed to this
        // class.
        sessionBuilder.setSessionManager(sessionManager, context)
        // isTestAds is passed by value here; see the field comment.
        cacheManger = AdCachingManager(
            adRequestManager = adRequestManager,
            sessionRepository = sessionRepository,
            adStorageService = adStorageService,
            context = context,
            adManager = adManager,
            sessionManager = sessionManager,
            isTestAd = isTestAds
        )
    }

    /**
     * Matches the placement by name, ignoring case. A missing country, a missing ads list or no
     * matching entry all yield true. Example: a BACKGROUND placement with an entry named
     * "background" whose available is false returns false.
     */
    private fun requestAdAvailability(placement: Placement): Boolean {
        val country = sessionRepository.country

        val countryAd = country?.ads?.find { it.placement.name.lowercase() == placement.name.lowercase() }
        if (countryAd == null) {
            amDebug.log("Ad availability not found for placement: $placement")
            return true  // Default to true when availability is unknown
        }
        return countryAd.available
    }

    /**
     * The as-cast throws ClassCastException if adUnitToConfig does not return a Placement second.
     * A cached sequence for the ad unit returns true without consulting country data.
     */
    internal fun getAdAvailability(adUnit: String): Boolean {
        val placement = AdUnitUtility.adUnitToConfig(adUnit).second as Placement

        return adStorageService.cachedAdSequenceExists(adUnit) || requestAdAvailability(placement)
    }

    /**
     * Returns the eCPM for the placement of the given ad unit, falling back to 0 and USD
     * when no country data is available.
     *
     * @param adUnitId Identifier of the ad unit.
     */
    fun getAdCPM(adUnitId: String): AdEcpm {
        // Unlike requestAdAvailability, this matches placements by equality rather than by
        // lower-cased name.
        val placement = AdUnitUtility.adUnitToConfig(adUnitId).second as Placement
        val country = sessionRepository.country
        val countryAd = country?.ads?.find { it.placement == placement }
        val ecpm = countryAd?.ecpm

        // The stored value is divided by 1,000,000; for example 2,500,000 gives 2.5. A missing
        // country, entry, ecpm or value gives 0.0.
        val cpm = ecpm?.value?.div(1000000f) ?: 0.0f
        val currencyCode = ecpm?.currency?.name ?: "USD"

        return AdEcpm(
            value = cpm,
            currencyCode = currencyCode
        )
    }

    /**
     * IDLE whenever no ad segment has started, even if pause reasons exist. Once a segment has
     * started, any pause reason gives PAUSED, and none gives PLAYING.
     */
    val adStatus: AdStatus
        get() {
            if (!adManager.adSegmentStarted) {
                return AdStatus.IDLE
            }

            return if (pauseManager.hasPauseReasons) {
                AdStatus.PAUSED
            } else {
                AdStatus.PLAYING
            }
        }

    /**
     * These getters read from the same objects their matching setters write. Consent strings live
     * on regulatoryService and geolocation on locationManager, rather than on
     * granularControlManager.
     */
    internal fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean {
        return granularControlManager.getDoNotSendAnyDeviceIdsForNonConsentedUsers()
    }

    internal fun getForceTestAds(): Boolean {
        return isTestAds
    }

    internal fun getOnlySendContextualSignals(): Boolean {
        return granularControlManager.getOnlySendContextualSignals()
    }

    internal fun getSendAdvertisingId(): Boolean {
        return granularControlManager.getSendAdvertisingId()
    }

    internal fun getSendAndroidIdAsAFallback(): Boolean {
        return granularControlManager.getSendAndroidIdAsAFallback()
    }

    internal fun getSendConsentStrings(): Boolean {
        return regulatoryService.sendConsentStrings
    }

    internal fun getSendGeoLocation(): Boolean {
        return locationManager.getSendGeoLocation()
    }

    /**
     * Pauses the advertisement playback.
     */
    internal fun pauseAd() {
        // Pause reasons are independent. This adds only PauseMethodCalled, so resumePausedAd will
        // not clear a background pause.
        pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
    }

    /**
     * Pauses the advertisement lifecycle for situations like the app going into the background.
     * Pauses ads unless background mode is enabled.
     */
    internal fun pauseLifeCycle() {
        // Checks evtavioSettings.backgroundModeEnabled, not the constructor's
        // backgroundModeEnabled. The two can differ when a caller passed its own settings object.
        if (!evtavioSettings.backgroundModeEnabled) {
            playbackManager.setLifeCyclePaused(true)
            pauseManager.addPauseReason(PauseAdEnum.AppInBackground)
        }
    }

    /**
     * Releases all resources held by the EvtavioPluginManager and resets the singleton instance.
     */
    fun release() {
        // Unsubscribes every wired component, then cleans up the caching manager. Clearing
        // instance last means the next getInstance builds and initializes a fresh manager.
        callbackManager.unsubscribeInternalCallbacks()
        playbackManager.unsubscribeCallbacks()
        deviceManager.unsubscribeCallbacks()
        adUiManager.unsubscribeCallbacks()
        trackingEventManager.unsubscribeCallbacks()
        playbackProgressTracker.unsubscribeCallbacks()
        openMeasurementManager.unsubscribeCallbacks()
        adManager.unsubscribeCallback()
        cacheManger.cleanup()
        instance = null
    }

    /**
     * Removes only the given observer from the callback manager.
     */
    fun removeCallbacks(observer: IEvtavioCallback) {
        callbackManager.unsubscribeCallbacks(observer)
    }

    /**
     * Requests and plays an advertisement based on the provided ad configuration.
     *
     * @param adUnitId Identifier for the ad unit being requested.
     * @param configuration The configuration for the ad (single or multi-level).
     * @param moment Optional parameter to include contextual data for the ad.
     */
    internal fun <T : AdConfiguration> requestAndPlayAd(
        context: Context,
        adUnitId: String,
        configuration: T?,
        moment: Moment?
    ) {
        // The advertising-id lookup reruns on each request. A failure is logged, and the request
        // continues.
        try {
            determineAdvertisingInfo()
        } catch (e: Exception) {
            amDebug.log("Failed to get Advertising id: ${e.message}")
        }

        // Background mode expects a null configuration and foreground mode a non-null one. Any
        // mismatch prints a hint and returns without requesting an ad.
        if (backgroundModeEnabled && configuration != null) {
            amDebug.print("To play an ad in background mode, please use the following function: playBackgroundAd(adUnit: String).")
            return
        }

        if (configuration == null && !backgroundModeEnabled) {
            amDebug.print("To play an ad, please use the following function: playAd.")
            return
        }

        // The as-cast throws ClassCastException if the first element is not an InternalBannerSize.
        val (bannerSize, placement) = AdUnitUtility.adUnitToConfig(adUnitId)
        var safeBannerSize = bannerSize as InternalBannerSize
        // The BACKGROUND placement always plays without a banner, whatever size the ad unit
        // encodes.
        if (placement == Placement.BACKGROUND) {
            safeBannerSize = InternalBannerSize.NO_BANNER
        }
        // isTestAds is read at request time, so setForceTestAds affects every later request.
        adManager.requestAndPlayAdSegment(
            context,
            configuration,
            isTestAds,
            adUnitId,
            safeBannerSize,
            placement,
            moment
        )
    }

    /**
     * Resumes the advertisement lifecycle for situations like the app coming back into focus.
     */
    internal fun resumeLifeCycle() {
        // Restores device focus handling, then removes only the AppInBackground reason. A
        // PauseMethodCalled reason keeps the ad paused.
        if (!evtavioSettings.backgroundModeEnabled) {
            deviceManager.onApplicationFocusRestored()
            pauseManager.removePauseReason(PauseAdEnum.AppInBackground)
        }
    }

    /**
     * Resumes a paused advertisement.
     */
    internal fun resumePausedAd() {
        pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
    }

    /**
     * Adds a host observer to the callback manager's subscribers.
     */
    fun setCallbacks(observer: IEvtavioCallback) {
        callbackManager.subscribePublicCallback(observer)
    }

    internal fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(value: Boolean) {
        granularControlManager.setDoNotSendAnyDeviceIdsForNonConsentedUsers(value)
    }

    /**
     * When true, ad requests are treated as test ads.
     */
    internal fun setForceTestAds(value: Boolean) {
        isTestAds = value
    }

    /**
     * Turning contextual-only on also turns geolocation off. Turning it off leaves geolocation
     * unchanged.
     */
    internal fun setOnlySendContextualSignals(value: Boolean) {
        granularControlManager.setOnlySendContextualSignals(value)

        if (value) {
            locationManager.setSendGeoLocation(false)
        }
    }

    internal fun setSendAdvertisingId(value: Boolean) {
        granularControlManager.setSendAdvertisingId(value)
    }

    internal fun setSendAndroidIdAsAFallback(value: Boolean) {
        granularControlManager.setSendAndroidIdAsAFallback(value)
    }

    internal fun setSendConsentStrings(value: Boolean) {
        regulatoryService.sendConsentStrings = value
    }

    /**
     * Mirrors setOnlySendContextualSignals: enabling geolocation clears contextual-only, while
     * disabling it leaves contextual-only unchanged.
     */
    internal fun setSendGeoLocation(value :Boolean) {
        locationManager.setSendGeoLocation(value)

        if (value) {
            granularControlManager.setOnlySendContextualSignals(false)
        }
    }

    /**
     * Skips the current advertisement unless it is not yet eligible for skipping.
     */
    internal fun skipAd() {
        // The request is denied only when a current ad exists and its skip button is not shown.
        // With no current ad, the request still reaches adManager.skipAd().
        val ad = playbackManager.audioAd
        if (ad != null && !ad.showSkipBtn) { // Ad not yet eligible for skipping
            amDebug.log("Skip request denied: Ad not yet eligible for skipping.")
            return
        }
        adManager.skipAd()
    }

    /**
     * Stops any ongoing advertisement playback.
     */
    internal fun stopAd() {
        // Stopping is handled entirely by adManager.
        adManager.stopAd()
    }
}
