/*
 * Turns install-task callbacks into typed results for the client callback and the command flow.
 * onError and onSuccess decode the metadata string into Data, parse its jsonData, and build an
 * object by reflection: each primary-constructor parameter is matched by name to a property, and
 * its JSON key comes from a JsonName annotation or the property name. onError builds an
 * AIDLInstallationError and passes it to handleError. onSuccess builds an Application, wraps it in
 * a PerformActionResponse and calls notifySuccess. onStart and onScheduled pass the raw metadata
 * straight to the base notifiers. The two reflection blocks differ only in their target class.
 */
package app.dispatch

import app.request.FlowControl
import app.update.JsonName
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.bridge.IgniteServiceClient.IgniteHelpers
import java.lang.reflect.ParameterizedType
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

/**
 * Holds the listener and the optional callback that the base-class notify helpers receive, and
 * passes handleCode14 to the base constructor unchanged.
 */
class InstallResponseHandler(
    val logger: IgniteLogger?,
    val completeListener: FlowControl.CommandCompleteListener,
    val responseCallback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    handleCode14: Boolean
) : BaseTaskResponseHandler(handleCode14) {
    /**
     * When metadata is null nothing is parsed and handleError is not called. Malformed JSON throws
     * out of this method.
     */
    override fun onError(metadata: String?) {
        logger?.error("Installation failed for with error: $metadata")
        metadata?.let {
            val data = Data.fromJson(it)
            val json = JSONObject(data.jsonData)

            // Builds the constructor arguments by reflection, reading each property from its JSON key
            val kClass = AIDLInstallationError::class
            val properties = kClass.memberProperties
            val primaryConstructor = kClass.primaryConstructor
            val parameters = primaryConstructor?.parameters
            // Yields one argument per constructor parameter, in parameter order. A parameter with
            // no property of the same name gets a null argument, because property?.let skips the
            // block.
            val args = parameters?.map { param ->
                // we want to strictly match by param name
                val property = properties.find { it.name == param.name }

                property?.let {
                    val backingField = it.javaField
                    val keySet = backingField?.annotations?.filterIsInstance<JsonName>()
                    // A property annotated JsonName("a") reads key "a". Without the annotation, a
                    // property named b reads key "b". Only the first JsonName found is used.
                    val firstKey = keySet?.firstOrNull()?.value ?: property.name

                    return@map when {
                        // The types are compared exactly. A non-null Int matches only this branch,
                        // and Int? falls through to the nullable branches below. The get calls
                        // throw JSONException when the key is missing or the value has the wrong
                        // type.
                        it.returnType == Boolean::class.createType() -> json.getBoolean(firstKey)
                        it.returnType == Int::class.createType() -> json.getInt(firstKey)
                        it.returnType == String::class.createType() -> json.getString(firstKey)
                        it.returnType == Double::class.createType() -> json.getDouble(firstKey)
                        // nullable
                        it.returnType == String::class.createType().withNullability(true) -> IgniteHelpers.optStringOrNull(json, firstKey)
                        it.returnType == Int::class.createType().withNullability(true) -> IgniteHelpers.optIntOrNull(json, firstKey)
                        it.returnType == Double::class.createType().withNullability(true) -> IgniteHelpers.optDoubleOrNull(json, firstKey)
                        it.returnType == Boolean::class.createType().withNullability(true) -> IgniteHelpers.optBooleanOrNull(json, firstKey)
                        (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) -> {
                            val type = it.javaGetter?.genericReturnType
                            if (type is ParameterizedType) {
                                // The cast requires the first type argument to be a plain class.
                                // Any other Type form throws ClassCastException here.
                                val elementClass = type.actualTypeArguments.first() as Class<*>
                                when {
                                    // String and boxed Integer elements go to the helpers. Any
                                    // other element class expects an array of JSON objects, each
                                    // decoded by fromJson. A missing key gives a null list through
                                    // optJSONArray.
                                    elementClass.isAssignableFrom(String::class.java) -> IgniteHelpers.optStringArray(json, firstKey)
                                    elementClass.isAssignableFrom(Int::class.javaObjectType) -> IgniteHelpers.optIntList(json, firstKey)
                                    else -> json.optJSONArray(firstKey)?.let {
                                        mutableListOf<Any?>().apply {
                                            // The range is half-open, so an empty JSON array
                                            // produces an empty list. getJSONObject throws if an
                                            // item is not an object.
                                            for (i in 0..<it.length()) {
                                                val itemJson = it.getJSONObject(i)
                                                add(IgniteHelpers.fromJson(itemJson.toString(), elementClass.kotlin))
                                            }
                                        }
                                    }

                                }
                            } else {
                                // A getter that is absent or has no type arguments gives a null
                                // list.
                                null
                            }
                        }

                        // isNull is true for both a missing key and an explicit JSON null. Either
                        // way the argument is null.
                        json.isNull(firstKey) -> null
                        else -> json.getJSONObject(firstKey).let {
                            // Every other type reaches here, and that includes scalars not listed
                            // above. The value must be a JSON object, or getJSONObject throws. It
                            // is decoded into the property's erased class.
                            IgniteHelpers.fromJson(it.toString(), property.returnType.jvmErasure)
                        }
                    }
                }
            } ?: emptyList() // fallback for null list
            // A missing primary constructor is reported as a JSONException. taskId is not a
            // constructor argument, so it is set after construction from the Data envelope.
            val installError = (primaryConstructor?.call(*args.toTypedArray()) ?: throw JSONException("Unable to parse json")).apply {
                this.taskId = data.taskId
            }

            // handleError receives both follow-up actions built from this handler and chooses
            // which one to use.
            handleError(installError, TaskErrorAction(this, installError), TaskPerformNextAction(this))
        }
    }

    /**
     * This mirrors onError, but builds an Application and reports success. A null metadata value
     * skips notification.
     */
    override fun onSuccess(metadata: String?) {
        logger?.info("Launch successful for $metadata")
        metadata?.let {
            val data = Data.fromJson(it)
            val json = JSONObject(data.jsonData)

            // Builds the constructor arguments by reflection, reading each property from its JSON key
            val kClass = Application::class
            val properties = kClass.memberProperties
            val primaryConstructor = kClass.primaryConstructor
            val parameters = primaryConstructor?.parameters
            val args = parameters?.map { param ->
                // we want to strictly match by param name
                val property = properties.find { it.name == param.name }

                property?.let {
                    val backingField = it.javaField
                    val keySet = backingField?.annotations?.filterIsInstance<JsonName>()
                    val firstKey = keySet?.firstOrNull()?.value ?: property.name

                    return@map when {
                        it.returnType == Boolean::class.createType() -> json.getBoolean(firstKey)
                        it.returnType == Int::class.createType() -> json.getInt(firstKey)
                        it.returnType == String::class.createType() -> json.getString(firstKey)
                        it.returnType == Double::class.createType() -> json.getDouble(firstKey)
                        // nullable
                        it.returnType == String::class.createType().withNullability(true) -> IgniteHelpers.optStringOrNull(json, firstKey)
                        it.returnType == Int::class.createType().withNullability(true) -> IgniteHelpers.optIntOrNull(json, firstKey)
                        it.returnType == Double::class.createType().withNullability(true) -> IgniteHelpers.optDoubleOrNull(json, firstKey)
                        it.returnType == Boolean::class.createType().withNullability(true) -> IgniteHelpers.optBooleanOrNull(json, firstKey)
                        (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) -> {
                            val type = it.javaGetter?.genericReturnType
                            if (type is ParameterizedType) {
                                val elementClass = type.actualTypeArguments.first() as Class<*>
                                when {
                                    elementClass.isAssignableFrom(String::class.java) -> IgniteHelpers.optStringArray(json, firstKey)
                                    elementClass.isAssignableFrom(Int::class.javaObjectType) -> IgniteHelpers.optIntList(json, firstKey)
                                    else -> json.optJSONArray(firstKey)?.let {
                                        mutableListOf<Any?>().apply {
                                            for (i in 0..<it.length()) {
                                                val itemJson = it.getJSONObject(i)
                                                add(IgniteHelpers.fromJson(itemJson.toString(), elementClass.kotlin))
                                            }
                                        }
                                    }

                                }
                            } else {
                                null
                            }
                        }

                        json.isNull(firstKey) -> null
                        else -> json.getJSONObject(firstKey).let {
                            IgniteHelpers.fromJson(it.toString(), property.returnType.jvmErasure)
                        }
                    }
                }
            } ?: emptyList() // fallback for null list
            // call throws if an argument does not fit its parameter, for example a null from an
            // unmatched name passed to a non-null parameter.
            val taskResult = primaryConstructor?.call(*args.toTypedArray()) ?: throw JSONException("Unable to parse json")

            // taskId is required here, and the double-bang throws NullPointerException when the
            // envelope lacks it. partnerMetadata is passed through unchanged.
            notifySuccess(PerformActionResponse(data.taskId!!, taskResult, data.partnerMetadata), responseCallback, completeListener)
        }
    }

    /**
     * The metadata is logged and forwarded as is, without Data decoding.
     */
    override fun onStart(metadata: String?) {
        logger?.info("Installation started for $metadata")
        notifyTaskStarted(metadata, responseCallback)
    }

    /**
     * Unlike the other callbacks, this one logs nothing before forwarding.
     */
    override fun onScheduled(metadata: String?) {
        notifyTaskScheduled(metadata, responseCallback)
    }
}
