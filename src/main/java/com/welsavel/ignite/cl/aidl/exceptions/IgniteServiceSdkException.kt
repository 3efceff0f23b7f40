package com.welsavel.ignite.cl.aidl.exceptions

/**
 * Thrown by the SDK entry points when they are used in the wrong state, e.g. before init().
 */
class IgniteServiceSdkException(message: String) : Exception(message)
