/*
 * Declares an Android service client contract that is also a ServiceConnection: it reports
 * connection state, connects and disconnects through connection callbacks, and sends app-list,
 * details, inventory, install, action and task requests whose answers come back through typed
 * response callbacks. The nested helper object maps Kotlin classes to and from org.json objects by
 * reflection, using a JsonName annotation on the backing field as the key or else the property
 * name. Its small readers turn a missing key or JSON null into Kotlin null. runSafely returns a
 * default and logs a fixed set of exception types while rethrowing all others, and the thread
 * helpers send work to the main looper.
 */
package ignite.bridge

import android.content.ServiceConnection
import android.os.BadParcelableException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.util.Log

import app.update.JsonName

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException

import logging.IgniteLogger

import sdk.ignite.client.IgniteClient

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

import org.json.JSONArray
import org.json.JSONObject

/**
 * Being a ServiceConnection, an implementer also receives the Android bind and unbind callbacks,
 * so one object can be passed to bindService; the request methods return nothing and report only
 * through their callback, and cancelTask has no callback at all.
 */
interface IgniteServiceClient : ServiceConnection, IgniteConnection {

    /**
     * Checks whether the client is currently connected to the service.
     *
     * @return **true** if connected, **false** otherwise.
     */
    fun isConnected(): Boolean

    /**
     * Establishes a connection to the service.
     *
     * @param callback Callback to invoke when the connection attempt completes.
     */
    override fun connect(callback: IConnectionCallback)

    /**
     * Disconnects from the service.
     *
     * @param callback Callback to invoke when disconnection completes.
     */
    override fun disconnect(callback: IConnectionCallback?)

    /**
     * Retrieves the version of the connected service.
     *
     * @return The service version as a string, or null if unavailable.
     */
    fun version(): String?

