/*
 * Gives one ad its own view of an application module. It stores the ad, its result listener, event
 * publisher, full-screen connector, connection dialog and network monitor, and answers every other
 * member by reading the parent module. Those reads are getters, not copies, so each access returns
 * the parent's current value and changes in the parent show up at once. The bridge property also
 * writes back to the parent, making it state shared by the parent and all its wrappers, and the
 * factory methods forward to the parent unchanged.
 */
package app.draratix

import android.content.Context
import app.activity.ViewControllerArgs
import app.activity.ViewControllerDependencies
import app.activity.ViewControllerModuleDelegate
import userinfo.form.AdMetadata
import userinfo.form.UiComponents
import bidding.BiddingController
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import consent.ConsentController
import device.info.DeviceInfoDefaults
import device.ErrorCaptureController
import device.EventController
import fullscreen.FullScreenConnector
import fullscreen.FullScreenSharedConnector
import sdk.init.InitializationController
import initialization.UpdateController
import app.jsengine.JsEngine
import kotlinx.coroutines.CoroutineScope
import network.ConnectionContext
import network.NetworkMonitor
import app.placement.PlacementListener
import app.presentation.ActivityResultListener
import app.presentation.DefaultPresentationController
import app.presentation.EventPublisher
import app.presentation.PresenterFactory
import app.presentation.ViewModelController
import session.OmSessionManager
import storage.PreferencesController
import tracking.VideoTrackingDelegate
import app.core.ImageCache
import app.core.ImageSaver
import utility.InternetConnectionDialog
import webview.WebViewFactory

/**
 * Implements ApplicationModule, so a wrapper can go anywhere a module is expected, including back
 * into createAdPresenter as the parent of another wrapper.
 */
internal class ApplicationModuleWrapper(
    private val parentModule: ApplicationModule,
    ad: AdMetadata,
    activityResultListener: ActivityResultListener,
    override val internetConnectionDialog: InternetConnectionDialog,
    override val networkConnectionMonitor: NetworkMonitor,
    videoTrackingDelegate: VideoTrackingDelegate,
    eventPublisher: ViewModelController,
    fullScreenSharedConnector: FullScreenSharedConnector
) : ControllerBase, ApplicationModule {

    /**
     * Delegating getters like this one keep no field; the parent is asked on every read.
     */
    override val storePictureManager: ImageSaver
        get() = parentModule.storePictureManager

    override val webViewFactory: WebViewFactory
        get() = parentModule.webViewFactory

    override fun createActivityView(
        activityResultListener: DefaultPresentationController,
        uiComponents: UiComponents
    ): ViewControllerDependencies {
        return parentModule.createActivityView(activityResultListener, uiComponents)
    }

    override val networkController: ConnectionContext
        get() = parentModule.networkController
    override val storageHelper: FileChecker
        get() = parentModule.storageHelper
    override val errorCaptureController: ErrorCaptureController
        get() = parentModule.errorCaptureController
    override val eventController: EventController
        get() = parentModule.eventController
    override val distributorId: String
        get() = parentModule.distributorId
    override val consentController: ConsentController
        get() = parentModule.consentController
    override val powerSaveModeListener: PowerSaveModeListener
        get() = parentModule.powerSaveModeListener
    override val presenterFactory: PresenterFactory
        get() = parentModule.presenterFactory
    /**
     * Stored once from the constructor and never taken from the parent, so each wrapper keeps the
     * ad it was made for even when the parent serves many ads.
     */
    override val ad: AdMetadata = ad
    override val initializationController: InitializationController
        get() = parentModule.initializationController
    override val parameterController: DeviceInfoDefaults
        get() = parentModule.parameterController
    override val scope: CoroutineScope
        get() = parentModule.scope
    /**
     * Reads and writes both go to the parent, so assigning here replaces the session manager for
     * the parent and for every other wrapper on that parent; there is no per-ad copy.
     */
    override var bridge: OmSessionManager?
        get() = parentModule.bridge
        set(value) {
            parentModule.bridge = value
        }
    override val applicationContext: Context
        get() = parentModule.applicationContext
    override val jsEngine: JsEngine
        get() = parentModule.jsEngine
    override val preferenceController: PreferencesController
        get() = parentModule.preferenceController
    /**
     * Fixed at construction; eventPublisher and fullScreenSharedConnector are exposed as the wider
     * EventPublisher and FullScreenConnector types the interface asks for.
     */
    override val activityResultListener: ActivityResultListener = activityResultListener
    override val eventPublisher: EventPublisher = eventPublisher
    override val fullScreenSharedConnector: FullScreenConnector = fullScreenSharedConnector
    override val placementController: PlacementListener
        get() = parentModule.placementController
    override val biddingController: BiddingController
        get() = parentModule.biddingController
    override val updateController: UpdateController
        get() = parentModule.updateController

    /**
     * Forwarded unchanged, so the resulting arguments carry the parent's scope.
     */
    override fun createAdActivity(
        activityResultListener: DefaultPresentationController,
        imageCacheManager: ImageCache,
        uiComponents: UiComponents,
        requiredInformation: List<*>
    ): ViewControllerArgs {
        return parentModule.createAdActivity(
            activityResultListener,
            imageCacheManager,
            uiComponents,
            requiredInformation
        )
    }

    /**
     * Forwards to the parent, which wraps the given applicationModule. If a caller passes this
     * wrapper, the new wrapper's reads chain through it: reading jsEngine goes to this wrapper,
     * then to its parent.
     */
    override fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: AdMetadata,
        activityResultListener: ActivityResultListener,
        eventPublisher: ViewModelController,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ViewControllerModuleDelegate {
        return parentModule.createAdPresenter(
            applicationModule,
            ad,
            activityResultListener,
            eventPublisher,
            fullScreenSharedConnector
        )
    }
    /**
     * Delegated like the other shared members; createAdActivity still takes its image cache as a
     * parameter, so callers choose whether to pass this one.
     */
    override val imageCacheManager: ImageCache
        get() = parentModule.imageCacheManager
}
