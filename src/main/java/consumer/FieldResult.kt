/*
 * Lists reading failures: a length out of bounds, with its limit, or non-numeric text.
 */
package consumer

/** Why a field could not be read. */
sealed interface FieldResult {
    data class TooLong(val maxLength: Int) : FieldResult

    data class TooShort(val minLength: Int) : FieldResult

    data object NotNumber : FieldResult
}