    /**
     * Retrieves the list of applications from the service.
     *
     * @param callback Callback to handle the response.
     * @param params Request parameters.
     * @param extras Additional request data.
     */
    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
        params: Bundle = Bundle(),
        extras: Bundle = Bundle(),
    )

    /**
     * Retrieves details for a specific application.
     *
     * @param packageName The package name of the application.
     * @param callback Callback to handle the response.
     * @param params Request parameters.
     * @param extras Additional request data.
     */
    fun getApplicationDetails(
        packageName: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
        params: Bundle = Bundle(),
        extras: Bundle = Bundle(),
    )

    /**
     * Retrieves the inventory of app packages from the service.
     *
     * @param callback    Callback to handle the response.
     * @param params      Request parameters.
     * @param extras      Additional request data.
     */
    fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        params: Bundle,
        extras: Bundle,
    )

    /**
     * Installs the specified applications.
     *
     * @param applications List of application package names to install.
     * @param callback Callback to handle the response.
     * @param params Request parameters.
     * @param extras Additional request data.
     */
    fun installApplications(
        applications: List<String?>,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        params: Bundle = Bundle(),
        extras: Bundle = Bundle(),
    )

    /**
     * Performs a specific action on an application.
     *
     * @param packageName The package name of the target application.
     * @param action The action to perform.
     * @param params Request parameters.
     * @param callback Callback to handle the response.
     */
    fun performAction(
        packageName: String,
        action: String,
        params: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    )

    /**
     * Retrieves information about a specific task.
     *
     * @param taskId       The identifier of the task.
     * @param params       Request parameters.
     * @param callback     Callback to handle the response.
     */
    fun getTaskInfo(
        taskId: String?,
        params: Bundle,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
    )

    /**
     * Cancels a specific task.
     *
     * @param taskId      The identifier of the task.
     * @param params      Request parameters.
     */
    fun cancelTask(
        taskId: String?,
        params: Bundle,
    )

    /**
     * Stateless helpers shared by implementers; toJson and fromJson call themselves for nested
     * classes and lists of classes, so the key and type rules below apply at every depth.
     */
    object IgniteHelpers {

        // Only properties declared directly on kClass are written; inherited ones are skipped.
        // Each value is read through property.call with obj as receiver, so kClass must be obj's
        // class or a class it extends.
        fun <V : Any> toJson(obj: V, kClass: KClass<*>): JSONObject {
            val jsonObject = JSONObject()
            val propertyList: Collection<KProperty1<*, *>> = kClass.declaredMemberProperties

            propertyList.forEach { property: KProperty1<*, *> ->
                var propertyValue: Any? = property.call(obj)
                // The key is taken only from annotations on the backing Java field, so a property
                // without a backing field, or one whose JsonName does not reach the field, is
                // written under its Kotlin name.
                val jsonStringKey: String? = property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                val finalJsonStringKey: String = jsonStringKey ?: property.name

                // Primitives, strings and their nullable forms are stored as they are.
                when (property.returnType) {
                    // Matching is by exact KType, so only these eight types keep their value
                    // unchanged; every other type, including other number types, goes to the else
                    // branch.
                    Boolean::class.java.kotlin.createType() -> Unit

                    Int::class.java.kotlin.createType() -> Unit

                    String::class.createType() -> Unit

                    Double::class.java.kotlin.createType() -> Unit

                    String::class.createType(
                        nullable = true,
                    ) -> Unit

                    Int::class.java.kotlin.createType(
                        nullable = true,
                    ) -> Unit

                    Double::class.java.kotlin.createType(
                        nullable = true,
                    ) -> Unit

                    Boolean::class.java.kotlin.createType(
                        nullable = true,
                    ) -> Unit

                    else -> {
                        // This asks whether the erased declared type can hold a java.util.List, so
                        // List and its supertypes such as Collection take this branch, while a
                        // property declared as ArrayList does not.
                        when (property.returnType.jvmErasure.java.isAssignableFrom(MutableList::class.java)) {
                            true -> {
                                // The getter's generic return type supplies the element type that
                                // erasure removes from the Kotlin type.
                                val type: Type? = property.javaGetter?.genericReturnType
                                if (type !is ParameterizedType) {
                                    // Lists without a known element type are left out.
                                    return@forEach
                                }
                                val cls = type.actualTypeArguments.first() as Class<*>
                                // Lists of String or Int keep their value as is; any other element
                                // type is turned into a JSONArray with each element converted by
                                // toJson and each null element written as JSONObject.NULL.
                                if (!cls.isAssignableFrom(String::class.java) && !cls.isAssignableFrom(Int::class.javaObjectType)) {
                                    propertyValue = (propertyValue as List<*>?)?.let { list ->
                                        JSONArray(list.map { element -> element?.let { toJson(obj = it, kClass = cls.kotlin) } ?: JSONObject.NULL })
                                    }
                                }
                            }

                            else -> {
                                // A nested object is converted by its erased declared class; a
                                // null one becomes JSONObject.NULL, so its key is still written as
                                // an explicit JSON null.
                                propertyValue = if (propertyValue != null) {
                                    toJson(obj = propertyValue, kClass = property.returnType.jvmErasure)
                                } else {
                                    JSONObject.NULL
                                }
                            }
                        }
                    }
                }

                // org.json's put removes the key when the value is null, so a null String, number,
                // Boolean or list is left out of the result, unlike a null nested object. Two
                // properties with the same key overwrite each other, and the later one wins.
                jsonObject.put(finalJsonStringKey, propertyValue)
            }

            return jsonObject
        }

        // Builds the object only through its primary constructor and returns null if the class has
        // none. Properties that are not constructor parameters are never set from the JSON.
        fun <V : Any> fromJson(json: String, kClass: KClass<V>): V? {
            val jsonObject = JSONObject(json)
            val propertyList = kClass.memberProperties

            // Parameters are mapped in declaration order, so the resulting array lines up with the
            // constructor's positions. Default parameter values are never used, because every slot
            // is filled.
            val javaObject: V? = kClass.primaryConstructor?.parameters?.map { parameter ->
                val prop: KProperty<*> = propertyList.single {
                    it.name == parameter.name
                }
                val jsonStringKey: String? = prop.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                val finalJsonStringKey: String = jsonStringKey ?: prop.name

                // Non-null types use the get readers, which throw JSONException when the key is
                // missing or its value cannot be coerced; the nullable types use the opt helpers
                // below.
                when (prop.returnType) {
                    Boolean::class.java.kotlin.createType() -> {
                        jsonObject.getBoolean(finalJsonStringKey)
                    }

                    Int::class.java.kotlin.createType() -> {
                        jsonObject.getInt(finalJsonStringKey)
                    }

                    String::class.createType() -> {
                        jsonObject.getString(finalJsonStringKey)
                    }

                    Double::class.java.kotlin.createType() -> {
                        jsonObject.getDouble(finalJsonStringKey)
                    }

                    String::class.createType(
                        nullable = true,
                    ) -> optStringOrNull(jsonObject, key = finalJsonStringKey)

                    Int::class.java.kotlin.createType(
                        nullable = true,
                    ) -> optIntOrNull(jsonObject, key = finalJsonStringKey)

                    Double::class.java.kotlin.createType(
                        nullable = true,
                    ) -> optDoubleOrNull(jsonObject, key = finalJsonStringKey)

                    Boolean::class.java.kotlin.createType(
                        nullable = true,
                    ) -> optBooleanOrNull(jsonObject, key = finalJsonStringKey)

                    else -> {
                        when (prop.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            true -> {
                                val type: Type? = prop.javaGetter?.genericReturnType
                                if (type is ParameterizedType) {
                                    val cls = type.actualTypeArguments.first() as Class<*>
                                    when {
                                        // String is tested before Int, and both go to the flat
                                        // readers; any other element type is read as a list of
                                        // nested objects.
                                        cls.isAssignableFrom(String::class.java) -> optStringArray(jsonObject, key = finalJsonStringKey)
                                        cls.isAssignableFrom(Int::class.javaObjectType) -> optIntList(jsonObject, key = finalJsonStringKey)

                                        else -> {
                                            val finalArray = mutableListOf<Any?>()
                                            // optJSONArray gives null when the key is missing or
                                            // its value is not an array, so the argument is null;
                                            // an empty array gives an empty list.
                                            jsonObject.optJSONArray(finalJsonStringKey)?.let {
                                                val size = it.length()
                                                if (size > 0) {
                                                    repeat(size) { index ->
                                                        val objectString: String = it.getJSONObject(index).toString()
                                                        finalArray.add(fromJson(json = objectString, kClass = cls.kotlin))
                                                    }
                                                }
                                                finalArray
                                            }
                                        }
                                    }
                                } else {
                                    // With no element type available from the getter, the
                                    // constructor receives null for this parameter.
                                    null
                                }
                            }

                            else -> {
                                // isNull is true for both a missing key and JSON null, so either
                                // case passes null instead of calling getJSONObject.
                                if (jsonObject.isNull(finalJsonStringKey).not()) {
                                    val objectString: String = jsonObject.getJSONObject(finalJsonStringKey).toString()
                                    fromJson(json = objectString, kClass = prop.returnType.jvmErasure)
                                } else {
                                    null
                                }
                            }
                        }
                    }
                }
            }?.toTypedArray()?.let {
                // Reflection checks the argument types here, so a value of the wrong type, or null
                // for a non-null parameter, fails inside call.
                val javaInstance = kClass.primaryConstructor?.call(*it)
                javaInstance
            }

            return javaObject
        }

        // The opt readers below share one rule: a missing key or JSON null gives Kotlin null, and
        // any other value goes to the matching get call, which throws if it cannot be coerced. For
        // example, {"n":null} gives null for "n", and {"n":"x"} makes getDouble throw.
        fun optStringOrNull(json: JSONObject, key: String): String? {
            return when {
                json.isNull(key).not() -> {
                    json.getString(key)
                }

                else -> null
            }
        }

        fun optDoubleOrNull(json: JSONObject, key: String): Double? {
            return when {
                json.isNull(key).not() -> {
                    json.getDouble(key)
                }

                else -> null
            }
        }

        fun optBooleanOrNull(json: JSONObject, key: String): Boolean? {
            return when {
                json.isNull(key).not() -> {
                    json.getBoolean(key)
                }

                else -> null
            }
        }

        fun optIntOrNull(json: JSONObject, key: String): Int? {
            return when {
                json.isNull(key).not() -> {
                    json.getInt(key)
                }

                else -> null
            }
        }

        // Gives the same result as optStringList.
        fun optStringArray(json: JSONObject, key: String): List<String>? {
            return when {
                json.isNull(key).not() -> {
                    json.getJSONArray(key).toStringList()
                }

                else -> null
            }
        }

        fun optIntList(json: JSONObject, key: String): List<Int>? {
            return when {
                json.isNull(key).not() -> {
                    val array = json.getJSONArray(key)
                    // Builds the list by index, so one element that cannot be read as an int
                    // throws and stops the whole read.
                    List(array.length()) { index -> array.getInt(index) }
                }

                else -> null
            }
        }

        // Keeps array order; an empty array gives an empty list.
        fun JSONArray.toStringList(): List<String> {
            val finalList = mutableListOf<String>()
            val size = this.length()
            if (size > 0) {
                repeat(size) { index ->
                    finalList.add(getString(index))
                }
            }
            return finalList
        }

        fun optStringList(json: JSONObject, key: String): List<String>? {
            return when {
                json.isNull(key).not() -> {
                    json.getJSONArray(key).toStringList()
                }

                else -> null
            }
        }

        // The receiver is not used in the body. The result falls back to defaultValue when command
        // returns null or one of the listed exceptions is caught.
        fun <R> IgniteClient.runSafely(
            defaultValue: R,
            logger: IgniteLogger?,
            command: () -> Any?,
        ): R {
            var retValue: R = defaultValue
            try {
                // Because R is erased, the as? R cast checks nothing at run time; only a null
                // result falls back here, and a value of the wrong type shows up at the caller.
                retValue = (command() as? R) ?: defaultValue
            } catch (exception: Throwable) {
                // Only these types are swallowed, and the default is returned. Anything else, such
                // as ClassCastException, JSONException or any Error, is rethrown to the caller.
                if (exception is SecurityException || exception is BadParcelableException || exception is IllegalArgumentException || exception is NullPointerException || exception is IllegalStateException || exception is NetworkOnMainThreadException || exception is UnsupportedOperationException || exception is RemoteException || exception is IgniteServiceSdkException) {
                    val isLogged = logger?.run {
                        logException(exception)
                    }
                    // Log.e runs when logger is null or when its logException returns null.
                    isLogged ?: Log.e("[Ignite Services SDK]", "logger exception", exception)
                } else {
                    throw exception
                }
            }
            return retValue
        }

        // A new Handler on the main looper is made for each call. The action always runs later as
        // a queued message, even when called from the main thread.
        fun postOnMainThread(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post {
                action()
            }
        }

        // Runs the action at once when already on the main looper, so it finishes before this
        // returns. On other threads, including ones with no looper, where myLooper is null, it is
        // posted and runs later.
        fun runOnUiThread(action: () -> Unit) {
            when (Looper.myLooper() == Looper.getMainLooper()) {
                true -> {
                    action()
                }

                else -> {
                    postOnMainThread(action = action)
                }
            }
        }
    }
}
