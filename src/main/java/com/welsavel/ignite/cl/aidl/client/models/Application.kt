package com.welsavel.ignite.cl.aidl.client.models

/**
 * An app known to the service: its service-side id, the URI of its first file, and its package
 * name. Any of them may be missing.
 */
data class Application(
    val applicationId: String?,
    val initialFileUri: String?,
    val packageName: String?,
)
