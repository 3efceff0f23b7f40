/*
 * Declaration order fixes the ordinals: LEFT is 0, CENTER 1, RIGHT 2.
 */
package logo

/** Where a consent layer's header places the logo. */
enum class LogoPosition {
    LEFT,
    CENTER,
    RIGHT,
}
