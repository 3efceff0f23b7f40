/*
 * Declares the binder interface to the service, with a Stub that unpacks transactions into calls
 * and a Proxy that packs calls into transactions. Each transaction starts with the interface
 * token, followed by the arguments in declaration order: ints and strings as they are, bundles
 * behind a presence flag, callbacks as binders. For every code, the Proxy and the Stub must write
 * and read the same fields in the same order. Except for version, no call returns a value
 * directly; the service answers later through the RemoteCallback sent with the request.
 */
package aidl

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * Binder interface of the Ignite service (the separate "service layer" app). Replies come
 * asynchronously through the [RemoteCallback] passed with each request.
 *
 * The client uses the overloads as follows: execute(Bundle, Bundle) authenticates;
 * query(Bundle, Bundle) lists applications; query(String, Bundle, Bundle) gets the details of a
 * package; query(String, String, Bundle) with actionType "inventory" lists the offered packages;
 * execute(String, Bundle, Bundle) installs the application in the request data;
 * execute(String, String, Bundle) performs an action on a package; query(String, Bundle) gets a
 * task; execute(String, Bundle) cancels a task.
 *
 * Written by hand in the form the AIDL compiler gives, since the tree has no .aidl files.
 */
interface RemoteService : IInterface {

    /**
     * Sends the event type and id as an int and a string; no callback is attached, so nothing
     * comes back except a possible exception.
     */
    fun reportEvent(type: Int, eventID: String?)

    fun execute(input: Bundle?, outBundle: Bundle?, callback: RemoteCallback?)

    fun query(actionID: String?, actionType: String?, input: Bundle?, callback: RemoteCallback?)

    fun query(input: Bundle?, outBundle: Bundle?, callback: RemoteCallback?)

    fun execute(input: String?, outBundle: Bundle?, inBundle: Bundle?, callback: RemoteCallback?)

    /**
     * The only call with a direct result: the Proxy waits for the reply and reads the version
     * string from it.
     */
    fun version(): String?

    fun query(actionID: String?, input: Bundle?, callback: RemoteCallback?)

    fun execute(actionID: String?, input: Bundle?, callback: RemoteCallback?)

    fun query(actionID: String?, outBundle: Bundle?, inBundle: Bundle?, callback: RemoteCallback?)

    /**
     * actionType is non-null here; when the parcel carries a null string, the Stub passes ""
     * instead.
     */
    fun execute(input: String?, actionType: String, outBundle: Bundle?, callback: RemoteCallback?)

    /** Hands a client log line to the service; [level] is the ordinal of logging.IgniteLogger.LogLevel. */
    fun log(level: Int, message: String?)

