package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.enums.RequestResult
import com.evtavio.sdk.data.network.Resource

import java.net.SocketTimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

/**
 * Interface for executing API calls safely with error handling.
 *
 * This interface provides a method to execute suspend functions safely,
 * enabling proper exception handling. It leverages coroutines for
 * asynchronous processing and integrates with the `Resource` class to
 * represent various outcomes of the API call.
 */
internal interface ISafeCall {
    /**
     * Executes a suspend function safely, handling exceptions and returning a `Resource` object.
     *
     * This method wraps the provided suspend function in a try-catch block
     * to catch any exceptions that may occur during its execution. Depending
     * on the type of exception caught, it returns a `Resource.Failed` object
     * with appropriate status codes. If the execution is successful, it returns
     * a `Resource.Success` containing the result of the API call.
     *
     * @param T The return type of the API call.
     * @param apiCall The suspend function to be executed, which represents the network call.
     * @return A `Resource` object representing the success or failure of the API call.
     */
    suspend fun <T> safeApiCall(apiCall: suspend () -> T): Resource<T> {
        // Runs the call on Dispatchers.IO so blocking network work stays off the caller's thread.
        // The result comes back to the caller's context.
        return withContext(Dispatchers.IO) {
            try {
                Resource.Success(apiCall.invoke())
            } catch (throwable: Throwable) {
                // The specific exception types are checked before the catch-all branch, so a
                // timeout is never reported as a generic failure.
                when (throwable) {
                    is HttpException -> {
                        // HTTP errors are reported with code 0. The original exception is kept, so
                        // its details stay available to callers.
                        Resource.Failed(
                            0,
                            throwable,
                            throwable.message
                        )
                    }
                    is SocketTimeoutException -> {
                        // The code is the RequestResult ordinal, so reordering that enum's
                        // constants changes the value callers receive.
                        Resource.Failed(
                            RequestResult.Timeout.ordinal,
                            throwable,
                            throwable.message
                        )
                    }
                    else -> {
                        Resource.Failed(
                            RequestResult.Failed.ordinal,
                            throwable,
                            throwable.message
                        )
                    }
                }
            }
        }
    }
}
