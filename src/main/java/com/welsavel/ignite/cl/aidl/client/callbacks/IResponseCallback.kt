/*
 * Declares the stages that one request reports through. IgniteRequests passes the caller's
 * callback to each attempt's Command and, wrapped in CallbackResponseListener, to the load step,
 * so the result may come from either attempt.
 */
package com.welsavel.ignite.cl.aidl.client.callbacks

import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error

/**
 * Receives the course of one request to the Ignite service, on the main thread: the task is
 * scheduled, starts, reports progress, and ends in either [onSuccess] or [onError].
 *
 * The type parameters only come in, so a callback written for a wider type (e.g. [Response]) may
 * be passed where a narrower one (e.g. an installation response) is expected.
 */
interface IResponseCallback<in R : Response, in E : Error, in P : Progress> {

    fun onScheduled(taskInfo: TaskInfo)

    fun onStart(taskInfo: TaskInfo)

    fun onProgress(progress: P)

    fun onSuccess(response: R)

    /**
     * Also receives errors the client raises itself, such as code 25 when no service is connected.
     */
    fun onError(error: E)
}
