/*
 * Turns the service's get-application-details callbacks into calls on an optional response
 * callback and a flow listener. Start and scheduled events go to inherited notify helpers, and
 * errors go to the inherited JSON error handler. On success the payload is unwrapped from Data and
 * its jsonData string is parsed. An ApplicationSummaryData is then rebuilt by reflecting over that
 * class's primary constructor, choosing a JSON read for each parameter by its type. Its
 * applicationSummary, plus the wrapper's partner metadata, goes to notifySuccess.
 */
package app.dispatch

import app.request.FlowControl
import app.update.JsonName
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationSummaryData
import com.welsavel.ignite.cl.aidl.client.models.Progress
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
 * Handles response from get application details APIs of AIDL client
 */
class AppDetailsResponseHandler(
    private val logger: IgniteLogger?,
    private val commandCompleteListener: FlowControl.CommandCompleteListener,
    private val responseCallback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
    abortOnFailure: Boolean
    ) : BaseTaskResponseHandler(abortOnFailure){
        override fun onStart(data: String?) {
            logger?.log("Get application details start $data")
            notifyTaskStarted(data, responseCallback)
        }

        override fun onSuccess(data: String?) {
            logger?.log("Get application details success $data")
            // A null payload skips parsing and notification, so neither the callback nor the
            // listener hears of this success.
            data?.let {
                val responseData = Data.fromJson(it)
                val json = JSONObject(responseData.jsonData)
                // Builds the summary through its primary constructor, reading each parameter
                // from the JSON field named by @JsonName or by the property itself
                val properties = ApplicationSummaryData::class.memberProperties
                // Arguments come out in constructor parameter order, which lets the array be
                // spread positionally into call below; a parameter with no same-named member
                // property gets null.
                val arguments = ApplicationSummaryData::class.primaryConstructor?.parameters?.map { parameter ->
                    val property = properties.firstOrNull { candidate -> candidate.name == parameter.name }
                    if (property != null) {
                        // Only a JsonName annotation on the backing field is seen here, not one
                        // placed only on the getter or parameter.
                        val name = property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                            ?: property.name
                        // Types are matched exactly, so Int and Int? take different branches; the
                        // non-null getters throw JSONException when the key is missing or its
                        // value cannot be converted.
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
                                        val array = json.optJSONArray(name)
                                        // A missing or non-array value yields null rather than an
                                        // empty list, and any element that is not a JSON object
                                        // makes getJSONObject throw.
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
                // With no primary constructor both arguments and the call result are null, which
                // is reported as a JSONException.
                val applicationSummaryData = ApplicationSummaryData::class.primaryConstructor?.call(*(arguments ?: emptyArray()))
                    ?: throw JSONException("Unable to parse json")
                val response = AppDetailsResponse(null, applicationSummaryData.applicationSummary)
                response.partnerMetaData = responseData.partnerMetadata
                notifySuccess(response,responseCallback,commandCompleteListener)
            }
        }

        override fun onError(data: String?) {
            logger?.log("Get application details failed with data: $data")
            handleErrorJson(data,commandCompleteListener,responseCallback)
        }

        override fun onScheduled(data: String?) {
            logger?.log("Get applications details scheduled")
            notifyTaskScheduled(data, responseCallback)
        }
    }
