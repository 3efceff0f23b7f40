package com.welsavel.ignite.cl.aidl.client.common

/**
 * Encapsulates configurable properties for downloading & installing apps
 *
 * @param retryPolicy configurable parameters according to which request will be retried
 */
data class RequestConfig(val retryPolicy: RetryPolicy = RetryPolicy.Builder().build()) {
    /**
     * This is the key under which a RequestConfig is stored in request metadata.
     */
    companion object {
        /** Metadata key for [RequestConfig] */
        const val METADATA_REQUEST_CONFIG_KEY = "requestConfig"
    }
}
