/*
 * Creates API clients through a RemoteDataSource. Each call fetches the web user agent from
 * WebUserAgentProvider and passes it, with the timeout, to the data source's builder.
 */
package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IEvtavioApi
import com.evtavio.sdk.services.WebUserAgentProvider

/**
 * Builds the clients for the SDK's endpoints. Every request carries the device's web user agent.
 */
internal class NetworkModule(
    private val context: Context,
    private val amDebug: IAMDebug
) {
    /**
     * Base URL of the session endpoint; IEvtavioApi.getSession appends "v1/sessions". The host is
     * a placeholder like the other default hosts in SharedPreferencesUtility.
     */
    val sessionBaseUrl: String = "https://session.sdk.example/"

    /**
     * A new client for the base URL of the given data source, with the timeout in seconds.
     */
    fun provideAdsApi(remoteDataSource: RemoteDataSource, timeout: Long): IEvtavioApi {
        // The user agent is fetched again for every client built; it is not cached here.
        val userAgent = WebUserAgentProvider.getWebUserAgent(context, amDebug)
        return remoteDataSource.buildApi(IEvtavioApi::class.java, timeout, userAgent)
    }
}
