/*
 * Three consent layouts: the default, one for CCPA and one for TCF.
 */
package usercentrics.variant

/** The consent layout shown to the user, by the legal framework that applies where they are. */
enum class UiVariant {
    DEFAULT,
    CCPA,
    TCF,
}
