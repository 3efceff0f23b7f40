/*
 * Turns each incoming Command into the RemoteCallback that will receive its result, passing along
 * the command's listener, callback and flag. The factory holds no state, so every call builds a
 * new handler.
 */
package app.dispatch

import aidl.RemoteCallback
import logging.IgniteLogger

internal class FeatureHandlerFactory {

    /**
     * Not every handler gets every field. AuthCommand passes only its callback, ListenerCommand
     * passes a null callback and supplies its callback as the failure listener, and FlagCommand
     * passes no callback at all.
     */
    fun create(feature: Command, logger: IgniteLogger?): RemoteCallback {
        // This when is used as a value and has no else branch, so it must cover every Command
        // subtype. A new subtype will not compile until it gets a branch here.
        return when(feature) {
            is Command.AuthCommand -> SessionErrorHandler(feature.callback)
            is Command.ListenerCommand -> JsonResponseHandler(callback = null, failureListener = feature.callback, statusListener = feature.listener)
            is Command.AppListCommand -> AppListCommand(logger, feature.listener, feature.callback,
                    feature.flag)
            is Command.TaskInfoCommand -> GetTaskInfoCommand(logger, feature.listener, feature.callback,
                    feature.flag)
            is Command.AppsPackagesCommand -> AppPackagesCommand(logger, feature.listener, feature.callback,
                    feature.flag)
            is Command.AppDetailsCommand -> AppDetailsResponseHandler(logger, feature.listener, feature.callback,
                    feature.flag)
            is Command.InstallationCommand -> InstallationCallback(logger, feature.listener, feature.callback,
                    feature.flag)
            is Command.FlagCommand -> CancelResponseHandler(logger, feature.listener, feature.flag)
            is Command.PerformActionCommand -> InstallResponseHandler(logger, feature.listener, feature.callback,
                    feature.flag)
        }
    }

}
