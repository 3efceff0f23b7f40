/*
 * Carries out an app action request. It checks the session and the caller's metadata, adds the SDK
 * version to the metadata, and then, inside execute, runs three chained steps: a
 * PresentationController with its last flag true, a LoadRequest, and a second
 * PresentationController with that flag false.
 */
package action

import android.os.Bundle
import app.request.ApiCommandProcessor
import app.request.LoadRequest
import app.request.PresentationController
import auth.AuthSession
import logging.IgniteLogger
import aidl.RemoteService

internal class PerformActionCommand(
    service: RemoteService? = null,
    logger: IgniteLogger? = null,
    private val actionOptions: AuthSession? = null
) : ActionRequest(service, logger) {

    override fun performAction(params: Params) {
        // This only logs. Execution carries on, so the validation below decides whether the
        // request goes ahead.
        if (service == null && actionOptions == null) {
            logger?.log("[Ignite Svc Cxn API] performAction() IgniteSDK is outdated")
        }

        // A null session counts as unauthorized, so validateMetadata gets false rather than null.
        val validSession = actionOptions?.isAuthorized() ?: false

        // Validate all user provided parameters
        if (!validateMetadata(
                validSession,
                params.metadata,
                params.callback,
                null,
                "performAction():"
            )
        ) return

        // Add SDK version.
        addSdkVersion(params.metadata)

        // Both presentation steps get the same params.metadata Bundle that was passed to
        // addSdkVersion above.
        execute(Unit) {
            logger?.log("[Ignite Svc Cxn API] performAction(${params.callback})")
            // The callback is wrapped only for the LoadRequest step. The two presentation steps
            // get the raw callback.
            val errorListener = CallbackResponseListener(params.callback)

            // Build chain of commands that are unwinded progressively when executed.
            ApiCommandProcessor()
                .add(
                    PresentationController(
                        service,
                        logger,
                        actionOptions,
                        PresentationController.Params(
                            params.packageName,
                            params.actionType,
                            params.callback,
                            params.metadata,
                            true,
                        )
                    )
                )
                .add(
                    LoadRequest(
                        actionOptions,
                        LoadRequest.Params(errorListener)
                    )
                )
                .add(
                    PresentationController(
                        service,
                        logger,
                        actionOptions,
                        PresentationController.Params(
                            params.packageName,
                            params.actionType,
                            params.callback,
                            params.metadata,
                            false
                        )
                    )
                )
                .run()
        }
    }
}
