/*
 * Only the nested Listener is declared. Answers come back through its two callbacks, one for a
 * session and one for an error.
 */
package app.session

import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error

/**
 * Side of the client that asks the service for a session.
 */
interface SessionClient {

    /** Receives the answer to an authentication request. */
    interface Listener {
        fun onSession(session: Session)

        fun onError(error: Error)
    }
}
