/*
 * Handles the lifecycle events of an inventory task that lists installed packages, logging each
 * event and relaying it to the callback through BaseTaskResponseHandler. A successful payload is
 * unwrapped with Data.fromJson, and its inner JSON is rebuilt into ApplicationPackageListData by
 * reflection over the primary constructor. The result is reduced to package names and sent with
 * the task id and partner metadata through notifySuccess. Error, start and schedule events hand
 * the raw string to the matching base helper.
 */
package app.dispatch

import app.request.FlowControl
import app.update.JsonName
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.ApplicationPackageListData
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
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
 * Only onError and onSuccess pass completeListener on; a null logger silences logging without
 * changing any notification.
 */
class AppPackagesCommand(
    private val logger: IgniteLogger?,
    private val completeListener: FlowControl.CommandCompleteListener,
    private val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
    ignoreDuplicates: Boolean
) : BaseTaskResponseHandler(ignoreDuplicates) {

    override fun onError(data: String?) {
        // Errors are logged at info level here, and the possibly null text is parsed by
        // handleErrorJson along with both listeners.
        logger?.info("Get inventory error $data")
        handleErrorJson(data, completeListener, callback)
    }

    override fun onSuccess(data: String?) {
        logger?.info("Get inventory succeeded $data")
        // With no payload the method returns early, and neither listener hears about the result.
        if (data == null) {
            return
        }

        val resultData = Data.fromJson(data)
        // jsonData must be a JSON object string, otherwise JSONException escapes onSuccess
        // uncaught.
        val jsonObject = JSONObject(resultData.jsonData)
        val properties = ApplicationPackageListData::class.memberProperties
        // Build the primary constructor arguments from the JSON, matching parameters to properties by name
        val args = ApplicationPackageListData::class.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            // Parameters with no property of the same name receive null; the mapped list stays in
            // parameter order, as the positional call below needs.
            if (property != null) {
                // The JSON key is the JsonName value when present, else the property name
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonName>()
                    ?.firstOrNull()
                    ?.value
                    ?: property.name
                // Types are compared exactly, so String uses getString and throws on a missing
                // key, while String? uses optStringOrNull; nullability decides between failing and
                // tolerating.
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
                        // Taken when the erased class is List or one of its supertypes; without a
                        // parameterized generic return type on the getter, the argument is null.
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            // The first type argument decides the reader: String uses
                            // optStringList and Int, seen as java.lang.Integer, uses optIntList.
                            val elementClass = genericType.actualTypeArguments.first() as Class<*>
                            if (elementClass.isAssignableFrom(String::class.java)) {
                                IgniteServiceClient.IgniteHelpers.optStringList(jsonObject, name)
                            } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                                IgniteServiceClient.IgniteHelpers.optIntList(jsonObject, name)
                            } else {
                                // Any other element class is decoded entry by entry with fromJson,
                                // each entry required to be a JSON object. An array of three
                                // objects yields a three-item list, and an absent key yields null.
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
                        // Non-list, non-primitive properties are parsed as nested objects; an
                        // absent key and an explicit JSON null both take the null branch.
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
        // Reaching the throw requires ApplicationPackageListData to lack a primary constructor,
        // which also leaves args null.
        val appsPackagesData = ApplicationPackageListData::class.primaryConstructor?.call(*(args ?: arrayOf()))
            ?: throw JSONException("Unable to parse json")
        // Only the packageName of each package is kept, preserving list order.
        val 列表 = appsPackagesData.packages.map { it.packageName }
        notifySuccess(
            AppsPackagesResponse(列表, resultData.taskId ?: "", resultData.partnerMetadata),
            callback,
            completeListener
        )
    }

    override fun onStart(data: String?) {
        logger?.info("Get inventory started $data")
        // Start and scheduled events pass the raw string to the base helpers with only the
        // callback, so they do not complete the command.
        notifyTaskStarted(data, callback)
    }

    override fun onScheduled(data: String?) {
        logger?.info("Get inventory scheduled $data")
        notifyTaskScheduled(data, callback)
    }
}
