/*
 * Builds the Application a service request carries and serializes it. createApplication decides
 * whether the identifier is a package name or a service id and records the package in the request
 * metadata; getRequestData wraps the application's JSON in a Data envelope.
 */
package sdk.ignite.client

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.bridge.IgniteServiceClient.IgniteHelpers

/**
 * Turns the app identifiers of an install request into the applications sent to the service.
 */
open class RequestDataHelper {

    /**
     * [appIdentifier] is either a package name (e.g. "com.example.game") or the service's id of the
     * app; in the latter case [packageName] is the package, when known. A blank identifier is not
     * valid and gives null. The package name to install is also put in [metadata] (the request's own
     * copy), where error reports look for it.
     */
    open fun createApplication(appIdentifier: String, metadata: Bundle, packageName: String?): Application? {
        if (appIdentifier.isBlank()) return null
        // matches tests the whole string, so "com.example.game" is a package name, while "game" or
        // "1x.game" is taken as a service id.
        val isPackageName = PACKAGE_NAME.matches(appIdentifier)
        val application = Application(
            applicationId = if (isPackageName) null else appIdentifier,
            initialFileUri = metadata.getString("initialFileUri"),
            packageName = if (isPackageName) appIdentifier else packageName,
        )
        // Nothing is written when the identifier is a service id and packageName is null.
        application.packageName?.let { metadata.putString("application_to_install_package_name", it) }
        return application
    }

    /** The request data of one application: its JSON in a Data envelope. */
    open fun getRequestData(application: Application): String =
        Data(IgniteHelpers.toJson(application, Application::class).toString()).toJson()

    private companion object {
        val PACKAGE_NAME = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")
    }
}
