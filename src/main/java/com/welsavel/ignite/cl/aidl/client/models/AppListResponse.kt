package com.welsavel.ignite.cl.aidl.client.models

/**
 * Result of a get-applications request.
 */
class AppListResponse(val applications: List<Application>?) : Response()
