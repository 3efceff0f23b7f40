/*
 * An instance is itself a no-argument function: by Kotlin delegation, invoking it runs the lambda,
 * which calls processApplications with the constructor values. The resource flags are computed
 * again on each invocation, and ["a", null] is passed on as ["a", ""].
 */
package installer

/**
 * The body of an install request, run through IgniteBaseClient.execute: adds the SDK version and
 * resource flags to the metadata, then validates and sends every application. A missing identifier
 * is passed on as empty, which is reported as invalid input.
 */
class ProcessAction(
    private val request: InstallRequest,
    private val params: RequestParams,
    private val isConnected: Boolean,
    private val isMetadataOversized: Boolean,
) : () -> Unit by {
    request.processApplications(
        params.applications.map { it.orEmpty() },
        request.withResourceFlags(params.context, params.bundle),
        params,
        isConnected,
        isMetadataOversized
    )
}
