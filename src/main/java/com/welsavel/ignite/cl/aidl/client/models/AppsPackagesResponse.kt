package com.welsavel.ignite.cl.aidl.client.models

/**
 * Result of an inventory request: the package names the service offers.
 */
class AppsPackagesResponse(
    val packages: List<String>,
    val taskId: String,
    partnerMetaData: String?,
) : Response(partnerMetaData)
