/*
 * Defines the closed set of commands a dispatcher can receive, each pairing a completion listener
 * with an optional typed result callback and a boolean flag. AuthCommand carries only a session
 * listener, and FlagCommand has no callback at all. Because the class is sealed, a `when` over
 * Command can cover every variant without an else branch, so adding a variant forces each such
 * `when` to be updated.
 */
package app.dispatch

import app.session.SessionClient
import app.request.FlowControl.CommandCompleteListener
import sdk.ignite.client.IgniteBaseClient.ResponseListener

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

sealed class Command {
    /**
     * The only variant without a CommandCompleteListener, so code that signals command completion
     * generically cannot treat it like the others.
     */
    class AuthCommand(val callback: SessionClient.Listener) : Command()

    /**
     * Takes an untyped ResponseListener instead of an IResponseCallback and has no flag.
     */
    class ListenerCommand(
        val listener: CommandCompleteListener, val callback: ResponseListener?
    ) : Command()

    /**
     * The callback may be null, so a result for this command can arrive with no one to deliver it
     * to and must be checked before use.
     */
    class AppListCommand(
        val listener: CommandCompleteListener,
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val flag: Boolean
    ) : Command()

    class TaskInfoCommand(
        val listener: CommandCompleteListener,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val flag: Boolean
    ) : Command()

    class AppsPackagesCommand(
        val listener: CommandCompleteListener,
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val flag: Boolean
    ) : Command()

    class AppDetailsCommand(
        val listener: CommandCompleteListener,
        val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        val flag: Boolean
    ) : Command()

    /**
     * Unlike its siblings, this variant reports failures and progress through InstallationError
     * and InstallationProgress instead of the shared Error and Progress types.
     */
    class InstallationCommand(
        val listener: CommandCompleteListener,
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val flag: Boolean
    ) : Command()

    class PerformActionCommand(
        val listener: CommandCompleteListener,
        val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
        val flag: Boolean
    ) : Command()

    /**
     * Carries only a listener and flag, so completion is signalled without any typed response.
     */
    class FlagCommand(val listener: CommandCompleteListener, val flag: Boolean) : Command()
}
