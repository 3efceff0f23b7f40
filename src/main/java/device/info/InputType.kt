/*
 * Defines three field kinds, with ordinals TEXTENTRY 0, MULTIPLECHOICE 1 and NUMERIC 2.
 */
package device.info

/**
 * The kinds of required-information field: free text, a choice among given values, or a number.
 */
enum class InputType {
    TEXTENTRY,
    MULTIPLECHOICE,
    NUMERIC
}
