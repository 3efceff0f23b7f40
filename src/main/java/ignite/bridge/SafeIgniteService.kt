/*
 * Wraps a RemoteService binder and implements the same AIDL stub, passing every call through
 * invokeOrReport so it only reaches the remote side after its binder answers a ping. Before
 * forwarding, most overloads put the host package name from App.hostPackageName into one of the
 * bundles. The input bundle gets it in most overloads, but outBundle gets it in the two that also
 * take inBundle and in the execute overload whose input is a String. The execute overload with
 * actionType adds nothing. When the binder is down, calls with a callback get a JSON error, calls
 * without one are logged, and version() returns a fixed text.
 */
package ignite.bridge

import android.os.Bundle
import android.util.Log
import aidl.RemoteCallback
import aidl.RemoteService
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import app.update.JsonName
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.jvmErasure

/**
 * The wrapped service is the only target of forwarded calls, and its binder is what invokeOrReport
 * pings before each call.
 */
class SafeIgniteService(private val service: RemoteService) : RemoteService.Stub() {

    override fun reportEvent(type: Int, eventID: String?) {
        // There is no callback here, so a dead binder only produces a log line and the event is
        // not delivered.
        invokeOrReport(null) { service.reportEvent(type, eventID) }
    }

    override fun execute(
        input: Bundle?,
        outBundle: Bundle?,
        callback: RemoteCallback?
    ) {
        invokeOrReport(callback) {
            // putString changes the caller's Bundle in place, so the remote side and the caller
            // both see the key afterwards. A null input is forwarded as null without the key.
            input?.run {
                putString("hostContextPackageName", App.hostPackageName)
            }
            service.execute(input, outBundle, callback)
        }
    }

    override fun query(
        actionID: String?,
        actionType: String?,
        input: Bundle?,
        callback: RemoteCallback?
    ) {
        invokeOrReport(callback) {
            input?.run {
                putString("hostContextPackageName", App.hostPackageName)
            }
            service.query(actionID, actionType, input, callback)
        }
    }

    override fun query(
        input: Bundle?,
        outBundle: Bundle?,
        callback: RemoteCallback?
    ) {
        invokeOrReport(callback) {
            input?.run {
                putString("hostContextPackageName", App.hostPackageName)
            }
            service.query(input, outBundle, callback)
        }
    }


    override fun execute(
        input: String?,
        outBundle: Bundle?,
        inBundle: Bundle?,
        callback: RemoteCallback?
    ) {
        invokeOrReport(callback) {
            // Since input is a String here, the host package name goes into outBundle, and
            // inBundle is passed on unchanged.
            outBundle?.run {
                putString("hostContextPackageName", App.hostPackageName)
            }
            service.execute(input, outBundle, inBundle, callback)
        }
    }

    override fun version(): String {
        // A dead binder makes invokeOrReport return null, so the elvis substitutes the fixed text.
        // A live binder's version string is returned as is.
        return invokeOrReport(null) {
            service.version()
        } ?: "Remote Service not connected"
    }

    override fun query(
        actionID: String?,
        input: Bundle?,
        callback: RemoteCallback?
    ) {
        invokeOrReport(callback) {
            input?.run {
                putString("hostContextPackageName", App.hostPackageName)
            }
            service.query(actionID, input, callback)
        }
    }

    override fun execute(
        actionID: String?,
        input: Bundle?,
        callback: RemoteCallback?
    ) {
        invokeOrReport(callback) {
            input?.run {
                putString("hostContextPackageName", App.hostPackageName)
            }
            service.execute(actionID, input, callback)
        }
    }

    override fun query(
        actionID: String?,
        outBundle: Bundle?,
        inBundle: Bundle?,
        callback: RemoteCallback?
    ) {
        invokeOrReport(callback) {
            // As in the String-input execute, the key goes into outBundle while inBundle is left
            // as given.
            outBundle?.run {
                putString("hostContextPackageName", App.hostPackageName)
            }
            service.query(actionID, outBundle, inBundle, callback)
        }
    }

    override fun execute(
        input: String?,
        actionType: String,
        outBundle: Bundle?,
        callback: RemoteCallback?
    ) {
        // Unlike the other bundle-taking overloads, this one forwards outBundle without adding the
        // host package name.
        invokeOrReport(callback) {
            service.execute(input, actionType, outBundle, callback)
        }
    }


    // Runs the action while the remote binder is alive; otherwise reports the
    // disconnection to the callback, or logs it when there is no callback.
    fun <R> invokeOrReport(callback: RemoteCallback?, action: () -> R): R? =
        if (service.asBinder().pingBinder()) {
            // The result of the action is returned unchanged. All the void overloads discard it,
            // and only version() uses it.
            action()
        } else {
            // A callback is preferred as the error channel so the caller learns of the failure.
            // Without one, the failure is only logged.
            if (callback != null) {
                val response =
                    Error(25, "Ignite Service is not connected", null, null)
                // makeResultString is reified, so it reads Error's declared properties and
                // produces text such as {"data": {...}} with one key per property, passed to
                // onError.
                callback.onError(makeResultString(response))
            } else {
                Log.e("[IgniteServiceAPISafe]", "Remote Service not connected")
            }
            // Returning null on the failure path is what lets version() fall back to its fixed
            // text. The void overloads simply ignore it.
            null
        }

    /**
     * makeResultString is a private inline function with a reified type, so serialization follows
     * the static type at the call site, here Error, and not any subclass.
     */
    companion object {
        // Serializes the declared properties of the value into {"data": {...}}.
        private inline fun <reified T : Any> makeResultString(t: T): String {
            // Each declared property becomes one key, named by its field's JsonName annotation or
            // else by the property name. Boolean, Int, String and Double values, nullable or not,
            // go in as they are. Other non-list values go through IgniteHelpers.toJson, with null
            // stored as JSONObject.NULL. List properties are added only when the getter's return
            // type is parameterized. The object is then wrapped, e.g. {"data": {"x": 1}}.
            return "{\"data\": ${JSONObject().apply {
                T::class.declaredMemberProperties.forEach {
                    val value = it.call(t)
                    val jsonName =
                        it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                            ?: it.name
                    when (it.returnType) {
                        in listOf(Boolean::class, Int::class, String::class, Double::class).flatMap {
                            listOf(
                                it.createType(),
                                it.createType().withNullability(true)
                            )
                        } -> {
                            put(jsonName, value)
                        }
                        else ->
                            if (!it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                put(
                                    jsonName,
                                    if (value == null) JSONObject.NULL
                                    else IgniteServiceClient.IgniteHelpers.toJson(value, it.returnType.jvmErasure)
                                )
                            } else {
                                it.javaGetter?.genericReturnType?.let {
                                    if (it !is ParameterizedType) return@let
                                    val type = it.actualTypeArguments.first() as Class<*>
                                    put(
                                        jsonName,
                                        if (type.isAssignableFrom(String::class.java) or type.isAssignableFrom(
                                                Int::class.javaObjectType
                                            )
                                        )
                                            value
                                        else
                                            (value as List<*>?)?.let { list ->
                                                JSONArray(list.map { element -> element?.let { IgniteServiceClient.IgniteHelpers.toJson(it, type.kotlin) } ?: JSONObject.NULL })
                                            }
                                    )
                                }
                            }
                    }
                }
            }}}"
        }
    }

}
