/*
 * Requests a session from the network in the background and turns the outcome into stored state.
 * requestSession launches on the given coroutine scope, builds the API and the request, wraps the
 * call in safeApiCall and hands the result to handleSessionResponse, which picks the success or
 * failure path. On success the session id and a configuration built from the response are written
 * to sessionRepository, then the registered callbacks run. Every failure path, thrown exceptions
 * included, ends in handleSessionError, which reverts critical configuration values to their
 * defaults.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.SessionResponse
import com.evtavio.sdk.interfaces.managers.ISessionManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.BaseEvtavioError
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal class SessionManager(
    private val amDebug: IAMDebug,
    private val networkModule: NetworkModule,
    private val sessionRequestBuilder: ISessionRequestBuilder,
    private val sessionConfigurationBuilder: ISessionConfigurationBuilder,
    private val apiKey: String?,
    private val sessionRepository: SessionRepository,
    private val errorHandler: ErrorHandler,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ISessionManager, ISafeCall {

    /**
     * Callbacks run in list order after the configuration is updated, inside the request's
     * coroutine, so with the default scope they run on an IO thread.
     */
    var onSessionUpdateSuccess: MutableList<() -> Unit> = mutableListOf()

    private fun handleSessionError(e: BaseEvtavioError) {
        sessionRepository.revertToDefaultConfigurationForCriticalValues()

        val errorMessage = e.message ?: "Unknown error."

        amDebug.log("Session request failed: $errorMessage")

        // Only codes from 400 to 599 go to the error handler: a 503 is recorded, while a 302 is
        // only logged.
        if (e.code in 400..599) {
            errorHandler.recordError(e)
        }
    }

    private fun handleSessionResponse(resource: Resource<Response<SessionResponse>>) {
        when (resource) {
            is Resource.Success -> processSuccessfulResponse(resource.value)
            is Resource.Failed -> processFailedResponse(resource)
            else -> handleSessionError(UnknownError(message = "Session request failed"))
        }
    }

    private fun processFailedResponse(resource: Resource.Failed) {
        handleSessionError(
            UnknownError(
                code = resource.errorType,
                message = "Session request failed: ${resource.message}",
            )
        )
    }

    private fun processSuccessfulResponse(response: Response<SessionResponse>) {
        // A non-2xx status or a body without a session is reported as an error carrying the HTTP
        // status as its code.
        if (!response.isSuccessful || response.body()?.session == null) {
            handleSessionError(
                UnknownError(
                    code = response.code(),
                    message = "Session request failed: ${response.message()}",
                )
            )
        }
        // The session id and configuration are applied only when the body actually carries a
        // session.
        response.body()?.session?.let { session ->
            amDebug.log("Initialisation succeeded.")
            saveSessionID(session.id)

            val sdkConfiguration: SessionConfiguration =
                sessionConfigurationBuilder.createSessionConfiguration(session.configuration)
            sessionRepository.updateConfiguration(sdkConfiguration)

            onSessionUpdateSuccess.forEach { it.invoke() }
        }
    }

    private fun saveSessionID(sessionID: String) {
        sessionRepository.sessionId = sessionID
    }

    override fun requestSession(context: Context) {
        coroutineScope.launch {
            try {
                // The timeout is read from the repository on each request, so a configuration
                // saved by an earlier response applies to the next request.
                val api = networkModule.provideAdsApi(
                    RemoteDataSource(networkModule.sessionBaseUrl),
                    sessionRepository.requestTimeout
                )

                val request = sessionRequestBuilder.createSessionRequest(context)
                    ?: throw IllegalStateException("no session request was built")

                // A null apiKey is sent as a fixed placeholder string instead of stopping the
                // request.
                val resource = safeApiCall { api.getSession(request, apiKey ?: "invalid_api_key") }

                handleSessionResponse(resource)

            } catch (e: Exception) {
                handleSessionError(
                    UnknownError(message = "Session request failed: ${e.message}")
                )
            }
        }
    }
}
