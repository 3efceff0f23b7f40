/*
 * Parses a task-info JSON reply into a TaskInfo by reflection, or sends failures to the shared
 * error handling. onSuccess walks TaskInfo's primary constructor and resolves each parameter to a
 * JSON key. It reads each value according to the property's declared type and calls the
 * constructor with the results. The finished object is wrapped in a TaskInfoResponse and passed to
 * notifySuccess.
 */
package app.dispatch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import app.request.FlowControl
import app.update.JsonName
import ignite.bridge.IgniteServiceClient.IgniteHelpers
import logging.IgniteLogger
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject

class GetTaskInfoCommand(
    private val logger: IgniteLogger?,
    private val listener: FlowControl.CommandCompleteListener,
    private val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
    snakeCaseKeys: Boolean,
) : BaseTaskResponseHandler(snakeCaseKeys) {

    /**
     * Logs the raw payload, then leaves error decoding and notifying the listener and callback to
     * handleErrorJson.
     */
    override fun onError(data: String?) {
        logger?.log("Get task info failed with data: $data")
        handleErrorJson(data, listener, callback)
    }

    override fun onSuccess(data: String?) {
        logger?.log("Get task info success $data")
        // Null data returns here with no success or error notification, and malformed JSON throws
        // JSONException from the JSONObject constructor.
        val json = JSONObject(data ?: return)
        // Build TaskInfo by reading each primary constructor parameter from the JSON by its (possibly annotated) name
        val taskInfo = TaskInfo::class.primaryConstructor?.let { constructor ->
            val params = constructor.parameters.map {
                val param = it
                // A parameter with no property of the same name gets a null argument, as does one
                // whose annotation yields no name.
                val member = TaskInfo::class.memberProperties.firstOrNull { member ->
                    member.name == param.name
                } ?: return@map null
                val field = member.javaField
                // For example, a property declared with JsonName("task_id") is read from key
                // task_id; without the annotation the parameter name itself is the key.
                val name = when {
                    field?.getAnnotation(JsonName::class.java) != null -> {
                        field.getAnnotation(JsonName::class.java)?.let { anno ->
                            anno.value
                        }
                    }
                    else -> param.name
                } ?: return@map null

                val type = member.returnType

                // Non-null scalar types use the throwing getters, so a missing key or wrong type
                // aborts parsing with JSONException; nullable scalars use the opt helpers instead.
                when {
                    type == Boolean::class.createType() -> json.getBoolean(name)
                    type == Int::class.createType() -> json.getInt(name)
                    type == String::class.createType() -> json.getString(name)
                    type == Double::class.createType() -> json.getDouble(name)

                    type == String::class.createType().withNullability(true) -> IgniteHelpers.optStringOrNull(json, name)
                    type == Int::class.createType().withNullability(true) -> IgniteHelpers.optIntOrNull(json, name)
                    type == Double::class.createType().withNullability(true) -> IgniteHelpers.optDoubleOrNull(json, name)
                    type == Boolean::class.createType().withNullability(true) -> IgniteHelpers.optBooleanOrNull(json, name)
                    // Matches any property whose erased class List can be assigned to; the element
                    // class, taken from the getter's generic return type, selects string, int or
                    // object-list parsing.
                    type.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                        val returnType: ParameterizedType = member.javaGetter?.genericReturnType as? ParameterizedType ?: return@map null
                        @Suppress("UNCHECKED_CAST")
                        val clazz: Class<Any> = returnType.actualTypeArguments.first() as Class<Any>
                        if (clazz.isAssignableFrom(String::class.java)) {
                            IgniteHelpers.optStringArray(json, name)
                        } else if (clazz.isAssignableFrom(Int::class.javaObjectType)) {
                            IgniteHelpers.optIntList(json, name)
                        } else {
                            // Each array entry is decoded as an object of the element class; an
                            // absent array makes the argument null rather than an empty list.
                            val result = mutableListOf<Any?>()
                            json.optJSONArray(name)?.let { data ->
                                for (index in 0 until data.length()) {
                                    result.add(IgniteHelpers.fromJson(data.getJSONObject(index).toString(), clazz.kotlin))
                                }
                            } ?: return@map null
                            result
                        }
                    }
                    else -> {
                        // isNull is also true for an absent key, so a missing nested object
                        // becomes null instead of throwing.
                        if (!json.isNull(name)) {
                            IgniteHelpers.fromJson(json.getJSONObject(name).toString(), type.jvmErasure)
                        } else {
                            null
                        }
                    }
                }
            }

            // Arguments are spread in constructor parameter order, which the map above keeps; if
            // there is no primary constructor, JSONException is thrown.
            constructor.call(*params.toTypedArray())
        } ?: throw JSONException("Unable to parse json")

        // taskId and partnerMetadata are copied out of the parsed object and passed next to it in
        // the response.
        notifySuccess(TaskInfoResponse(taskInfo, taskInfo.taskId, taskInfo.partnerMetadata), callback, listener)
    }

}
