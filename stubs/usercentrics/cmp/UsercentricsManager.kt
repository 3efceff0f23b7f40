/* Stand-in for the Usercentrics SDK's consent manager (usercentrics.cmp.UsercentricsManager, as usercentrics/cmp/UsercentricsFacade calls it): a plain local replacement written from this app's calls; no network.
   The services it asks consent for are a run setting, the system property usercentrics.services: comma-separated
   entries "templateId=name", "templateId=name=on" (consented until the user says otherwise) or "templateId=name=essential"
   (always consented, no switch). The user's choices and their history are kept in the SharedPreferences file
   "usercentrics_standin". */
package usercentrics.cmp

import android.content.Context
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent

object UsercentricsManager {

    private var instance: UsercentricsInstance? = null

    /** Reads the services and the stored choices; each call starts from what is stored. */
    @JvmStatic
    fun initialize(options: UsercentricsOptions, context: Context) {
        val services = System.getProperty("usercentrics.services", "").split(',').filter { it.isNotBlank() }.map {
            val parts = it.trim().split('=')
            UsercentricsServiceConsent(parts[0], parts.getOrNull(2) == "on", parts.getOrElse(1) { parts[0] }, "",
                parts.getOrNull(2) == "essential")
        }
        instance = UsercentricsInstance(context.getSharedPreferences("usercentrics_standin", Context.MODE_PRIVATE), services)
    }

    @JvmStatic
    fun getInstance(): UsercentricsInstance =
        instance ?: throw IllegalStateException("Usercentrics was not initialized")

    /** Answers at once: initialisation reads local settings only. */
    @JvmStatic
    fun isReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        if (instance == null) onFailure(UsercentricsError("Usercentrics was not initialized")) else onSuccess(UsercentricsReadyStatus())
    }
}
