package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.data.responses.PlayBackEventResponse
import com.evtavio.sdk.data.responses.SessionResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Interface defining the API endpoints for the Evtavio SDK.
 *
 * This Retrofit interface specifies various HTTP methods, such as POST, for making network
 * requests to retrieve ads, send error events, and obtain session information. Each method
 * includes necessary parameters and annotations to handle request headers and body content.
 *
 * Functions included:
 * - `getAd`: Retrieves an audio ad based on the provided request model.
 * - `sendErrorEvent`: Sends an error event to the specified URL with the given body.
 * - `getSession`: Retrieves session information based on the provided request model.
 * - `sendPlaybackIntervalEvents`: Sends playback interval events.
 */
internal interface IEvtavioApi {

    /**
     * Retrieves an audio ad based on the provided request model.
     *
     * This suspending function makes a POST request to fetch an ad and returns a response
     * containing the audio ad details.
     *
     * @param url The endpoint URL for the ad request.
     * @param adRequest The request model containing the necessary data for fetching the ad.
     * @param apiKey The API key header for authentication.
     * @param headers Additional headers to include in the request.
     * @return A `Response` containing the evtavio ad details or an error.
     */
    @POST("")
    suspend fun getAd(
        @Url url: String,
        @Body adRequest: EvtavioAdRequest,
        @Header("x-api-key") apiKey: String,
        @HeaderMap headers: Map<String, String>
    ): Response<EvtavioAds>

    /**
     * Sends an error event to the specified URL.
     *
     * This suspending function makes a POST request to report an error and returns a response.
     *
     * @param url The endpoint URL for sending the error event.
     * @param body The body of the error event to be sent.
     * @param apiKey The API key header for authentication.
     * @return A `Response` with no content indicating the success of the operation.
     */
    @POST("")
    suspend fun sendErrorEvent(
        @Url url: String,
        @Body body: ErrorRequestModel,
        @Header("x-api-key") apiKey: String
    ): Response<Unit>

    /**
     * Retrieves session information based on the provided request model.
     *
     * This suspending function makes a POST request to obtain session details.
     *
     * @param adRequest The request model containing the data for the session request.
     * @param apiKey The API key header for authentication.
     * @return A `Response` containing the session response with the requested session details.
     */
    @POST("v1/sessions")
    suspend fun getSession(
        @Body adRequest: EvtavioSessionRequest,
        @Header("x-api-key") apiKey: String,
    ): Response<SessionResponse>

    /**
     * Sends playback interval events.
     *
     * Sends an event to report that a user has listened to a podcast for
     * a certain set time.
     *
     * @param url The URL of the playback endpoint.
     */
    @GET(value = "")
    suspend fun sendPlaybackIntervalEvents(
        @Url url: String
    ): Response<PlayBackEventResponse>
}
