/*
 * Builds and holds the long-lived set of SDK components for one application context and hands out
 * per-screen and per-ad objects built from them. Nearly every component is created from the same
 * jsEngine and the same coroutine scope, so they share one script engine and one lifetime. The
 * constructor's default arguments are the wiring: each default may use parameters declared above
 * it, so the order of the list matters. The three create methods add the shared scope to
 * caller-supplied pieces or wrap a module for a single ad.
 */
package app.draratix

import android.content.Context
import android.os.PowerManager
import app.activity.ViewControllerArgs
import app.activity.ViewControllerDependencies
import app.activity.ViewControllerModuleDelegate
import userinfo.form.AdMetadata
import userinfo.form.UiComponents
import audio.AudioEventPublisher
import audio.AudioEventPublisherImpl
import audio.AudioManager
import audio.AudioManagerShared
import audio.AudioManagerSharedImpl
import bidding.BiddingController
import bidding.BiddingControllerFactory
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import consent.ConsentController
import consent.ConsentControllerImpl
import device.info.DeviceInfoDefaults
import device.info.DeviceInfoProviderImpl
import device.ErrorCaptureController
import device.EventController
import device.EventControllerFactory
import fullscreen.FullScreenSharedConnector
import sdk.init.InitializationController
import initialization.UpdateController
import app.jsengine.JsEngine
import app.jsengine.JsEngineBridgeFactory
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus
import network.ConnectionContext
import network.NativeNetworkController
import network.NativeNetworkInterface
import network.NetworkMonitorFactory
import app.placement.PlacementController
import app.placement.PlacementListener
import powersave.PowerSaveModeListenerFactory
import preload.PreloadController
import preload.PreloadControllerImpl
import app.presentation.ActivityResultListener
import app.presentation.DefaultPresentationController
import app.presentation.PresenterFactory
import app.presentation.ViewModelController
import app.presentation.ViewModelRegistry
import session.OmSessionManager
import storage.LocalStorageBridge
import storage.PreferencesController
import tracking.VideoTrackingDelegateImpl
import app.core.ConnectionInfo
import app.core.ConsoleBridge
import app.core.ConsoleLogger
import utility.DefaultInternetConnectionDialog
import app.core.ImageCache
import app.core.ImageSaver
import app.core.NativeTimerController
import app.core.NativeTimerHandler
import app.core.createSettings
import webview.WebViewFactory

/**
 * Every argument can be replaced, so a caller can substitute single components while the rest keep
 * their defaults. Kotlin evaluates defaults left to right, so errorCaptureController gets the
 * jsEngine chosen just before it. For example, updateController receives the same
 * networkController, storageHelper and errorCaptureController this controller exposes, and moving
 * a parameter above one it uses stops compiling. Parameters without val are not kept as fields;
 * connectionInfo feeds parameterController, audioManagerShared feeds audioManager and
 * preloadController feeds webViewFactory. The default scope adds a CoroutineName to MainScope, so
 * its coroutines run on the main dispatcher.
 */
