package com.welsavel.ignite.cl.aidl.client.models

/**
 * Payload of an application-details reply.
 */
data class ApplicationSummaryData(val applicationSummary: Application?)
