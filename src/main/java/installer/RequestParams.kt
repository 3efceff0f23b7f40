package installer

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/**
 * An install request: the apps to install ([applications], package names or service ids), the
 * callback, the request metadata ([bundle]) and extras ([action]). [packageName] is the package of
 * apps given by id, when known; [context] supplies the SDK's resource flags.
 */
class RequestParams(
    val applications: List<String?>,
    val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
    val bundle: Bundle,
    val action: Bundle,
    val packageName: String? = null,
    val context: Context? = null,
)
