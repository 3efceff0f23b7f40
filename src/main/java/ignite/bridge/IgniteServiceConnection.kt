/*
 * Owns one binding to the service and the session built on it. connect starts bindService. When
 * the platform delivers a binder, onServiceConnected wraps it in SafeIgniteService, creates an
 * AuthSession with the client secret and authenticates. The session listener's first session
 * reports that the client is connected. A failed bind, an authentication error before that, a lost
 * service, or a dead or null binding reports that it is disconnected instead. Each request method
 * builds a new request object from the current service, logger and session. isConnectReported
 * ensures that each connect, and each new binder, produces one outcome.
 */
package ignite.bridge

import aidl.RemoteService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.dispatch.Command
import app.dispatch.FeatureHandlerFactory
import app.ignite.request.ApiRequestHandler
import app.ignite.request.GetApplicationsHandler
import app.session.SessionClient
import auth.AuthSession
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import ignite.bridge.IgniteServiceClient.IgniteHelpers
import ignite.task.IgniteTaskInfoService
import ignite.task.TaskInfoCommand
import installer.InstallRequest
import installer.RequestParams
import logging.IgniteLogger

/**
 * The bound connection to the Ignite service, a separate app on the device. [connect] binds to it
 * with bindService; once bound, the client authenticates with its secret, and only then is it
 * connected. When the service is not installed, refuses the binding or gives no binder, the
 * callback is told onDisconnected.
 *
 * Requests go through [SafeIgniteService], which answers error 25 when the service is gone.
 */
