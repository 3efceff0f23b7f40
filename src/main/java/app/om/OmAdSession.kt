/*
 * The session data is parsed eagerly, so an invalid JSON string makes the constructor throw. The
 * ad session exists only after start, so until then removeFriendlyObstruction does nothing. A
 * second call to start replaces the ad session.
 */
package app.om

import android.view.View
import android.webkit.WebView
import com.iab.omid.library.jungroup.adsession.AdSession
import com.iab.omid.library.jungroup.adsession.Partner
import org.json.JSONObject

/** One Open Measurement session of a web view, from the session data the JS core gives. */
class OmAdSession(val partner: Partner, sessionData: String) {
    val sessionData = JSONObject(sessionData)
    var adSession: AdSession? = null

    fun start(view: WebView) {
        adSession = AdSession(view)
    }

    fun removeFriendlyObstruction(view: View) {
        adSession?.b(view)
    }
}
