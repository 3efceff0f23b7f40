package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository
import retrofit2.Response

/**
 * Network implementation of the ErrorReporter interface.
 *
 * Reports errors to a remote server through the provided network module.
 *
 * @property evtavioSettings App settings including bundle ID and API key
 * @property networkModule Network module for API communication
 * @property sessionRepository Repository containing session information
 * @property timestampProvider Provider for generating timestamps
 */
internal class NetworkErrorReporter(
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val timestampProvider: TimestampProvider
) : ErrorReporter, ISafeCall {
    
    /**
     * Reports an error to the remote server.
     *
     * @param error The error to report
     * @param adId Optional advertisement ID associated with the error
     * @return Resource with a Response containing Unit on success, or an error on failure
     */
    override suspend fun reportError(error: EvtavioError, adId: String?): Resource<Response<Unit>> {
        return safeApiCall {
            // A new API client is built for every report, so a changed error URL or timeout takes
            // effect on the next report.
            val api = networkModule.provideAdsApi(
                RemoteDataSource(sessionRepository.errorURL),
                sessionRepository.requestTimeout
            )
            
            // The timestamp is taken when the report is sent, which can be later than when the
            // error was recorded.
            val timestamp = timestampProvider.isoFormattedTimestamp
            val sessionID = sessionRepository.sessionId
            
            // The ad section is null when adId is null. A missing bundle ID or API key is sent as
            // an empty string.
            api.sendErrorEvent(
                url = sessionRepository.errorURL,
                body = ErrorRequestModel(
                    ad = adId?.let { ErrorRequestModel.ErrorAd(id = it) },
                    app = ErrorRequestModel.ErrorApp(bundleId = evtavioSettings.bundleId ?: ""),
                    device = ErrorRequestModel.ErrorDevice(time = timestamp),
                    error = ErrorRequestModel.Error(code = error.code, message = error.message),
                    errorSession = ErrorRequestModel.ErrorSession(id = sessionID)
                ),
                apiKey = evtavioSettings.apiKey ?: ""
            )
        }
    }
}
