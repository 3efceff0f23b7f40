/*
 * Failed image result with message, code (default 0) and optional cause; constructing one logs
 * code and message.
 */
package app.core

import com.draratix.android.sdk.utility.DraraTixLog

class ImageFailure(
    val message: String,
    val code: Int = 0,
    val cause: Throwable? = null
) : ImageResult() {

    init {
        DraraTixLog.d("Failure( code = $code, message = $message )")
    }
}
