/*
 * Holds an OM partner with its connection context, scope and IO dispatcher, and the current ad
 * session under two names.
 */
package session

import com.iab.omid.library.jungroup.adsession.Partner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import network.ConnectionContext

/** Open Measurement sessions of one partner. */
class OmSessionManager(
    val partner: Partner,
    private val connectionContext: ConnectionContext,
    private val scope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /** The session of the ad on screen, which the viewer's jobs start and end. */
    var adSession: app.om.OmAdSession? = null
    /**
     * Reading or writing omAdSession reads or writes adSession, so both names always hold the same
     * session.
     */
    var omAdSession: app.om.OmAdSession?
        get() = adSession
        set(value) { adSession = value }
}
