/*
 * Being a RemoteCallback.Stub, an instance is itself a binder that can be passed to the service.
 * Subclasses supply onSuccess, onError and setListener, and a call from another process arrives on
 * a binder thread.
 */
package app.dispatch

import aidl.RemoteCallback
import app.session.SessionClient

/**
 * Binder callback of an authentication request: the service answers with onSuccess (a session) or
 * onError; the task reports (start, scheduled, progress) do not occur and are ignored.
 */
abstract class ResponseCallback : RemoteCallback.Stub() {

    /** Sets the listener that receives the parsed session or error. */
    abstract fun setListener(newListener: SessionClient.Listener?)

    override fun onStart(data: String?) {}

    override fun onScheduled(data: String?) {}

    override fun onProgress(data: String?) {}
}
