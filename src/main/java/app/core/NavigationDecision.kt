/*
 * Three singletons, each holding the exact string the JS core uses, so a decision can be compared
 * by identity or by that string.
 */
package app.core

/**
 * What the JS view model decided for a URL the WebView is about to open; [decision] is the decision
 * as the JS core spells it.
 */
sealed class NavigationDecision(val decision: String)

object NavigationAllowed : NavigationDecision("NAVIGATION_ALLOWED")

object NavigationBlocked : NavigationDecision("NAVIGATION_BLOCKED")

object OpenExternally : NavigationDecision("OPEN_OUTSIDE_APPLICATION")
