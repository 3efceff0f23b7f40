/*
 * Turns JSON strings that arrive through a remote callback stub into typed objects and passes them
 * to an optional IResponseCallback on the UI thread. Subclasses must implement onError. The other
 * callback methods do nothing by default, so subclass overrides call the notify and handle helpers
 * themselves. handleErrorJson unwraps a Data envelope and builds an Error by reflection. It then
 * either reports that error or, for code 14 when handleCode14 is set, moves the flow listener on
 * to its next phase. parseJsonObject does the reflective mapping for both TaskInfo and Error.
 */
package app.dispatch

import app.request.FlowControl
import app.update.JsonName
import aidl.RemoteCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.bridge.IgniteServiceClient.IgniteHelpers
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * handleCode14 picks the branch in handleError; when it is false, every error takes usualAction,
 * whatever its code.
 */
abstract class BaseTaskResponseHandler(@JvmField val handleCode14: Boolean) :
    RemoteCallback.Stub() {

    fun <R : Response, E : Error> notifySuccess(
        response: R,
        callback: IResponseCallback<R, E, *>?,
        commandCompleteListener: FlowControl.CommandCompleteListener
    ) {
        // The phase changes on the calling thread before the success callback is posted, so the
        // listener sees FINISH before onSuccess runs.
        commandCompleteListener.onPhaseChanged(FlowControl.Phase.FINISH)
        IgniteHelpers.runOnUiThread { callback?.onSuccess(response) }
    }

    abstract override fun onError(data: String?)

    override fun onSuccess(data: String?) {}

    override fun onStart(data: String?) {}

    override fun onScheduled(data: String?) {}

    override fun onProgress(data: String?) {}

    fun handleError(
        error: Error,
        usualAction: () -> Unit,
        handledAction: () -> Unit
    ) {
        // Example: with handleCode14 true, code 14 runs handledAction; code 13, or any code with
        // handleCode14 false, runs usualAction.
        if (handleCode14 && error.code == 14) {
            handledAction()
        } else {
            usualAction()
        }
    }

    fun <E : Error> notifyTaskStarted(
        success: String?,
        callback: IResponseCallback<*, E, *>?
    ) {
        // A null payload is dropped quietly. Malformed JSON, or a failed parse, throws
        // JSONException on the calling thread, and nothing is posted.
        if (success == null) return
        val successJson = JSONObject(success)
        val taskInfoPojo: TaskInfo = parseJsonObject<TaskInfo>(successJson)
            ?: throw JSONException("Unable to parse json")
        IgniteHelpers.runOnUiThread { callback?.onStart(taskInfoPojo) }
    }

    fun <E : Error> notifyTaskScheduled(
        success: String?,
        callback: IResponseCallback<*, E, *>?
    ) {
        if (success == null) return
        val successJson = JSONObject(success)
        val taskInfoPojo: TaskInfo = parseJsonObject<TaskInfo>(successJson)
            ?: throw JSONException("Unable to parse json")
        IgniteHelpers.runOnUiThread { callback?.onScheduled(taskInfoPojo) }
    }

    fun handleErrorJson(
        error: String?,
        commandCompleteListener: FlowControl.CommandCompleteListener,
        callback: IResponseCallback<*, Error, *>?
    ) {
        if (error == null) return
        // The string is an envelope: jsonData holds the Error JSON, and taskId comes from the
        // envelope and is set after construction.
        val response = Data.fromJson(error)
        val payload = response.jsonData
        val payloadJson = JSONObject(payload)
        val errorPojo: Error = parseJsonObject<Error>(payloadJson)
            ?: throw JSONException("Unable to parse json")
        errorPojo.taskId = response.taskId
        handleError(
            errorPojo,
            usualAction = {
                if (callback != null) {
                    IgniteHelpers.runOnUiThread(ErrorCallbackAction(callback, errorPojo))
                }
            },
            handledAction = {
                commandCompleteListener.onPhaseChanged(FlowControl.Phase.PERFORM_NEXT)
            }
        )
    }

    // Builds T through its primary constructor, reading each parameter from the JSON key
    // given by @JsonName on the matching property, or the property name otherwise.
    private inline fun <reified T : Any> parseJsonObject(json: JSONObject): T? {
        // Each constructor parameter is matched to a property by name; a parameter with no
        // property of that name gets null.
        val properties = T::class.memberProperties
        val args = T::class.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            if (property == null) {
                null
            } else {
                // The annotation is read from the backing field, so a property without one always
                // uses its own name as the key.
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonName>()
                    ?.firstOrNull()
                    ?.value
                    ?: property.name
                val returnType = property.returnType
                // Types are compared exactly. Non-null types use the getX calls, which throw when
                // the key is missing or mistyped; nullable types use the opt helpers, and any
                // other type falls through to the branches below.
                when {
                    returnType == Boolean::class.createType() -> json.getBoolean(name)
                    returnType == Int::class.createType() -> json.getInt(name)
                    returnType == String::class.createType() -> json.getString(name) as Any
                    returnType == Double::class.createType() -> json.getDouble(name)
                    returnType == String::class.createType().withNullability(true) ->
                        IgniteHelpers.optStringOrNull(json, name)
                    returnType == Int::class.createType().withNullability(true) ->
                        IgniteHelpers.optIntOrNull(json, name)
                    returnType == Double::class.createType().withNullability(true) ->
                        IgniteHelpers.optDoubleOrNull(json, name)
                    returnType == Boolean::class.createType().withNullability(true) ->
                        IgniteHelpers.optBooleanOrNull(json, name)
                    // This branch is taken when the erased class is List or one of its supertypes.
                    property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            // String items use optStringList and Int items, checked as boxed
                            // Integer, use optIntList; any other item class has each array element
                            // parsed through fromJson.
                            val itemClass = genericType.actualTypeArguments.first() as Class<*>
                            if (itemClass.isAssignableFrom(String::class.java)) {
                                IgniteHelpers.optStringList(json, name)
                            } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                IgniteHelpers.optIntList(json, name)
                            } else {
                                val list = ArrayList<Any?>()
                                // A missing key or a non-array value yields null rather than an
                                // empty list.
                                val array = json.optJSONArray(name)
                                if (array != null) {
                                    for (i in 0 until array.length()) {
                                        list.add(
                                            IgniteHelpers.fromJson(
                                                array.getJSONObject(i).toString(),
                                                itemClass.kotlin
                                            )
                                        )
                                    }
                                    list
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                    }
                    // Any other type counts as a nested object. isNull is also true for an absent
                    // key, giving null, and getJSONObject throws when the value is not an object.
                    !json.isNull(name) -> IgniteHelpers.fromJson(
                        json.getJSONObject(name).toString(),
                        property.returnType.jvmErasure
                    )
                    else -> null
                }
            }
        }?.toTypedArray()
        // Arguments go in parameter order. With no primary constructor this returns null, which
        // callers turn into a JSONException.
        return T::class.primaryConstructor?.call(*(args ?: emptyArray()))
    }
}
