package auth

import aidl.RemoteCallback
import aidl.RemoteService
import android.os.Bundle
import app.dispatch.ResponseCallback
import app.session.SessionClient
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error

/**
 * The client's session with the Ignite service. It is obtained by authenticating with the client
 * secret ([handle]); the service answers error 14 when it no longer accepts the session, and the
 * request chains then authenticate again through [handle] before retrying.
 *
 * Sessions and errors are passed on to [observer] (the connection, which reports them).
 */
class AuthSession(
    private val service: RemoteService?,
    private val clientSecret: String,
    private val observer: SessionClient.Listener? = null,
) : SessionClient.Listener {

    /** The callback through which the answer to an authentication request comes. */
    class HostResult(val callback: RemoteCallback)

    @Volatile
    var session: Session? = null
        private set

    fun isAuthorized(): Boolean = session != null

    /**
     * Sends an authentication request answered through [result]'s callback. A session callback
     * gets this session as its listener, so the new session is kept here.
     */
    fun handle(result: HostResult) {
        (result.callback as? ResponseCallback)?.setListener(this)
        val input = Bundle().apply { putString("clientSecret", clientSecret) }
        service?.execute(input, Bundle(), result.callback)
    }

    override fun onSession(session: Session) {
        this.session = session
        observer?.onSession(session)
    }

    override fun onError(error: Error) {
        session = null
        observer?.onError(error)
    }
}
