/*
 * A single-method listener; the tapped URL arrives as a non-null string.
 */
package app.core

/** Opens a link the user tapped in a text view. */
interface UrlHandler {
    fun onLinkedClicked(url: String)
}
