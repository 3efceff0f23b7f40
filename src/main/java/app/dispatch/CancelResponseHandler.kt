/*
 * Handles a failed cancel request, leaving the other callbacks to the base handler. The payload is
 * unwrapped from Data, and an Error is rebuilt by reflecting over its primary constructor, with
 * each parameter read from the JSON by its type. The Error is then stamped with the wrapper's task
 * id and logged to Android's log. It is then passed to handleError with NoOpAction and a lambda
 * that moves the flow listener to PERFORM_NEXT.
 */
package app.dispatch

import android.util.Log
import app.request.FlowControl
import app.update.JsonName
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.bridge.IgniteServiceClient.IgniteHelpers
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import logging.IgniteLogger
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/**
 * Handles response from cancel APIs of AIDL client
 */
class CancelResponseHandler(
    private val logger: IgniteLogger?,
    private val commandCompleteListener: FlowControl.CommandCompleteListener,
    abortOnFailure: Boolean
    ) : BaseTaskResponseHandler(abortOnFailure){

    override fun onError(data: String?) {
        logger?.log("Cancellation failed with error: $data")
        // Null data returns at once: nothing is logged to Android's log, handleError is not called
        // and the phase does not change.
        data?.let {
            val responseData = Data.fromJson(it)
            val json = JSONObject(responseData.jsonData)
            // Builds the error through its primary constructor, reading each parameter
            // from the JSON field named by @JsonName or by the property itself
            val properties = Error::class.memberProperties
            // Mapping follows constructor parameter order so the spread into call lines up; a
            // parameter with no same-named property becomes a null argument.
            val arguments = Error::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { candidate -> candidate.name == parameter.name }
                if (property != null) {
                    val name = property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                        ?: property.name
                    // A required non-null key that is missing makes the getter throw
                    // JSONException, which ends onError before handleError runs; nullable types go
                    // through IgniteHelpers instead.
                    when (property.returnType) {
                        Boolean::class.createType() -> json.getBoolean(name)
                        Int::class.createType() -> json.getInt(name)
                        String::class.createType() -> json.getString(name)
                        Double::class.createType() -> json.getDouble(name)
                        String::class.createType().withNullability(true) -> IgniteHelpers.optStringOrNull(json, name)
                        Int::class.createType().withNullability(true) -> IgniteHelpers.optIntOrNull(json, name)
                        Double::class.createType().withNullability(true) -> IgniteHelpers.optDoubleOrNull(json, name)
                        Boolean::class.createType().withNullability(true) -> IgniteHelpers.optBooleanOrNull(json, name)
                        else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                if (itemClass.isAssignableFrom(String::class.java)) {
                                    IgniteHelpers.optStringList(json, name)
                                } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                    IgniteHelpers.optIntList(json, name)
                                } else {
                                    val list = ArrayList<Any?>()
                                    // A missing or non-array field gives null, not an empty list.
                                    val array = json.optJSONArray(name)
                                    if (array != null) {
                                        for (i in 0 until array.length()) {
                                            list.add(IgniteHelpers.fromJson(array.getJSONObject(i).toString(), itemClass.kotlin))
                                        }
                                        list
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        } else if (!json.isNull(name)) {
                            IgniteHelpers.fromJson(json.getJSONObject(name).toString(), property.returnType.jvmErasure)
                        } else {
                            null
                        }
                    }
                } else {
                    null
                }
            }?.toTypedArray()
            // A class without a primary constructor ends here with a JSONException.
            val error = Error::class.primaryConstructor?.call(*(arguments ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")
            // The task id comes from the Data wrapper, not from the JSON body that the constructor
            // mapping reads.
            error.taskId = responseData.taskId
            // toString turns a null message into the text null, so this line itself never fails on
            // a missing message.
            Log.e("[Ignite Svc Cxn API]", error.message.toString())
            // The lambda only asks the listener to advance to PERFORM_NEXT when handleError
            // invokes it.
            handleError(error, NoOpAction) { commandCompleteListener.onPhaseChanged(FlowControl.Phase.PERFORM_NEXT) }
        }
    }
}
