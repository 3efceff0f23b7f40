package sdk.ignite.client

import android.os.Bundle
import android.util.Log
import app.update.JsonName
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import aidl.RemoteService
import ignite.bridge.IgniteServiceClient.IgniteHelpers
import ignite.bridge.IgniteServiceClient.IgniteHelpers.runSafely
import logging.IgniteLogger
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/**
 * Base class for all Ignite Client SDK.
 * Provides utility methods for communication with the Ignite Service
 */
abstract class IgniteBaseClient(
    val service: RemoteService?,
    val logger: IgniteLogger?
) : IgniteClient {
    interface ResponseListener {
        @Throws(JSONException::class)
        fun onDataReceived(value: String)
    }

    /**
     * Turns a raw JSON response into an Error and hands it to the callback's onError; a null
     * callback still parses, so malformed input still throws.
     */
    class CallbackResponseListener(private val callback: IResponseCallback<*, Error, *>?) :
        ResponseListener {
        @Throws(JSONException::class)
        override fun onDataReceived(value: String) {
            val data = Data.fromJson(value)
            val json = JSONObject(data.jsonData)
            val properties = Error::class.memberProperties
            // Reads a JSON value for each primary constructor parameter, using the matching property's type
            val args = Error::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name }
                if (property != null) {
                    // A JsonName annotation on the backing field overrides the JSON key; otherwise
                    // the Kotlin property name is used.
                    val name = property.javaField?.annotations
                        ?.filterIsInstance<JsonName>()
                        ?.firstOrNull()
                        ?.value
                        ?: property.name
                    // Compares exact KTypes, so nullable variants need their own branches below;
                    // createType() alone yields the non-nullable type.
                    when (property.returnType) {
                        // The get* readers throw JSONException when the key is missing, so
                        // non-nullable properties act as required keys.
                        Boolean::class.createType() -> json.getBoolean(name)
                        Int::class.createType() -> json.getInt(name)
                        String::class.createType() -> json.getString(name)
                        Double::class.createType() -> json.getDouble(name)
                        // Nullable properties go through the opt helpers so that a missing key
                        // does not throw.
                        String::class.createType().withNullability(true) -> IgniteHelpers.optStringOrNull(json, name)
                        Int::class.createType().withNullability(true) -> IgniteHelpers.optIntOrNull(json, name)
                        Double::class.createType().withNullability(true) -> IgniteHelpers.optDoubleOrNull(json, name)
                        Boolean::class.createType().withNullability(true) -> IgniteHelpers.optBooleanOrNull(json, name)
                        else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            val type = property.javaGetter?.genericReturnType
                            if (type is ParameterizedType) {
                                // Only the first type argument is read, as the element class of
                                // the list.
                                val itemClass = type.actualTypeArguments.first() as Class<*>
                                if (itemClass.isAssignableFrom(String::class.java)) {
                                    IgniteHelpers.optStringList(json, name)
                                } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                    IgniteHelpers.optIntList(json, name)
                                } else {
                                    // Element types other than String and Int are decoded one JSON
                                    // object at a time.
                                    val items = ArrayList<Any?>()
                                    val array = json.optJSONArray(name)
                                    if (array != null) {
                                        for (i in 0 until array.length()) {
                                            items.add(
                                                IgniteHelpers.fromJson(
                                                    array.getJSONObject(i).toString(),
                                                    itemClass.kotlin
                                                )
                                            )
                                        }
                                        items
                                    } else {
                                        // An absent or null array gives null, not an empty list.
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        } else if (!json.isNull(name)) {
                            IgniteHelpers.fromJson(
                                json.getJSONObject(name).toString(),
                                property.returnType.jvmErasure
                            )
                        } else {
                            null
                        }
                    }
                } else {
                    // A constructor parameter with no property of the same name receives null.
                    null
                }
            }?.toTypedArray()
            // Arguments are passed by position in constructor parameter order. With no primary
            // constructor, call yields null and JSONException is thrown.
            val error = Error::class.primaryConstructor?.call(*(args ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")
            // The task id comes from the Data envelope, not from the JSON body.
            error.taskId = data.taskId
            callback?.onError(error)
        }
    }

    /**
     * Adds a key-value pair to the metadata bundle indicating the SDK version being used.
     *
     * If the metadata already contains a value for the key, the new value will overwrite the existing one.
     *
     * @param metadata The metadata bundle to which the SDK version information will be added.
     * @return The same bundle, now containing the SDK version information.
     */
    internal fun addSdkVersion(metadata: Bundle): Bundle {
        // Overwrites any value already stored under this key.
        metadata.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "1.1.0")
        return metadata
    }

    /**
     * Validates the bundle size and service connection status.
     * If any validation fails, it logs the error and invokes the callback's onError method.
     *
     * @param isServiceConnected Boolean indicating if the service is connected.
     * @param metadata Bundle containing metadata to be validated.
     * @param callback Optional callback to handle validation errors.
     * @param loggerTag Optional value passed on to the reported error.
     * @param loggerDebugMessage Optional debug message for logging.
     * @return Boolean indicating if validation passed (true) or failed (false).
     */
    fun validateMetadata(
        isServiceConnected: Boolean,
        metadata: Bundle,
        callback: IResponseCallback<*, Error, *>? = null,
        loggerTag: String? = null,
        loggerDebugMessage: String = ""
    ): Boolean {
        val (message, error) = when {
            // The size check runs first, so oversized metadata reports code 23 even when the
            // service is also disconnected. Six keys fail and five pass.
            metadata.size() > 5 -> {
                "Metadata is not valid" to Error(
                    23,
                    "Metadata is not valid",
                    loggerTag,
                    metadata.getString("partnerMetadata")
                )
            }

            !isServiceConnected -> {
                "Ignite Service is not connected" to Error(
                    25,
                    "Ignite Service is not connected",
                    loggerTag,
                    metadata.getString("partnerMetadata")
                )
            }

            else -> null to null
        }

        // Both values are set together. Only the else branch leaves them null, and that means
        // validation passed.
        if (message != null && error != null) {
            Log.e("[Ignite Services SDK]", message)
            callback?.onError(error)
            logger?.log("$loggerDebugMessage $message")
            return false
        }

        return true
    }

    /**
     * Runs the given command with this client's logger and returns its result.
     *
     * @param Model The type of the return value.
     * @param default The fallback value handed over together with the command.
     * @param command The command to run.
     * @return The result of the command execution.
     */
    fun <Model> execute(default: Model, command: () -> Any?): Model {
        return runSafely(default, logger, command)
    }
}
