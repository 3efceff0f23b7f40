/*
 * Defines a binder callback that carries five kinds of string report. A Stub turns incoming
 * transactions back into method calls, and a Proxy turns calls into one-way transactions. Each
 * transaction holds the interface token and then one string. asInterface decides whether a binder
 * is used as the local Stub or wrapped in a Proxy.
 */
package aidl

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * Binder callback through which the Ignite service reports on one request. Every report is the
 * JSON text of a Data envelope (see com.welsavel.ignite.cl.aidl.internal.models.Data).
 *
 * Written by hand in the form the AIDL compiler gives, since the tree has no .aidl files.
 */
interface RemoteCallback : IInterface {

    fun onSuccess(data: String?)

    fun onError(data: String?)

    fun onStart(data: String?)

    fun onScheduled(data: String?)

    fun onProgress(data: String?)

    /** Local side: the client's handlers extend this and the service calls them through [Proxy]. */
    abstract class Stub : Binder(), RemoteCallback {

        init {
            // Registering under DESCRIPTOR lets asInterface find this object through
            // queryLocalInterface, so callers in this process call it directly instead of through
            // a Proxy.
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code == INTERFACE_TRANSACTION) {
                reply?.writeString(DESCRIPTOR)
                return true
            }
            // Codes outside onSuccess..onProgress, such as the framework's dump, go to Binder's
            // default handling; this check relies on the five codes being contiguous.
            if (code < TRANSACTION_onSuccess || code > TRANSACTION_onProgress) {
                return super.onTransact(code, data, reply, flags)
            }
            // Checks the token written by Proxy.send; a parcel with another descriptor makes
            // enforceInterface throw SecurityException instead of being dispatched.
            data.enforceInterface(DESCRIPTOR)
            val value = data.readString()
            when (code) {
                TRANSACTION_onSuccess -> onSuccess(value)
                TRANSACTION_onError -> onError(value)
                TRANSACTION_onStart -> onStart(value)
                TRANSACTION_onScheduled -> onScheduled(value)
                TRANSACTION_onProgress -> onProgress(value)
            }
            return true
        }

        /** Remote side: sends each report one way, without waiting for the client. */
        private class Proxy(private val remote: IBinder) : RemoteCallback {

            override fun asBinder(): IBinder = remote

            override fun onSuccess(data: String?) = send(TRANSACTION_onSuccess, data)

            override fun onError(data: String?) = send(TRANSACTION_onError, data)

            override fun onStart(data: String?) = send(TRANSACTION_onStart, data)

            override fun onScheduled(data: String?) = send(TRANSACTION_onScheduled, data)

            override fun onProgress(data: String?) = send(TRANSACTION_onProgress, data)

            private fun send(code: Int, value: String?) {
                val data = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(value)
                    // FLAG_ONEWAY makes transact return without waiting and with no reply parcel,
                    // so an exception thrown in the client's handler never reaches the service.
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
                } finally {
                    data.recycle()
                }
            }
        }

        companion object {
            const val DESCRIPTOR = "aidl.RemoteCallback"

            /**
             * Codes count up from FIRST_CALL_TRANSACTION in declaration order, e.g. onProgress is
             * FIRST_CALL_TRANSACTION + 4; the service must use the same numbering.
             */
            const val TRANSACTION_onSuccess = FIRST_CALL_TRANSACTION
            const val TRANSACTION_onError = FIRST_CALL_TRANSACTION + 1
            const val TRANSACTION_onStart = FIRST_CALL_TRANSACTION + 2
            const val TRANSACTION_onScheduled = FIRST_CALL_TRANSACTION + 3
            const val TRANSACTION_onProgress = FIRST_CALL_TRANSACTION + 4

            /** Null for a null binder; the local object itself when it lives in this process. */
            @JvmStatic
            fun asInterface(obj: IBinder?): RemoteCallback? {
                if (obj == null) return null
                val local = obj.queryLocalInterface(DESCRIPTOR)
                return local as? RemoteCallback ?: Proxy(obj)
            }
        }
    }
}
