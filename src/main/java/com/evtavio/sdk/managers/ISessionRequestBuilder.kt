/*
 * Declares a suspending builder that turns an Android context into a session request, or null.
 */
package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.data.requests.EvtavioSessionRequest

internal interface ISessionRequestBuilder {
    suspend fun createSessionRequest(context: Context): EvtavioSessionRequest?
}
