/*
 * Implements the application module by forwarding every property and function to a wrapped module
 * wrapper, and adds no logic of its own. Reads go straight through, and so does the one writable
 * property, bridge. State therefore lives only in the wrapped object, and a change made through
 * either reference is seen through the other. The factory functions return whatever the wrapped
 * module builds.
 */
package app.activity

import bidding.BiddingController
import consent.ConsentController
import app.core.ImageCache
import app.core.ImageSaver
import utility.InternetConnectionDialog
import app.draratix.ApplicationModule
import app.draratix.ApplicationModuleWrapper
import app.draratix.ControllerBase
import app.draratix.FileChecker
import app.presentation.ActivityResultListener
import app.presentation.DefaultPresentationController
import app.presentation.PresenterFactory
import app.presentation.EventPublisher
import app.presentation.ViewModelController
import fullscreen.FullScreenSharedConnector
import app.placement.PlacementListener
import app.jsengine.JsEngine
import session.OmSessionManager
import device.info.DeviceInfoDefaults
import device.EventController
import device.ErrorCaptureController
import network.ConnectionContext
import network.NetworkMonitor
import sdk.init.InitializationController
import initialization.UpdateController
import storage.PreferencesController
import userinfo.form.AdMetadata
import userinfo.form.UiComponents
import webview.WebViewFactory
import android.content.Context
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import kotlinx.coroutines.CoroutineScope

/** Routes all property access and method calls to the wrapped module. */
internal class ViewControllerModuleDelegate(
    viewControllerModule: ApplicationModuleWrapper
) : ControllerBase, ApplicationModule {

    /**
     * This is the only field. Every member reads it on each access, so no value is cached here and
     * results may change between calls.
     */
    private val delegate = viewControllerModule

    override val storePictureManager: ImageSaver
        get() = delegate.storePictureManager

    override val webViewFactory: WebViewFactory
        get() = delegate.webViewFactory

    /**
     * Passes the concrete presentation controller and the UI components straight through; the
     * returned dependencies come from the wrapped module.
     */
    override fun createActivityView(
        activityResultListener: DefaultPresentationController,
        uiComponents: UiComponents
    ): ViewControllerDependencies =
        delegate.createActivityView(activityResultListener, uiComponents)

    override val networkConnectionMonitor: NetworkMonitor
        get() = delegate.networkConnectionMonitor

    override val networkController: ConnectionContext
        get() = delegate.networkController

    override val storageHelper: FileChecker
        get() = delegate.storageHelper

    override val errorCaptureController: ErrorCaptureController
        get() = delegate.errorCaptureController

    override val eventController: EventController
        get() = delegate.eventController

    override val distributorId: String
        get() = delegate.distributorId

    override val consentController: ConsentController
        get() = delegate.consentController

    override val powerSaveModeListener: PowerSaveModeListener
        get() = delegate.powerSaveModeListener

    override val presenterFactory: PresenterFactory
        get() = delegate.presenterFactory

    override val ad: AdMetadata
        get() = delegate.ad

    override val initializationController: InitializationController
        get() = delegate.initializationController

    override val parameterController: DeviceInfoDefaults
        get() = delegate.parameterController

    /**
     * Each read returns the wrapped module's scope at that moment; no separate scope is created
     * here.
     */
    override val scope: CoroutineScope
        get() = delegate.scope

    /**
     * Both the getter and the setter forward, so assigning a session manager here stores it on the
     * wrapped module, and assigning null clears it there.
     */
    override var bridge: OmSessionManager?
        get() = delegate.bridge
        set(value) { delegate.bridge = value }

    override val applicationContext: Context
        get() = delegate.applicationContext

    override val jsEngine: JsEngine
        get() = delegate.jsEngine

    /**
     * Forwarded as the listener interface, unlike the factory functions, which take the concrete
     * presentation controller.
     */
    override val activityResultListener: ActivityResultListener
        get() = delegate.activityResultListener

    override val eventPublisher: EventPublisher
        get() = delegate.eventPublisher

    override val preferenceController: PreferencesController
        get() = delegate.preferenceController

    override val internetConnectionDialog: InternetConnectionDialog
        get() = delegate.internetConnectionDialog

    override val fullScreenSharedConnector: FullScreenSharedConnector
        get() = delegate.fullScreenSharedConnector

    override val placementController: PlacementListener
        get() = delegate.placementController

    override val biddingController: BiddingController
        get() = delegate.biddingController

    override val updateController: UpdateController
        get() = delegate.updateController

    /**
     * Forwards the four arguments in the same order; the wrapped module decides which scope the
     * returned arguments object carries.
     */
    override fun createAdActivity(
        activityResultListener: DefaultPresentationController,
        imageCacheManager: ImageCache,
        uiComponents: UiComponents,
        requiredInformation: List<*>
    ): ViewControllerArgs =
        delegate.createAdActivity(activityResultListener, imageCacheManager, uiComponents, requiredInformation)

    /**
     * Returns a delegate of this same type built by the wrapped module. The module passed in may
     * be this delegate itself, since it implements the same interface.
     */
    override fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: AdMetadata,
        activityResultListener: ActivityResultListener,
        eventPublisher: ViewModelController,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ViewControllerModuleDelegate =
        delegate.createAdPresenter(applicationModule, ad, activityResultListener, eventPublisher, fullScreenSharedConnector)

    /**
     * Forwarded like the rest, even though the image cache is also an explicit argument of
     * createAdActivity.
     */
    override val imageCacheManager: ImageCache
        get() = delegate.imageCacheManager
}
