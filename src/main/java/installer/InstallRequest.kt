/*
 * Validates install requests for one or more application identifiers and hands each valid one to
 * an ApiCommandProcessor as a three-step chain. execute works out authorization and metadata-size
 * flags and passes them to the base execute through a ProcessAction. processApplications copies
 * the metadata for each identifier, checks it with validateRequest (which reports failures through
 * buildError and the callback), submits a chain per valid application and flushes once.
 * ErrorCallbackAdapter turns a JSON error payload back into an InstallationError by reflection and
 * delivers it on the UI thread.
 */
package installer

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.request.ApiChain
import app.request.ApiCommandProcessor
import app.request.InstallStep
import app.request.LoadRequest
import app.update.JsonName
import aidl.RemoteService
import com.welsavel.ignite.aidl.sdk.R
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.bridge.IgniteServiceClient
import auth.AuthSession
import logging.IgniteLogger
import org.json.JSONException
import org.json.JSONObject
import sdk.ignite.client.IgniteBaseClient
import sdk.ignite.client.RequestDataHelper
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * Collaborators fall back to fresh default instances when not supplied; a null authorizer is read
 * as "not authorized" in execute.
 */
open class InstallRequest(
    service: RemoteService? = null,
    logger: IgniteLogger? = null,
    private val authorizer: AuthSession? = null,
    private val requestDataHelper: RequestDataHelper = RequestDataHelper(),
    private val apiCommandProcessor: ApiCommandProcessor = ApiCommandProcessor()
) : BaseRequest(service, logger) {

    /**
     * The result is the bundle returned by addSdkVersion, with the two resource-derived entries
     * added only when both the context and its resources are non-null; with a null context no
     * resource values are added.
     */
    open fun withResourceFlags(context: Context?, metadata: Bundle): Bundle = addSdkVersion(metadata).apply {
        context?.resources?.let {
            putBoolean("attributionRequired", it.getBoolean(R.bool.a))
            putInt("sdkFlowTypeKey", it.getInteger(R.integer.a))
        }
    }

    /**
     * An Application is attached only when at least one of applicationId, initialFileUri or
     * package name is present, and the package name falls back to the metadata entry when app is
     * null. For example, app == null with neither metadata key set gives an error whose
     * application is null.
     */
    open fun buildError(
        code: Int,
        message: String,
        metadata: Bundle,
        app: Application?,
        data: InstallationError.ErrorData? = null
    ): InstallationError {
        val applicationId = app?.applicationId
        val initialFileUri = metadata.getString("initialFileUri")
        val packageName = app?.packageName ?: metadata.getString("application_to_install_package_name")
        val application = if (applicationId != null || initialFileUri != null || packageName != null)
            Application(applicationId, initialFileUri, packageName)
        else null
        return InstallationError(
            code = code,
            message = message,
            errorMetadata = metadata.getString("partnerMetadata"),
            application = application,
            errorData = data
        )
    }

    /**
     * Checks run in a fixed priority and only the first failure is reported: a null app (code 24)
     * wins over oversized metadata (23), which wins over a disconnected service (25). For example,
     * app == null while disconnected reports only code 24. Returns false after logging and calling
     * onError, true when every check passes.
     */
    fun validateRequest(
        isConnected: Boolean,
        isMetadataOversized: Boolean,
        app: Application?,
        metadata: Bundle,
        appIdentifier: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?
    ): Boolean {
        val (errorMessage, errorResponse) = when {
            app == null -> "Input Data is not valid: $appIdentifier" to buildError(
                24,
                "Input Data is not valid: $appIdentifier",
                metadata,
                app,
                InstallationError.ErrorData(appIdentifier)
            )
            isMetadataOversized -> "Metadata is not valid" to buildError(
                23,
                "Metadata is not valid",
                metadata,
                app
            )
            !isConnected -> "Ignite Service is not connected" to buildError(
                25,
                "Ignite Service is not connected",
                metadata,
                app
            )
            else -> null to null
        }

        // The branches above set both values together, so they are either both non-null or both
        // null.
        if (errorMessage != null && errorResponse != null) {
            Log.e("[Ignite Services SDK]", errorMessage)
            callback?.onError(errorResponse)
            logger?.log("install(): $errorMessage")
            return false
        }
        return true
    }

    override fun execute(params: RequestParams) {
        // A missing authorizer counts as unauthorized instead of failing.
        val isAuthorized = authorizer?.isAuthorized() ?: false
        // Bundle.size() counts keys, so six or more entries mark the metadata as oversized; five
        // passes.
        val isMetadataOversized = params.bundle.size() > 5
        val action = ProcessAction(this, params, isAuthorized, isMetadataOversized)

        execute(Unit, action)
    }

    open fun processApplications(
        data: List<String>,
        metadata: Bundle,
        params: RequestParams,
        isConnected: Boolean,
        isMetadataOversized: Boolean
    ) {
        // List.mapNotNull is eager, so every identifier is validated and its error callback fired
        // before any chain is submitted in forEach.
        data
            .mapNotNull { appIdentifier ->
                // Each application gets its own copy of the metadata
                val uniqueMetadata = with(metadata) {
                    // deepCopy needs API 26; older devices use the Bundle copy constructor, which
                    // is shallow, so nested bundles or arrays can still be shared between
                    // applications there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) deepCopy() else Bundle(this)
                }
                val app = requestDataHelper.createApplication(appIdentifier, uniqueMetadata, params.packageName)

                // Rejected identifiers are dropped after validateRequest has already reported
                // them. The later app!! cannot throw, because validateRequest returns false
                // whenever app is null.
                if (!validateRequest(isConnected, isMetadataOversized, app, uniqueMetadata, appIdentifier, params.callback))
                    null
                else
                    requestDataHelper.getRequestData(app!!) to uniqueMetadata
            }
            .forEach { (dataArg, args) ->
                runInstallChain(
                    dataArg,
                    params.callback,
                    args,
                    params.action,
                    ErrorCallbackAdapter(
                        params.callback,
                        dataArg,
                        metadata
                    )
                )
            }
        // Submissions are collected first and flushed once, after all applications have been
        // queued.
        apiCommandProcessor.flush()
    }

    /**
     * Each chain runs an InstallStep with the flag true, then a LoadRequest that reports errors
     * through reAuthErrorAdapter, then a second InstallStep with the flag false. Both InstallSteps
     * share the same request data, callback, metadata and action.
     */
    fun runInstallChain(
        applicationRequestData: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        reAuthErrorAdapter: IgniteBaseClient.ResponseListener
    ) {
        apiCommandProcessor.submit(
            ApiChain(service, logger)
                .then(
                    InstallStep(
                        service, logger, authorizer, InstallStep.Params(applicationRequestData, callback, metadata, action, true)
                    )
                )
                .then(LoadRequest(authorizer, LoadRequest.Params(reAuthErrorAdapter)))
                .then(
                    InstallStep(
                        service, logger, authorizer, InstallStep.Params(applicationRequestData, callback, metadata, action, false)
                    )
                )
        )
    }

    /**
     * Receives a JSON string wrapping Data and reconstructs the matching InstallationError for the
     * caller's callback.
     */
    class ErrorCallbackAdapter(
        private val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        private val applicationRequestData: String,
        private val metadata: Bundle
    ) : IgniteBaseClient.ResponseListener {

        override fun onDataReceived(value: String) {
            // The application is parsed from the jsonData of the request data given at
            // construction, not from the received value.
            val oldApplication = JSONObject(Data.fromJson(applicationRequestData).jsonData).constructFromJson<Application>()
            val oldData = Data.fromJson(value)
            val installError = JSONObject(oldData.jsonData).constructFromJson<InstallationError>()

            // taskId is set through the Error view of the parsed object, copying it from the
            // received Data envelope.
            val installErrorTyped = installError as Error
            installErrorTyped.taskId = oldData.taskId
            val typedInstallError = installError as InstallationError
            with(typedInstallError) {
                // The rebuilt Application keeps the parsed applicationId and packageName but takes
                // initialFileUri from this adapter's metadata.
                application = with(oldApplication) {
                    Application(applicationId, metadata.getString("initialFileUri"), packageName)
                }

                // onError is posted to the UI thread; nothing is delivered when callback is null.
                IgniteServiceClient.IgniteHelpers.runOnUiThread { callback?.onError(this) }
            }
        }

        /**
         * Each primary-constructor parameter is matched by name to a member property, whose value
         * comes from valueFor; a parameter with no matching property receives null. Arguments are
         * passed positionally, and a JSONException is thrown when the class has no primary
         * constructor.
         */
        private inline fun <reified T : Any> JSONObject.constructFromJson(): T {
            val kClazz = T::class
            val members = kClazz.memberProperties
            val constructor = kClazz.primaryConstructor ?: throw JSONException("Unable to parse json")
            val parameters = constructor.parameters
                .map { param -> members.find { it.name == param.name }?.let { it.valueFor(this) } }
                .toTypedArray()
            return constructor.call(*parameters)
        }

        /**
         * The JSON key is the JsonName annotation on the backing field when present, otherwise the
         * property name. Non-null primitive and String types use JSONObject getters, which throw
         * JSONException when the key is missing. Nullable ones use the opt helpers. Any other type
         * is decoded as a nested object through fromJson, or becomes null when the key is JSON
         * null.
         */
        private inline fun KProperty1<*, *>.valueFor(json: JSONObject): Any? =
            (javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value ?: name)
                .let { key ->
                    when {
                        returnType == Boolean::class.createType() -> json.getBoolean(key)
                        returnType == Int::class.createType() -> json.getInt(key)
                        returnType == String::class.createType() -> json.getString(key)
                        returnType == Double::class.createType() -> json.getDouble(key)
                        returnType == String::class.createType().withNullability(true) -> IgniteServiceClient.IgniteHelpers.optStringOrNull(json, key)
                        returnType == Int::class.createType().withNullability(true) -> IgniteServiceClient.IgniteHelpers.optIntOrNull(json, key)
                        returnType == Double::class.createType().withNullability(true) -> IgniteServiceClient.IgniteHelpers.optDoubleOrNull(json, key)
                        returnType == Boolean::class.createType().withNullability(true) -> IgniteServiceClient.IgniteHelpers.optBooleanOrNull(json, key)
                        // This branch matches when the erased property type is List or one of its
                        // supertypes. The element type comes from the getter's generic return
                        // type, and a non-parameterized return type yields null.
                        returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                            javaGetter?.genericReturnType?.let { clazz ->
                                if (clazz is ParameterizedType) {
                                    (clazz.actualTypeArguments.first() as Class<*>).let {
                                        // String elements use optStringArray and Int elements use
                                        // optIntList, where Int is compared as its boxed class
                                        // because generic arguments are boxed. Any other element
                                        // class is decoded object by object through fromJson, and
                                        // a missing array yields null.
                                        when {
                                            it.isAssignableFrom(String::class.java)
                                            -> IgniteServiceClient.IgniteHelpers.optStringArray(json, key)
                                            it.isAssignableFrom(Int::class.javaObjectType)
                                            -> IgniteServiceClient.IgniteHelpers.optIntList(json, key)
                                            else -> json.optJSONArray(key)?.let { jsonArray ->
                                                (0 until jsonArray.length()).map { index ->
                                                    IgniteServiceClient.IgniteHelpers.fromJson(jsonArray.getJSONObject(index).toString(), it.kotlin)
                                                }
                                            }
                                        }
                                    }
                                } else null
                            }
                        }
                        else -> if (!json.isNull(key)) IgniteServiceClient.IgniteHelpers.fromJson(json.getJSONObject(key).toString(), this.returnType.jvmErasure)
                        else null
                    }
                }
    }

}
