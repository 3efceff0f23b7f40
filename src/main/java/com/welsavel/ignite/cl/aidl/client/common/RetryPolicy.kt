package com.welsavel.ignite.cl.aidl.client.common

/**
 * Encapsulates policy of how to retry asynchronous operations
 */
class RetryPolicy private constructor() {
    /** Amount of retries of download operation */
    var downloadRetries: Int = 0
        /**
         * Values change only through Builder.
         */
        private set

    /** Amount of retries of install operation */
    var installRetries: Int = 0
        private set

    /** Interval in seconds between download retries */
    var downloadRepeatIntervalInSeconds: Int = 0
        private set

    /**
     * Enables/disables retries on connection failure
     *
     * Default value is true
     */
    var retryConnectionFailures: Boolean = true
        private set

    /**
     * Enables/disables retries on 500s http/s error code
     *
     * Default value is true
     */
    var retry500s: Boolean = true
        private set

    /**
     * Every Builder call mutates one shared instance, and build returns that same object, so calls
     * made after build also change the built policy.
     */
    data class Builder(private val retryPolicy: RetryPolicy = RetryPolicy()) {
        /** Defines amount of retries of download operation */
        fun downloadRetries(amount: Int): Builder {
            // Amounts are stored as given without a range check, so zero or negative values are
            // kept.
            retryPolicy.downloadRetries = amount
            return this
        }

        /** Defines amount of retries of install operation */
        fun installRetries(amount: Int): Builder {
            retryPolicy.installRetries = amount
            return this
        }

        /** Defines interval in seconds between download retries */
        fun downloadRepeatIntervalInSeconds(amount: Int): Builder {
            // For example, 30 means a 30 second wait between download attempts.
            retryPolicy.downloadRepeatIntervalInSeconds = amount
            return this
        }

        /** Enables/disables retries on connection failure */
        fun retryConnectionFailures(should: Boolean): Builder {
            retryPolicy.retryConnectionFailures = should
            return this
        }

        /** Enables/disables retries on 500 error code */
        fun retry500s(should: Boolean): Builder {
            retryPolicy.retry500s = should
            return this
        }

        fun build() = retryPolicy
    }
}
