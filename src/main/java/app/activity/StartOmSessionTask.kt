/*
 * Creates an OmAdSession from the given data and starts it on the controller's web view, but only
 * when an om session manager exists and holds no session yet.
 */
package app.activity

import app.om.OmAdSession
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException

internal class StartOmSessionTask(private val controller: DraraTixBaseViewController, private val sessionData: String) {

    suspend fun run() {
        DraraTixLog.d("startOMSession")
        controller.omSessionManager?.let { omManager ->
            val view = controller.webViewSource.getWebView()
            // An existing session is kept, and the new sessionData is ignored.
            if (omManager.adSession != null) {
                DraraTixLog.d("Existing Ad Session already exists.")
            } else {
                try {
                    val session = OmAdSession(omManager.partner, sessionData)
                    omManager.adSession = session
                    session.start(view)
                } catch (e: JSONException) {
                    DraraTixLog.d("Error starting js om ad session - ${e.localizedMessage}")
                }
            }
        }
    }
}
