package com.welsavel.ignite.cl.aidl.client.models

/**
 * The session the service grants an authenticated client.
 */
data class Session(val sessionId: String)
