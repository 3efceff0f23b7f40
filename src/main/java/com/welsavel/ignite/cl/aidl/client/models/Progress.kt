package com.welsavel.ignite.cl.aidl.client.models

/**
 * Base of the progress reports of a running task.
 */
open class Progress