internal class ApplicationController(
    override val applicationContext: Context,
    override val distributorId: String,
    override val scope: CoroutineScope = MainScope() + CoroutineName("DraraTixController"),

    override val networkController: ConnectionContext = ConnectionContext(applicationContext),
    connectionInfo: ConnectionInfo = createSettings(applicationContext),
    override val jsEngine: JsEngine = JsEngineBridgeFactory.create(),
    override val errorCaptureController: ErrorCaptureController = ErrorCaptureController(jsEngine),
    override val powerSaveModeListener: PowerSaveModeListener =
        PowerSaveModeListenerFactory.create(
            applicationContext = applicationContext,
            powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
            scope = scope
        ),
    override val initializationController: InitializationController =
        InitializationController(
            jsEngine = jsEngine,
            errorCaptureController = errorCaptureController,
            context = applicationContext,
            scope = scope
        ),
    override val preferenceController: PreferencesController =
        PreferencesController(applicationContext, jsEngine, scope),
    override val consentController: ConsentController = ConsentControllerImpl(jsEngine, scope),

    override val storageHelper: FileChecker = FileExistsChecker(applicationContext),
    localStorageController: LocalStorageBridge = LocalStorageBridge(applicationContext, jsEngine),

    override val eventController: EventController =
        EventControllerFactory.create(jsEngine, errorCaptureController, networkController),
    override val placementController: PlacementListener = PlacementController(jsEngine),
    override val parameterController: DeviceInfoDefaults =
        DeviceInfoProviderImpl(applicationContext, jsEngine, powerSaveModeListener, connectionInfo, scope),
    audioManagerShared: AudioManagerShared = AudioManagerSharedImpl(jsEngine),
    audioManager: AudioManager = AudioManager(applicationContext, audioManagerShared, jsEngine),
    override val imageCacheManager: ImageCache = ImageCache(applicationContext, networkController),
    preloadController: PreloadController = PreloadControllerImpl(jsEngine, imageCacheManager, applicationContext, scope),
    override val updateController: UpdateController =
        UpdateController(
            networkController,
            storageHelper,
            errorCaptureController
        ),
    bridge: OmSessionManager? = null,
    override val storePictureManager: ImageSaver = ImageSaver(applicationContext, networkController),
    consoleLog: ConsoleBridge = ConsoleLogger(jsEngine),

    // timer control
    timerController: NativeTimerHandler = NativeTimerController(jsEngine, scope),

    // js network controller
    jsNetworkController: NativeNetworkInterface = NativeNetworkController(networkController, jsEngine, scope),

    override val biddingController: BiddingController = BiddingControllerFactory.create(jsEngine),
    override val presenterFactory: PresenterFactory = ViewModelRegistry(jsEngine, scope),
    override val webViewFactory: WebViewFactory = WebViewFactory(applicationContext, preloadController),
    audioEventPublisher: AudioEventPublisher = AudioEventPublisherImpl(jsEngine, scope)
) : ApplicationModule {
    // The only mutable member, held as a var so that ApplicationModuleWrapper instances whose
    // parent is this controller can write through to it; a value set on any of them is seen here
    // and by the others.
    override var bridge: OmSessionManager? = bridge

    override fun createActivityView(
        activityResultListener: DefaultPresentationController,
        uiComponents: UiComponents
    ): ViewControllerDependencies {
        // Hands the view controller this controller's shared scope rather than a scope of its own.
        return ViewControllerDependencies(activityResultListener, uiComponents, scope)
    }

    override fun createAdActivity(
        activityResultListener: DefaultPresentationController,
        imageCacheManager: ImageCache,
        uiComponents: UiComponents,
        requiredInformation: List<*>
    ): ViewControllerArgs {
        // Like createActivityView, but also forwards the image cache and requiredInformation; the
        // cache is the caller's argument, not necessarily this controller's imageCacheManager.
        return ViewControllerArgs(
            activityResultListener,
            imageCacheManager,
            uiComponents,
            requiredInformation,
            scope
        )
    }

    // Builds an ad's presenter around a fresh ApplicationModuleWrapper whose shared members are
    // read from applicationModule, which need not be this controller. Each call creates a new
    // connection dialog, a network monitor built from that module's applicationContext and a new
    // video tracking delegate, so two ads never share these objects.
    override fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: AdMetadata,
        activityResultListener: ActivityResultListener,
        eventPublisher: ViewModelController,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ViewControllerModuleDelegate {
        return ViewControllerModuleDelegate(
            ApplicationModuleWrapper(
                applicationModule,
                ad,
                activityResultListener,
                DefaultInternetConnectionDialog(),
                NetworkMonitorFactory.create(applicationModule.applicationContext),
                VideoTrackingDelegateImpl(),
                eventPublisher,
                fullScreenSharedConnector
            )
        )
    }
}
