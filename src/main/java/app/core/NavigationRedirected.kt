/*
 * Navigation decision tagged NAVIGATION_REDIRECTED that carries the target URL.
 */
package app.core

class NavigationRedirected(val url: String) :
    NavigationDecision("NAVIGATION_REDIRECTED")
