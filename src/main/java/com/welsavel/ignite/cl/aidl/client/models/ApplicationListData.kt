package com.welsavel.ignite.cl.aidl.client.models

/**
 * Payload of a get-applications reply.
 */
data class ApplicationListData(val applications: List<Application>?)