    /** Local side, for a service object living in this process (see ignite.bridge.SafeIgniteService). */
    abstract class Stub : Binder(), RemoteService {

        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        // A service in this process is not logged to; the remote service decides what to do with
        // client logs.
        override fun log(level: Int, message: String?) {}

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code == INTERFACE_TRANSACTION) {
                reply?.writeString(DESCRIPTOR)
                return true
            }
            // Only the eleven codes from reportEvent to log are handled here; anything else,
            // including the framework's own transactions, goes to Binder.
            if (code < TRANSACTION_reportEvent || code > TRANSACTION_log) {
                return super.onTransact(code, data, reply, flags)
            }
            // Rejects a parcel whose token is not DESCRIPTOR by throwing SecurityException, before
            // any argument is read.
            data.enforceInterface(DESCRIPTOR)
            when (code) {
                // Arguments are read in exactly the order the Proxy wrote them; for example,
                // executeBundles reads the input flag and bundle, then the out flag and bundle,
                // then the callback binder.
                TRANSACTION_reportEvent -> reportEvent(data.readInt(), data.readString())
                TRANSACTION_executeBundles -> execute(data.readBundleOrNull(), data.readBundleOrNull(), data.readCallback())
                TRANSACTION_queryActionType -> query(data.readString(), data.readString(), data.readBundleOrNull(), data.readCallback())
                TRANSACTION_queryBundles -> query(data.readBundleOrNull(), data.readBundleOrNull(), data.readCallback())
                TRANSACTION_executeInput -> execute(data.readString(), data.readBundleOrNull(), data.readBundleOrNull(), data.readCallback())
                // version writes the no-exception header before the string and returns early, so
                // the header at the end of the method is not written a second time.
                TRANSACTION_version -> {
                    val result = version()
                    reply?.writeNoException()
                    reply?.writeString(result)
                    return true
                }
                TRANSACTION_queryAction -> query(data.readString(), data.readBundleOrNull(), data.readCallback())
                TRANSACTION_executeAction -> execute(data.readString(), data.readBundleOrNull(), data.readCallback())
                TRANSACTION_queryActionBundles -> query(data.readString(), data.readBundleOrNull(), data.readBundleOrNull(), data.readCallback())
                // The parameter is non-null in Kotlin, so a null actionType from the parcel is
                // replaced with "" rather than rejected.
                TRANSACTION_executeActionType -> execute(data.readString(), data.readString() ?: "", data.readBundleOrNull(), data.readCallback())
                TRANSACTION_log -> log(data.readInt(), data.readString())
            }
            // Every other call replies with only the no-exception header, which the Proxy's
            // readException needs in order to succeed.
            reply?.writeNoException()
            return true
        }

        /** Remote side: each call is a synchronous transaction whose answer comes later by callback. */
        private class Proxy(private val remote: IBinder) : RemoteService {

            override fun asBinder(): IBinder = remote

            override fun reportEvent(type: Int, eventID: String?) = call(TRANSACTION_reportEvent) {
                writeInt(type)
                writeString(eventID)
            }

            override fun execute(input: Bundle?, outBundle: Bundle?, callback: RemoteCallback?) =
                call(TRANSACTION_executeBundles) {
                    writeBundleOrNull(input)
                    writeBundleOrNull(outBundle)
                    // A null callback goes out as a null binder; on the Stub side, readCallback
                    // then gives null.
                    writeStrongBinder(callback?.asBinder())
                }

            override fun query(actionID: String?, actionType: String?, input: Bundle?, callback: RemoteCallback?) =
                call(TRANSACTION_queryActionType) {
                    writeString(actionID)
                    writeString(actionType)
                    writeBundleOrNull(input)
                    writeStrongBinder(callback?.asBinder())
                }

            override fun query(input: Bundle?, outBundle: Bundle?, callback: RemoteCallback?) =
                call(TRANSACTION_queryBundles) {
                    writeBundleOrNull(input)
                    writeBundleOrNull(outBundle)
                    writeStrongBinder(callback?.asBinder())
                }

            override fun execute(input: String?, outBundle: Bundle?, inBundle: Bundle?, callback: RemoteCallback?) =
                call(TRANSACTION_executeInput) {
                    writeString(input)
                    writeBundleOrNull(outBundle)
                    writeBundleOrNull(inBundle)
                    writeStrongBinder(callback?.asBinder())
                }

            override fun version(): String? {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    // Flags 0 makes this a blocking two-way call: the calling thread waits until
                    // the service's onTransact has written the reply.
                    remote.transact(TRANSACTION_version, data, reply, 0)
                    // Rethrows any exception the service wrote into the reply, before the string
                    // is read.
                    reply.readException()
                    return reply.readString()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            override fun query(actionID: String?, input: Bundle?, callback: RemoteCallback?) =
                call(TRANSACTION_queryAction) {
                    writeString(actionID)
                    writeBundleOrNull(input)
                    writeStrongBinder(callback?.asBinder())
                }

            override fun execute(actionID: String?, input: Bundle?, callback: RemoteCallback?) =
                call(TRANSACTION_executeAction) {
                    writeString(actionID)
                    writeBundleOrNull(input)
                    writeStrongBinder(callback?.asBinder())
                }

            override fun query(actionID: String?, outBundle: Bundle?, inBundle: Bundle?, callback: RemoteCallback?) =
                call(TRANSACTION_queryActionBundles) {
                    writeString(actionID)
                    writeBundleOrNull(outBundle)
                    writeBundleOrNull(inBundle)
                    writeStrongBinder(callback?.asBinder())
                }

            override fun execute(input: String?, actionType: String, outBundle: Bundle?, callback: RemoteCallback?) =
                call(TRANSACTION_executeActionType) {
                    writeString(input)
                    writeString(actionType)
                    writeBundleOrNull(outBundle)
                    writeStrongBinder(callback?.asBinder())
                }

            override fun log(level: Int, message: String?) = call(TRANSACTION_log) {
                writeInt(level)
                writeString(message)
            }

            /**
             * Writes the token first and then runs the caller's writer with the data parcel as
             * receiver, so each overload lists only its own arguments.
             */
            private fun call(code: Int, write: Parcel.() -> Unit) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.write()
                    // The answer arrives through the callback, yet this transaction is not
                    // one-way: it blocks until the service's onTransact returns, and it throws
                    // RemoteException if the service process has died.
                    remote.transact(code, data, reply, 0)
                    reply.readException()
                } finally {
                    // Both parcels go back to the pool in finally, so a throwing transact or
                    // readException does not keep them.
                    reply.recycle()
                    data.recycle()
                }
            }
        }

        companion object {
            const val DESCRIPTOR = "aidl.RemoteService"

            /**
             * Codes run contiguously from FIRST_CALL_TRANSACTION in this order, and the range
             * check in onTransact depends on reportEvent being first and log being last; the
             * service must number them identically.
             */
            const val TRANSACTION_reportEvent = FIRST_CALL_TRANSACTION
            const val TRANSACTION_executeBundles = FIRST_CALL_TRANSACTION + 1
            const val TRANSACTION_queryActionType = FIRST_CALL_TRANSACTION + 2
            const val TRANSACTION_queryBundles = FIRST_CALL_TRANSACTION + 3
            const val TRANSACTION_executeInput = FIRST_CALL_TRANSACTION + 4
            const val TRANSACTION_version = FIRST_CALL_TRANSACTION + 5
            const val TRANSACTION_queryAction = FIRST_CALL_TRANSACTION + 6
            const val TRANSACTION_executeAction = FIRST_CALL_TRANSACTION + 7
            const val TRANSACTION_queryActionBundles = FIRST_CALL_TRANSACTION + 8
            const val TRANSACTION_executeActionType = FIRST_CALL_TRANSACTION + 9
            const val TRANSACTION_log = FIRST_CALL_TRANSACTION + 10

            /** Null for a null binder; the local object itself when it lives in this process. */
            @JvmStatic
            fun asInterface(obj: IBinder?): RemoteService? {
                if (obj == null) return null
                val local = obj.queryLocalInterface(DESCRIPTOR)
                // queryLocalInterface returns this process's Stub for a local binder; a binder
                // from another process gets a Proxy.
                return local as? RemoteService ?: Proxy(obj)
            }

            // A Bundle travels as a presence flag followed by its contents, as AIDL writes it.
            private fun Parcel.writeBundleOrNull(bundle: Bundle?) {
                if (bundle != null) {
                    // Flag 1 means a bundle follows; for example, a null input writes just the int
                    // 0 and nothing else.
                    writeInt(1)
                    bundle.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }

            /**
             * Any non-zero flag counts as present, and the bundle is read right after it; 0 gives
             * null without reading further.
             */
            private fun Parcel.readBundleOrNull(): Bundle? =
                if (readInt() != 0) Bundle.CREATOR.createFromParcel(this) else null

            /**
             * Goes through RemoteCallback.Stub.asInterface, so a null binder gives null and a
             * callback living in this process is called directly.
             */
            private fun Parcel.readCallback(): RemoteCallback? =
                RemoteCallback.Stub.asInterface(readStrongBinder())
        }
    }
}
