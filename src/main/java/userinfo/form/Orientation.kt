/*
 * Orientation limits for an ad, with ANY as the third choice.
 */
package userinfo.form

/** Orientations an ad may be shown in. */
enum class Orientation {
    PORTRAIT,
    LANDSCAPE,
    ANY,
}
