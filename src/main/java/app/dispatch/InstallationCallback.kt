/*
 * Receives installation task events as JSON strings and turns them into calls on the response
 * callback or the shared base-handler paths. For error, success and progress events, the outer
 * string is first unwrapped with Data.fromJson. Its jsonData payload is then rebuilt into a model
 * type by parseJson, which fills the type's primary constructor by reflection. Errors go to
 * handleError with two action objects built on this handler, successes go to notifySuccess, and
 * progress goes straight to the response callback on the UI thread. Start and schedule events are
 * forwarded unparsed.
 */
package app.dispatch

import app.request.FlowControl
import app.update.JsonName
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.bridge.IgniteServiceClient.IgniteHelpers
import logging.IgniteLogger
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
 * isWaitForTask is passed to the base handler as handleCode14, and the constructor keeps nothing
 * else about it.
 */
class InstallationCallback(
    val logger: IgniteLogger?,
    val commandListener: FlowControl.CommandCompleteListener,
    responseCallback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
    isWaitForTask: Boolean
) :
    BaseTaskResponseHandler(handleCode14 = isWaitForTask) {
    /**
     * May be null, so each use either checks it or passes it on to a base-handler method.
     */
    val responseCallback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?

    init {
        this.responseCallback = responseCallback
    }

    // Builds T through its primary constructor, reading each parameter from the JSON object
    private inline fun <reified T : Any> parseJson(json: String): T {
        // Malformed text makes the JSONObject constructor throw JSONException before any
        // reflection runs.
        val jsonObject = JSONObject(json)
        val properties = T::class.memberProperties
        // Arguments are matched to properties by name, so a constructor parameter that is not also
        // a property gets null.
        val args = T::class.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            if (property == null) {
                null
            } else {
                // A JsonName annotation on the field overrides the JSON key
                val name = property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: property.name
                // Matching is on the exact KType, so nullable types need their own branches.
                // Non-null types use get*, which throws when the key is missing. Nullable types go
                // through the opt helpers, so a missing key for an Int? property gives null
                // instead.
                when (property.returnType) {
                    Boolean::class.createType() -> jsonObject.getBoolean(name)
                    Int::class.createType() -> jsonObject.getInt(name)
                    String::class.createType() -> jsonObject.getString(name) as Any
                    Double::class.createType() -> jsonObject.getDouble(name)
                    String::class.createType().withNullability(true) -> IgniteHelpers.optStringOrNull(jsonObject, name)
                    Int::class.createType().withNullability(true) -> IgniteHelpers.optIntOrNull(jsonObject, name)
                    Double::class.createType().withNullability(true) -> IgniteHelpers.optDoubleOrNull(jsonObject, name)
                    Boolean::class.createType().withNullability(true) -> IgniteHelpers.optBooleanOrNull(jsonObject, name)
                    else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val itemClass = genericType.actualTypeArguments.first() as Class<*>
                            // The order of checks matters: an element type of String, or a
                            // supertype of String such as Any, takes the string-list path first.
                            if (itemClass.isAssignableFrom(String::class.java)) {
                                IgniteHelpers.optStringList(jsonObject, name)
                            } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                IgniteHelpers.optIntList(jsonObject, name)
                            } else {
                                // Any other element type needs every array entry to be a JSON
                                // object, converted one by one with fromJson. A missing array
                                // gives null instead of an empty list.
                                val list = ArrayList<Any?>()
                                val array = jsonObject.optJSONArray(name)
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
                    } else if (!jsonObject.isNull(name)) {
                        IgniteHelpers.fromJson(jsonObject.getJSONObject(name).toString(), property.returnType.jvmErasure)
                    } else {
                        null
                    }
                }
            }
        }?.toTypedArray()
        // With no primary constructor, both args and result are null, and the method ends in the
        // JSONException below.
        val result = T::class.primaryConstructor?.call(*(args ?: arrayOf()))
        return result ?: throw JSONException("Unable to parse json")
    }

    /**
     * When data is null, the error is only logged, and handleError is never reached.
     */
    override fun onError(data: String?) {
        logger?.error(String.format("Installation failed for with error: %s", data))
        if (data != null) {
            val rv = Data.fromJson(data)
            // jsonData!! throws NullPointerException if the envelope has no payload.
            val error = parseJson<AIDLInstallationError>(rv.jsonData!!)
            // The parsed error's taskId is overwritten with the envelope's taskId.
            error.taskId = rv.taskId
            handleError(error, InstallErrorAction(this, error), PerformNextAction(this))
        }
    }

    /**
     * A null string is logged and then dropped, so no success is reported.
     */
    override fun onSuccess(jsonString: String?) {
        logger?.info(String.format("Installation successful for %s", jsonString))
        if (jsonString == null) {
            return
        }

        val rv = Data.fromJson(jsonString)
        val installationData = parseJson<Application>(rv.jsonData!!)
        // rv.taskId!! requires the envelope to carry a task id.
        notifySuccess(
            InstallationResponse(
                rv.taskId!!,
                installationData,
                rv.partnerMetadata
            ), this.responseCallback, commandListener
        )
    }

    override fun onProgress(data: String?) {
        logger?.info("data=$data")
        if (data == null) {
            return
        }
        val rv = Data.fromJson(data)
        val progressData = parseJson<InstallationProgressData>(rv.jsonData!!)
        // The progress object is built inside the UI-thread block, and nothing is sent when
        // responseCallback is null.
        IgniteHelpers.runOnUiThread {
            if (this@InstallationCallback.responseCallback != null)
                this@InstallationCallback.responseCallback.onProgress(
                    InstallationProgress(
                        rv.taskId!!,
                        progressData.progress.value,
                        progressData.progress.action,
                        rv.partnerMetadata,
                        progressData.application
                    )
                )
        }
    }

    /**
     * data is forwarded even when null, and notifyTaskStarted decides what to do with it.
     */
    override fun onStart(data: String?) {
        logger?.info(String.format("Installation started for %s", data))
        notifyTaskStarted(data, this.responseCallback)

    }

    /**
     * The payload is not logged here, unlike the other events.
     */
    override fun onScheduled(data: String?) {
        logger?.info("Installation scheduled")
        notifyTaskScheduled(data, this.responseCallback)
    }
}
