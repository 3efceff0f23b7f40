/*
 * No-argument action that, when invoked, hands the stored error to the callback's onError.
 */
package app.dispatch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error

class ErrorCallbackAction(val callback: IResponseCallback<*, Error, *>, val error: Error) : () -> Unit by {
    callback.onError(error)
}
