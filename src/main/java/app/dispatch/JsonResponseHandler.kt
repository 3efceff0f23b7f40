/*
 * Turns string responses into model objects and passes them to the registered listener. Each
 * response is first read as a Data wrapper, and its jsonData is parsed into a JSONObject. That
 * JSON is then mapped by reflection onto the primary constructor of Session (on success) or Error
 * (on failure). After delivery, statusListener is moved to PERFORM_NEXT or ERROR. Because the
 * constructor's callback is not kept, setListener must be called before a response arrives, or the
 * built model goes nowhere.
 */
package app.dispatch

import ignite.bridge.IgniteServiceClient.IgniteHelpers.fromJson
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optBooleanOrNull
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optDoubleOrNull
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optIntList
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optIntOrNull
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optStringArray
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optStringOrNull
import app.request.FlowControl
import app.session.SessionClient
import app.update.JsonName
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import sdk.ignite.client.IgniteBaseClient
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

/**
 * failureListener receives the raw error string, and statusListener receives phase changes. Both
 * are optional.
 */
class JsonResponseHandler(
    callback: SessionClient.Listener?,
    @JvmField val failureListener: IgniteBaseClient.ResponseListener?,
    @JvmField val statusListener: FlowControl.CommandCompleteListener?
) : ResponseCallback() {

    // The listener passed to the constructor is not kept; it is set through setListener.
    @JvmField
    var listener: SessionClient.Listener? = null

    override fun setListener(newListener: SessionClient.Listener?) {
        listener = newListener
    }

    /**
     * A null s throws NullPointerException through !!. Any JSONException raised while building the
     * Session propagates, so neither listener is told anything.
     */
    override fun onSuccess(s: String?) {
        // Fields are read from data.jsonData, not from s directly.
        val data = Data.fromJson(s!!)
        val json = JSONObject(data.jsonData)

        // Builds the model through its primary constructor, reading each parameter from the JSON
        // field named by @JsonName or, without one, by the property name.
        val session = Session::class.memberProperties.run {
            // If Session has no primary constructor, let yields null and the elvis below throws
            // JSONException.
            Session::class.primaryConstructor?.let { constructor ->
                constructor.call(*constructor.parameters.map {
                    firstOrNull { property -> property.name == it.name }?.let { property ->
                        val name = property.javaField?.annotations?.filterIsInstance<JsonName>()
                            ?.firstOrNull()?.value ?: property.name

                        // The match is on the exact type, nullability included. A non-null Int
                        // property uses getInt, which throws JSONException when the key is missing
                        // or not convertible. An Int? property goes to optIntOrNull instead.
                        when (property.returnType) {
                            Boolean::class.createType() -> json.getBoolean(name)
                            Int::class.createType() -> json.getInt(name)
                            String::class.createType() -> json.getString(name)
                            Double::class.createType() -> json.getDouble(name)

                            String::class.createType().withNullability(true) -> optStringOrNull(json, name)
                            Int::class.createType().withNullability(true) -> optIntOrNull(json, name)
                            Double::class.createType().withNullability(true) -> optDoubleOrNull(json, name)
                            Boolean::class.createType().withNullability(true) -> optBooleanOrNull(json, name)

                            else -> property.returnType.jvmErasure.let { c ->
                                if (c.java.isAssignableFrom(List::class.java)) {
                                    // The element type comes from the getter's generic signature.
                                    // Only the first type argument is used, and it is cast to
                                    // Class<*>. A non-parameterized return type yields null for
                                    // the argument.
                                    property.javaGetter?.genericReturnType?.let { type ->
                                        if (type is ParameterizedType) {
                                            type.actualTypeArguments.first() as Class<*>

                                        } else null
                                    }?.let {
                                        // String and Int elements use the array helpers. Any other
                                        // element class has each array entry parsed as an object
                                        // with fromJson. A missing array gives null.
                                        when {
                                            it.isAssignableFrom(String::class.java) -> optStringArray(
                                                json, name
                                            )
                                            // javaObjectType is java.lang.Integer, the boxed class
                                            // that appears as the generic type argument, so this
                                            // is not the primitive int.
                                            it.isAssignableFrom(Int::class.javaObjectType) -> optIntList(
                                                json, name
                                            )
                                            else -> json.optJSONArray(name)?.run {
                                                (0 until length()).map { i ->
                                                    fromJson(getJSONObject(i).toString(), it.kotlin)
                                                }
                                            }
                                        }
                                    }

                                } else if (!json.isNull(name)) {
                                    // Other types are nested objects. isNull is true for both a
                                    // missing key and JSON null, and both give null. getJSONObject
                                    // throws if the value exists but is not an object.
                                    fromJson(json.getJSONObject(name).toString(), c)
                                } else null
                            }
                        }

                    }
                }.toTypedArray())
            }
        } ?: throw JSONException("Unable to parse json")
        // With no listener the Session is discarded, but the phase change below still happens.
        listener?.onSession(session)

        // The phase advances only after the session has been handed to the listener.
        statusListener?.onPhaseChanged(FlowControl.Phase.PERFORM_NEXT)
    }

    /**
     * A null error string returns before any listener, failureListener or statusListener is
     * notified.
     */
    override fun onError(s: String?) {
        s ?: return

        // Uses the same mapping as onSuccess, applied to Error. Here the JSONObject is the run
        // receiver, so the bare get, opt and isNull calls read from it.
        listener?.onError(
            Data.fromJson(s).let { data ->
                (JSONObject(data.jsonData).run {
                    // Properties are captured here because the run receiver is the JSONObject, not
                    // the property list.
                    val properties = Error::class.memberProperties
                    Error::class.primaryConstructor?.let { constructor ->
                        constructor.call(*constructor.parameters.map {
                            properties.firstOrNull { property -> property.name == it.name }?.let { property ->
                                val name = property.javaField?.annotations?.filterIsInstance<JsonName>()
                                    ?.firstOrNull()?.value ?: property.name

                                // For example, a String property whose key is absent makes
                                // getString throw, which ends onError before failureListener or
                                // statusListener is reached.
                                when (property.returnType) {
                                    Boolean::class.createType() -> getBoolean(name)
                                    Int::class.createType() -> getInt(name)
                                    String::class.createType() -> getString(name)
                                    Double::class.createType() -> getDouble(name)

                                    String::class.createType().withNullability(true) -> optStringOrNull(this, name)
                                    Int::class.createType().withNullability(true) -> optIntOrNull(this, name)
                                    Double::class.createType().withNullability(true) -> optDoubleOrNull(this, name)
                                    Boolean::class.createType().withNullability(true) -> optBooleanOrNull(this, name)

                                    else -> property.returnType.jvmErasure.let { c ->
                                        if (c.java.isAssignableFrom(List::class.java)) {
                                            property.javaGetter?.genericReturnType?.let { type ->
                                                if (type is ParameterizedType) {
                                                    type.actualTypeArguments.first() as Class<*>

                                                } else null
                                            }?.let {
                                                when {
                                                    it.isAssignableFrom(String::class.java) -> optStringArray(this, name)
                                                    it.isAssignableFrom(Int::class.javaObjectType) -> optIntList(this, name)
                                                    else -> optJSONArray(name)?.run {
                                                        (0 until length()).map { i ->
                                                            fromJson(getJSONObject(i).toString(), it.kotlin)
                                                        }
                                                    }
                                                }
                                            }

                                        } else if (!isNull(name)) {
                                            fromJson(getJSONObject(name).toString(), c)
                                        } else null
                                    }
                                }

                            }
                        }.toTypedArray())
                    }
                } ?: throw JSONException("Unable to parse json")).apply { taskId = data.taskId }
            }
        )

        // failureListener gets the original unparsed string, not the Error. It is called after
        // listener.onError and before the ERROR phase is signalled.
        failureListener?.onDataReceived(s)
        statusListener?.onPhaseChanged(FlowControl.Phase.ERROR)
    }
}
