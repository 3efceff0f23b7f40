/*
 * Declares the long-lived collaborators of one core as read-only properties. It also declares
 * three factories that build a screen's or an ad presenter's dependencies from the presentation
 * controller and the UI components.
 */
package app.draratix

import android.content.Context
import app.activity.ViewControllerArgs
import app.activity.ViewControllerDependencies
import app.activity.ViewControllerModuleDelegate
import app.core.ImageCache
import app.core.ImageSaver
import app.jsengine.JsEngine
import app.placement.PlacementListener
import app.presentation.ActivityResultListener
import app.presentation.DefaultPresentationController
import app.presentation.PresenterFactory
import app.presentation.ViewModelController
import bidding.BiddingController
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import consent.ConsentController
import device.ErrorCaptureController
import device.EventController
import device.info.DeviceInfoDefaults
import fullscreen.FullScreenSharedConnector
import initialization.UpdateController
import kotlinx.coroutines.CoroutineScope
import network.ConnectionContext
import sdk.init.InitializationController
import session.OmSessionManager
import storage.PreferencesController
import userinfo.form.AdMetadata
import userinfo.form.UiComponents
import webview.WebViewFactory

/**
 * The services of one SDK core: the JS engine and the native objects the JS core calls, shared
 * by the core's controllers and the screens it starts.
 */
internal interface ApplicationModule {
    val applicationContext: Context
    val distributorId: String
    /**
     * SdkController delegates CoroutineScope to this scope, so coroutines launched on the
     * controller run in this scope and are cancelled with it.
     */
    val scope: CoroutineScope
    val networkController: ConnectionContext
    /**
     * SdkController.isAdAvailable casts this to JsEngineBridge, so implementations must supply
     * that type.
     */
    val jsEngine: JsEngine
    val errorCaptureController: ErrorCaptureController
    val powerSaveModeListener: PowerSaveModeListener
    val initializationController: InitializationController
    val preferenceController: PreferencesController
    val consentController: ConsentController
    /**
     * SdkController.initialize casts this to FileExistsChecker; any other FileChecker fails there
     * with ClassCastException.
     */
    val storageHelper: FileChecker
    val eventController: EventController
    /**
     * SdkController casts this to PlacementController on every placement call, so the
     * implementation must be that class.
     */
    val placementController: PlacementListener
    val parameterController: DeviceInfoDefaults
    val imageCacheManager: ImageCache
    val updateController: UpdateController
    /**
     * The only writable member here, and it is nullable, so callers check it before use.
     */
    var bridge: OmSessionManager?
    val storePictureManager: ImageSaver
    val biddingController: BiddingController
    val presenterFactory: PresenterFactory
    val webViewFactory: WebViewFactory

    fun createActivityView(
        activityResultListener: DefaultPresentationController,
        uiComponents: UiComponents
    ): ViewControllerDependencies

    fun createAdActivity(
        activityResultListener: DefaultPresentationController,
        imageCacheManager: ImageCache,
        uiComponents: UiComponents,
        requiredInformation: List<*>
    ): ViewControllerArgs

    /**
     * Takes a module argument separately from the receiver, so the presenter is built against
     * whichever module is passed in.
     */
    fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: AdMetadata,
        activityResultListener: ActivityResultListener,
        eventPublisher: ViewModelController,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ViewControllerModuleDelegate
}
