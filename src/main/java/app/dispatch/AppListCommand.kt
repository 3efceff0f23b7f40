/*
 * Handles the lifecycle events of a get-applications task: each event is logged, then passed to
 * the callback through the BaseTaskResponseHandler helpers. On success the raw string is unwrapped
 * with Data.fromJson. The inner JSON is rebuilt into ApplicationListData by reflection, matching
 * primary constructor parameters to properties by name. The applications and the partner metadata
 * are then handed to notifySuccess as an AppListResponse. Errors, starts and schedules forward the
 * raw string unchanged, and ignoreDuplicates goes straight to the base class.
 */
package app.dispatch

import app.request.FlowControl
import app.update.JsonName
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationListData
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.bridge.IgniteServiceClient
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
 * The logger is optional, so every log call is skipped when it is null; completeListener reaches
 * only the error and success helpers, never the start or scheduled ones.
 */
class AppListCommand(
    private val logger: IgniteLogger?,
    private val completeListener: FlowControl.CommandCompleteListener,
    private val callback: IResponseCallback<AppListResponse, Error, Progress>?,
    ignoreDuplicates: Boolean
) : BaseTaskResponseHandler(ignoreDuplicates) {

    override fun onError(data: String?) {
        logger?.error("Get Applications failed for with error: $data")
        // The raw text, which may be null, is parsed by the base class, with both the callback and
        // completeListener so the failure also ends the command flow.
        handleErrorJson(data, completeListener, callback)
    }

    override fun onSuccess(data: String?) {
        logger?.info("Get applications success $data")
        // A null payload returns without notifying either the callback or completeListener.
        if (data == null) {
            return
        }

        val resultData = Data.fromJson(data)
        // The JSONObject constructor throws JSONException if jsonData is not a JSON object, and
        // onSuccess does not catch it.
        val jsonObject = JSONObject(resultData.jsonData)
        val properties = ApplicationListData::class.memberProperties
        // Build the primary constructor arguments from the JSON, matching parameters to properties by name
        val args = ApplicationListData::class.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            // A parameter with no same-named property gets a null argument; args keeps parameter
            // order because call below is positional.
            if (property != null) {
                // The JSON key is the JsonName value when present, else the property name
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonName>()
                    ?.firstOrNull()
                    ?.value
                    ?: property.name
                // Exact KType equality picks the reader: a property declared Int uses getInt,
                // which throws when the key is absent, while Int? goes through optIntOrNull.
                when (property.returnType) {
                    Boolean::class.createType() -> jsonObject.getBoolean(name)
                    Int::class.createType() -> jsonObject.getInt(name)
                    String::class.createType() -> jsonObject.getString(name)
                    Double::class.createType() -> jsonObject.getDouble(name)
                    String::class.createType().withNullability(true) ->
                        IgniteServiceClient.IgniteHelpers.optStringOrNull(jsonObject, name)
                    Int::class.createType().withNullability(true) ->
                        IgniteServiceClient.IgniteHelpers.optIntOrNull(jsonObject, name)
                    Double::class.createType().withNullability(true) ->
                        IgniteServiceClient.IgniteHelpers.optDoubleOrNull(jsonObject, name)
                    Boolean::class.createType().withNullability(true) ->
                        IgniteServiceClient.IgniteHelpers.optBooleanOrNull(jsonObject, name)
                    else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        // Reached when the property's erased class is List or a supertype of it;
                        // the element type is read from the getter's generic signature, and a
                        // non-parameterized type gives null.
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            // Only the first type argument counts: List<String> selects
                            // optStringList, and List<Int> matches through the boxed Integer class
                            // and selects optIntList.
                            val elementClass = genericType.actualTypeArguments.first() as Class<*>
                            if (elementClass.isAssignableFrom(String::class.java)) {
                                IgniteServiceClient.IgniteHelpers.optStringList(jsonObject, name)
                            } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                                IgniteServiceClient.IgniteHelpers.optIntList(jsonObject, name)
                            } else {
                                // For other element types, each array entry must be a JSON object;
                                // it is turned back into text and decoded into the element class.
                                // A missing or non-array value gives null, while an empty array
                                // gives an empty list.
                                val list = mutableListOf<Any?>()
                                val array = jsonObject.optJSONArray(name)
                                if (array != null) {
                                    for (i in 0 until array.length()) {
                                        list.add(
                                            IgniteServiceClient.IgniteHelpers.fromJson(
                                                array.getJSONObject(i).toString(),
                                                elementClass.kotlin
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
                    } else if (!jsonObject.isNull(name)) {
                        // Any other type is read as a nested object; isNull is true for both an
                        // absent key and JSON null, so both give null.
                        IgniteServiceClient.IgniteHelpers.fromJson(
                            jsonObject.getJSONObject(name).toString(),
                            property.returnType.jvmErasure
                        )
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }?.toTypedArray()
        // The JSONException below is thrown only when ApplicationListData has no primary
        // constructor, since args is then null as well.
        val appListData = ApplicationListData::class.primaryConstructor?.call(*(args ?: arrayOf()))
            ?: throw JSONException("Unable to parse json")
        val response = AppListResponse(appListData.applications)
        // Partner metadata comes from the outer envelope, not from the parsed list, and is
        // assigned after construction.
        response.partnerMetaData = resultData.partnerMetadata
        notifySuccess(response, callback, completeListener)
    }

    override fun onStart(data: String?) {
        logger?.info("Get applications start $data")
        // Start and scheduled notifications receive the raw string and only the callback.
        notifyTaskStarted(data, callback)
    }

    override fun onScheduled(data: String?) {
        logger?.info("Get applications scheduled")
        notifyTaskScheduled(data, callback)
    }
}
