/*
 * A read-only ad description: a type string, an allowed orientation and optional content.
 */
package userinfo.form

/**
 * An ad the offer viewer shows: its type ("web_traffic", "mraid", ...), the orientations it
 * allows and its content (the user agent to load it with, when given).
 */
interface Feature {
    val type: String
    val allowedOrientation: Orientation
    val content: String?
}
