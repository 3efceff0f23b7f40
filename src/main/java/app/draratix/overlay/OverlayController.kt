/*
 * Carries out browser requests as Android actions against a nullable context: launching the
 * DraraTix browser activity or a custom tab, share sheets, calendar events, toasts and gallery
 * saves. Each action returns quietly when the context is null, and most successful ones notify
 * listener.onActionCompleted. The overlayPresented flag is set after a browser launch and cleared
 * by onBrowserDismissed. When singleOverlay is true, the flag blocks a second launch.
 * showDraraTixBrowser takes a presenter from the shared registry or builds one, then links it back
 * to this controller through BrowserSettings.
 */
package app.draratix.overlay

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import app.core.AdViewUtils
import app.core.saveImageToGallery
import app.draratix.AppScopes
import app.presentation.ViewModelFactory
import app.presentation.ViewModelRegistry
import calendar.CalendarEventController
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog
import com.safedk.android.utils.Logger
import download.FileDownloadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OverlayController(
    private var context: Context? = null,
    private val calendarEventController: CalendarEventController = CalendarEventController(),
    private val singleOverlay: Boolean = false,
) : BrowserCallbacks {
    /**
     * Read only when singleOverlay is true; only onBrowserDismissed sets it back to false.
     */
    var overlayPresented = false
    /**
     * Optional; while null, completion, close and presented events are simply dropped.
     */
    var listener: OverlayEventListener? = null

    companion object {
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchCustomTab(intent: CustomTabsIntent, context: Context, uri: android.net.Uri?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V")
            if (uri == null) return
            intent.launchUrl(context, uri)
        }
    }

    /**
     * Does nothing when there is no context or no storePictureManager; otherwise the save runs on
     * Dispatchers.IO and the suspending caller waits for it.
     */
    override suspend fun savePicture(url: String) {
        val currentContext = this.context ?: return
        val imageSaver = AppScopes.scope.core?.applicationModule?.storePictureManager ?: return
        withContext(Dispatchers.IO) {
            saveImageToGallery(context = currentContext, controller = imageSaver, uri = url)
        }
    }

    override fun createCalendarEvent(data: String) {
        val currentContext = this.context ?: return
        // createEvent reports success as a Boolean, and the listener hears only about a true
        // result.
        val eventCreated = calendarEventController.createEvent(context = currentContext, calendarEventData = data)
        if (eventCreated) {
            listener?.onActionCompleted()
        }
    }

    override fun onBrowserDismissed() {
        overlayPresented = false
    }

    /**
     * Only forwards the close; overlayPresented is left for onBrowserDismissed to reset.
     */
    override fun draraTixBrowserClosed() {
        listener?.onBrowserClosed()
    }

    override fun openOutsideApplication(url: String) {
        val currentContext = this.context ?: return
        // The listener is notified only when startActivityForUrl reports that an activity was
        // started.
        val actUrl = AdViewUtils.startActivityForUrl(context = currentContext, url = url)
        if (actUrl) {
            listener?.onActionCompleted()
        }
    }

    override fun openShareSheet(data: String) {
        val currentContext = this.context ?: return
        val shareIntent =
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, data)
                type = "text/plain"
            }
        // Completion is reported as soon as the chooser starts, not when the user actually shares.
        val chooser = Intent.createChooser(shareIntent, null)
        startActivitySafely(context = currentContext, intent = chooser)
        listener?.onActionCompleted()
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        val currentContext = this.context ?: return
        val viewModelRegistry =
            AppScopes.scope.core?.applicationModule?.presenterFactory
                ?: return

        // This check runs before the cache is touched, so a blocked call leaves any cached
        // presenter in place.
        if (singleOverlay && overlayPresented) {
            DraraTixLog.d("DraraTix Overlay already presented.")
            return
        }

        val registry = viewModelRegistry as ViewModelRegistry
        // A cached presenter is used once and then dropped from the cache
        val presenter =
            (registry.viewModels[viewModelIdentifier] as BrowserPresenter?)
                ?.also { registry.viewModels.remove(viewModelIdentifier) }
                ?: run {
                    with(registry) {
                        val viewModel =
                            ViewModelFactory.createViewModel(
                                jsEngine,
                                viewModelIdentifier,
                            )
                        val fileDownloadListener =
                            FileDownloadListener(viewModel = viewModel, coroutineScope = coroutineScope)
                        val eventHandler = BrowserEventHandler(viewModel)

                        val presenterInstance =
                            BrowserPresenter(
                                view = null,
                                viewModelIdentifier = viewModelIdentifier,
                                jsEngine = jsEngine,
                                coroutineScope = coroutineScope,
                                viewModel = viewModel,
                                lifeCycleHandler = fileDownloadListener,
                                sharedInterface = eventHandler,
                            )

                        // A freshly built presenter is cached under the identifier, so the next
                        // call takes and removes it. For example, call one builds, call two
                        // reuses, and call three builds again.
                        viewModels.put(viewModelIdentifier, presenterInstance)
                        presenterInstance
                    }
                }

        // The identifier is read back from the view model and sent to the activity as the
        // "baseAdId" extra.
        val identifier = presenter.viewModel.viewModelIdentifier
        presenter.context = currentContext
        // Links the presenter back to this controller; the success branch below reaches the
        // listener and flag through these settings.
        presenter.settings = BrowserSettings(this)
        // Published before the launch, so the event still goes out even when starting the activity
        // fails.
        presenter.viewModel.publishEvent("showOverlay", null)
        val intent = Intent(currentContext, DraraTixBrowserActivity::class.java)
        intent.putExtra("baseAdId", identifier)
        // Starting an activity from a context that is not an Activity requires a new task, so the
        // flag is always added.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // A failed start is only logged: the presenter has already left the cache,
        // overlayPresented stays false and onOverlayPresented is not called.
        try {
            startActivitySafely(context = currentContext, intent = intent)
            presenter.settings?.let {
                it.controller.listener?.onOverlayPresented()
                it.controller.overlayPresented = true
            }
        } catch (exception: Exception) {
            DraraTixLog.d("Could not launch activity")
        }
    }

    override fun storePicture(url: String) {
    }

    override fun showToast(messageId: Int) {
        val currentContext = this.context ?: return
        // messageId is a string resource id resolved against the current context.
        Toast.makeText(currentContext, currentContext.getString(messageId), Toast.LENGTH_SHORT).show()
    }

    override fun showPlatformBrowser(url: String) {
        val currentContext = this.context ?: return

        if (singleOverlay && overlayPresented) {
            DraraTixLog.d("DraraTix Overlay already presented.")
            return
        }

        val intent = CustomTabsIntent.Builder().build()
        try {
            // Only an Application context needs the new-task flag; an Activity context launches
            // the tab in its own task.
            if (currentContext is Application) {
                intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The listener is notified and the flag set only after launchUrl returns without
            // throwing.
            launchCustomTab(intent, currentContext, Uri.parse(url))
            listener?.onActionCompleted()
            overlayPresented = true
        } catch (exception: ActivityNotFoundException) {
            DraraTixLog.d("Could not find custom tab activity: ${exception.localizedMessage}")
        } catch (exception: Exception) {
            DraraTixLog.d("Could not launch custom tab: ${exception.localizedMessage}")
        }
    }
}