class IgniteServiceConnection(
    context: Context,
    private val clientSecret: String,
) : IgniteServiceClient {

    /**
     * The application context outlives activities, so the binding holds no activity. The plain
     * context is used if there is no application context.
     */
    private val appContext: Context = context.applicationContext ?: context

    /**
     * The binder, service and session are volatile because request methods may read them from any
     * thread.
     */
    @Volatile
    private var binder: IBinder? = null

    @Volatile
    private var service: RemoteService? = null

    @Volatile
    private var authSession: AuthSession? = null

    private var logger: IgniteLogger = IgniteLogger(null)

    /**
     * True from just before bindService until unbind, so a second connect while binding does not
     * bind twice.
     */
    private var isBound = false

    // The callback of the last connect(): told once when the connection comes up or fails, and
    // again if an established connection is lost.
    @Volatile
    private var connectionCallback: IConnectionCallback? = null

    /**
     * False until the current connect has been given its outcome. Both connect and each new binder
     * reset it.
     */
    @Volatile
    private var isConnectReported = false

    /**
     * Runs at construction, so the host package name is set before any request is made.
     */
    init {
        App.hostPackageName = appContext.packageName
    }

    /**
     * Needs both a live binder and an authorized session, so a bound service whose authentication
     * failed does not count as connected.
     */
    override fun isConnected(): Boolean =
        binder?.isBinderAlive == true && authSession?.isAuthorized() == true

    override fun connect(callback: IConnectionCallback) {
        if (isConnected()) {
            // An existing connection is only reported again; the stored callback is left
            // unchanged.
            IgniteHelpers.runOnUiThread { callback.onConnected() }
            return
        }
        connectionCallback = callback
        isConnectReported = false
        if (isBound) {
            // A binding under way reports to the new callback; a bound service whose
            // authentication failed is asked again.
            authSession?.let { authenticate(it) }
            return
        }
        val intent = Intent(ACTION_BIND_SERVICE).setPackage(SERVICE_PACKAGE)
        // Set before bindService, so the unbind on failure below actually releases the binding.
        isBound = true
        val isBinding = try {
            // BIND_AUTO_CREATE starts the service if it is not running. A SecurityException is
            // treated like a false return.
            appContext.bindService(intent, this, Context.BIND_AUTO_CREATE)
        } catch (exception: SecurityException) {
            logger.logException(exception)
            false
        }
        if (!isBinding) {
            // The connection must still be released when bindService returns false.
            unbind()
            // Reported only after unbind has reset isBound, so a later connect starts a fresh
            // bind.
            reportDisconnected("Ignite Service is not available")
        }
    }

    override fun disconnect(callback: IConnectionCallback?) {
        // Unbinds first, so any onServiceDisconnected that still arrives finds isBound false and
        // reports nothing. Clearing the stored callback keeps later reports from reaching the old
        // caller.
        unbind()
        clear()
        connectionCallback = null
        // Tells the callback passed here, not the stored one, with a null reason.
        IgniteHelpers.runOnUiThread { callback?.onDisconnected(null) }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // asInterface gives null for a null binder, so both checks send a missing binder down the
        // null-binding path.
        val remote = RemoteService.Stub.asInterface(binder)
        if (binder == null || remote == null) {
            onNullBinding(name)
            return
        }
        this.binder = binder
        // Resetting the flag for each new binder means that a rebind after onServiceDisconnected
        // reports onConnected to the stored callback again.
        isConnectReported = false
        logger = IgniteLogger(remote)
        val safeService = SafeIgniteService(remote)
        service = safeService
        // Each binding gets a new session around the new service, reporting to the shared
        // listener.
        val session = AuthSession(safeService, clientSecret, sessionListener)
        authSession = session
        authenticate(session)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only a bound connection can lose its service; after unbind nothing is reported.
        if (!isBound) return
        // The binding stays registered, so the platform may deliver onServiceConnected again once
        // the service restarts.
        clear()
        reportDisconnected("Ignite Service disconnected")
    }

    override fun onBindingDied(name: ComponentName?) {
        // A dead binding never reconnects, so it is released before the report, and a later
        // connect binds afresh.
        unbind()
        clear()
        reportDisconnected("Ignite Service binding died")
    }

    override fun onNullBinding(name: ComponentName?) {
        unbind()
        clear()
        reportDisconnected("Ignite Service returned no binder")
    }

    /**
     * Returns null while no service is bound.
     */
    override fun version(): String? = service?.version()

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        params: Bundle,
        extras: Bundle,
    ) {
        // Each request reads the service, logger and session as they are at the call; none of them
        // is kept.
        GetApplicationsHandler(service, logger, authSession)
            .handleRequest(ApiRequestHandler.Params(callback, params, extras))
    }

    override fun getApplicationDetails(
        packageName: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        params: Bundle,
        extras: Bundle,
    ) {
        // Details, inventory, action and cancel all go through a new IgniteRequests for each call.
        IgniteRequests(service, logger, authSession).getApplicationDetails(packageName, callback, params, extras)
    }

    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        params: Bundle,
        extras: Bundle,
    ) {
        IgniteRequests(service, logger, authSession).getInventory(callback, params, extras)
    }

    override fun installApplications(
        applications: List<String?>,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        params: Bundle,
        extras: Bundle,
    ) {
        // Only installation receives the application context, passed inside its request
        // parameters.
        InstallRequest(service, logger, authSession)
            .execute(RequestParams(applications, callback, params, extras, context = appContext))
    }

    override fun performAction(
        packageName: String,
        action: String,
        params: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    ) {
        IgniteRequests(service, logger, authSession).performAction(packageName, action, params, callback)
    }

    override fun getTaskInfo(
        taskId: String?,
        params: Bundle,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
    ) {
        IgniteTaskInfoService(service, logger, authSession)
            .execute(TaskInfoCommand.Params(taskId, callback, params))
    }

    override fun cancelTask(taskId: String?, params: Bundle) {
        IgniteRequests(service, logger, authSession).cancelTask(taskId, params)
    }

    // The first session reports the connection; later ones come from re-authentication and are
    // not reported again. An authentication error before that fails the connection.
    private val sessionListener = object : SessionClient.Listener {
        override fun onSession(session: Session) {
            if (!isConnectReported) {
                isConnectReported = true
                // The callback is read now, so a connect that replaces it before the UI thread
                // runs does not redirect this report.
                val callback = connectionCallback
                IgniteHelpers.runOnUiThread { callback?.onConnected() }
            }
        }

        override fun onError(error: Error) {
            // Once an outcome has been reported, an authentication error does not trigger a second
            // report from here.
            if (!isConnectReported) {
                reportDisconnected("Ignite Service authentication failed: ${error.code} ${error.message}")
            }
        }
    }

    private fun reportDisconnected(reason: String) {
        logger.error(reason)
        // Setting the flag also keeps a session that arrives later from reporting connected after
        // this failure.
        isConnectReported = true
        val callback = connectionCallback
        IgniteHelpers.runOnUiThread { callback?.onDisconnected(reason) }
    }

    private fun authenticate(session: AuthSession) {
        // Gives the session an AuthCommand handler, built like the request handlers and wrapped in
        // HostResult.
        session.handle(AuthSession.HostResult(FeatureHandlerFactory().create(Command.AuthCommand(session), logger)))
    }

    private fun unbind() {
        // Guarded by the flag, so repeated calls, such as disconnect after onBindingDied, reach
        // unbindService only once.
        if (!isBound) return
        isBound = false
        try {
            appContext.unbindService(this)
        } catch (exception: IllegalArgumentException) {
            // The service was never registered for this connection.
            logger.logException(exception)
        }
    }

    private fun clear() {
        // Clears only the request state; the binding flag and the stored callback are left to the
        // callers.
        binder = null
        service = null
        authSession = null
    }

    companion object {
        /** Action and package of the Ignite service app's bind intent. */
        const val ACTION_BIND_SERVICE = "com.welsavel.ignite.service.BIND"
        /**
         * The bind intent names its package explicitly, as the platform requires for bindService.
         */
        const val SERVICE_PACKAGE = "com.welsavel.ignite.service"
    }
}
