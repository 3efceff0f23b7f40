/*
 * Answers the UrlFilter queries by publishing named events through the wrapped EventPublisher,
 * which also receives every EventPublisher member, and runs in the given scope. Each query packs
 * its arguments into a map, publishes it, and reads the reply as a string.
 */
package app.core

import app.presentation.EventPublisher
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

class DelegatingEventPublisher(
    private val eventPublisher: EventPublisher,
    private val scope: CoroutineScope
) : EventPublisher by eventPublisher, UrlFilter, CoroutineScope by scope {
    override fun onUrlNavigationAttempt(isMainFrame: Boolean, url: String): NavigationDecision {
        val eventParam = mapOf(
            "url" to url,
            "isMainFrame" to isMainFrame
        )

        // The reply must be a non-null String, or the cast throws. toNavigationDecision then turns
        // its JSON into a decision.
        val response = publishEvent("urlNavigationAttempt", eventParam) as String
        val navigationDecision = response.toNavigationDecision()

        DraraTixLog.d("urlNavigationAttempt returned with ${navigationDecision.decision}")
        return navigationDecision
    }

    override fun shouldRedirectUrl(url: String, mimeType: String): NavigationDecision {
        val eventParam = mapOf(
            "url" to url,
            "mimeType" to mimeType
        )

        val response = publishEvent("shouldRedirectURL", eventParam) as String
        val navigationDecision = response.toNavigationDecision()

        DraraTixLog.d("shouldRedirectURL returned with ${navigationDecision.decision}")
        return navigationDecision
    }

    override fun onWindowOpenAttempt(url: String): String? {
        val eventParam = mapOf(
            "url" to url
        )

        // Here a null reply is allowed and is passed straight back.
        val response = publishEvent("windowOpenAttempt", eventParam) as String?
        return response
    }
}
