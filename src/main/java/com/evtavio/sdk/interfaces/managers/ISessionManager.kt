/*
 * Declares the single entry point that starts a session request from a given Context.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context

/**
 * Requests a session from the server and stores its configuration.
 */
internal interface ISessionManager {

    fun requestSession(context: Context)
}
