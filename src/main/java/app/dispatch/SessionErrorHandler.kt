/*
 * Receives session results and errors as JSON strings and unwraps each through Data.fromJson. It
 * then builds a Session or Error model by reflection and hands it to the current listener. The
 * model is built by parse, which gets each constructor argument from valueOf. valueOf reads scalar
 * values itself and passes lists and nested objects to listOrObjectValue. The listener can be
 * swapped at any time, and while it is null, results are still parsed but then dropped.
 */
package app.dispatch

import app.update.JsonName
import app.session.SessionClient
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import org.json.JSONException
import org.json.JSONObject
import ignite.bridge.IgniteServiceClient.IgniteHelpers.fromJson
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optBooleanOrNull
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optDoubleOrNull
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optIntList
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optIntOrNull
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optStringArray
import ignite.bridge.IgniteServiceClient.IgniteHelpers.optStringOrNull
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * The listener is a public JvmField var, so callers can replace it directly as well as through
 * setListener.
 */
internal class SessionErrorHandler(@JvmField var listener: SessionClient.Listener?) :
        ResponseCallback() {

    override fun setListener(newListener: SessionClient.Listener?) {
        this.listener = newListener
    }

    override fun onSuccess(json: String?) {
        // A null payload throws here through the !! operator. Malformed JSON or a missing required
        // key throws a JSONException out of the callback.
        val session = parse(Session::class, JSONObject(Data.fromJson(json!!).jsonData))
        listener?.onSession(session)
    }

    override fun onError(json: String?) {
        // Unlike onSuccess, a null error payload is ignored without any error.
        json ?: return
        val data = Data.fromJson(json)
        val error = parse(Error::class, JSONObject(data.jsonData))
        // taskId lives on the Data envelope rather than in the inner JSON, so it is set after the
        // model is built.
        error.taskId = data.taskId
        listener?.onError(error)
    }

    // Builds the model through its primary constructor, matching each parameter to the property of the same name.
    private fun <T : Any> parse(model: KClass<T>, json: JSONObject): T {
        val members = model.memberProperties
        val constructor = model.primaryConstructor ?: throw JSONException("Unable to parse json")
        val args = constructor.parameters.map { p ->
            val m = members.firstOrNull { it.name == p.name } ?: return@map null
            valueOf(m, json)
        }
        return constructor.call(*args.toTypedArray())
    }

    private fun valueOf(m: KProperty1<*, *>, json: JSONObject): Any? {
        // The JSON key comes from the JsonName annotation, else from the property name.
        val name = m.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value ?: m.name
        // Types must match exactly, and non-null and nullable types are separate cases. A Long
        // property therefore falls through to listOrObjectValue. The non-null getters throw when
        // the key is missing.
        return when (m.returnType) {
            Boolean::class.createType() -> json.getBoolean(name)
            Int::class.createType() -> json.getInt(name)
            String::class.createType() -> json.getString(name)
            Double::class.createType() -> json.getDouble(name)
            String::class.createType().withNullability(true) -> optStringOrNull(json, name)
            Int::class.createType().withNullability(true) -> optIntOrNull(json, name)
            Double::class.createType().withNullability(true) -> optDoubleOrNull(json, name)
            Boolean::class.createType().withNullability(true) -> optBooleanOrNull(json, name)
            else -> listOrObjectValue(m, json, name)
        }
    }

    private fun listOrObjectValue(m: KProperty1<*, *>, json: JSONObject, name: String): Any? {
        val erasure = m.returnType.jvmErasure
        // This is true for List and for its supertypes such as Collection or Any.
        if (erasure.java.isAssignableFrom(List::class.java)) {
            val type = m.javaGetter?.genericReturnType as? ParameterizedType ?: return null
            val genericTypeArg = type.actualTypeArguments.first() as Class<*>
            if (genericTypeArg.isAssignableFrom(String::class.java)) {
                return optStringArray(json, name)
            }
            // The element class comes from the generic signature, so List<Int> appears as
            // java.lang.Integer.
            if (genericTypeArg.isAssignableFrom(Int::class.javaObjectType)) {
                return optIntList(json, name)
            }
            // A missing array gives null. Each element must be a JSON object, or getJSONObject
            // throws.
            val jsonArray = json.optJSONArray(name) ?: return null
            return (0 until jsonArray.length()).map {
                val jsonObject = jsonArray.getJSONObject(it)
                fromJson(jsonObject.toString(), genericTypeArg.kotlin)
            }
        }
        // isNull is true both for an absent key and for an explicit JSON null.
        return if (json.isNull(name)) null else fromJson(json.getJSONObject(name).toString(), erasure)
    }

}
