/*
 * Parses a digit string into an Int after checking its length bounds and hands the result to a
 * setter through KeyValueMapFactory.
 */
package consumer

/**
 * A fixed length is passed up only when both bounds are equal: min 4, max 4 gives 4, while min 2,
 * max 5 gives null.
 */
class IntFieldConsumer(
    private val minLength: Int?,
    private val maxLength: Int?,
    private val setter: Feature,
    name: String,
    private val flag: Boolean = false,
) : SingleItemListFactory(minLength.takeIf { it == maxLength }, name) {

    init {
        // A fixed length outside 1 to 9 is rejected when the object is constructed.
        if (length != null && length !in 1..9)
            throw IllegalArgumentException("Invalid length for field $whatThisExpects: $length")
    }

    override fun consume(any: Any?, input: String): FieldResult? {
        // Length is checked before parsing, so "123456" with max 5 returns TooLong(5).
        if (maxLength != null && input.length > maxLength)
            return FieldResult.TooLong(maxLength)
        else if (minLength != null && input.length < minLength)
            return FieldResult.TooShort(minLength)
        // toIntOrNull also returns null when the value overflows Int.
        val int = input.toIntOrNull() ?: return FieldResult.NotNumber
        // flag negates the parsed value before it is stored
        return KeyValueMapFactory.create(setter, any, if (flag) -int else int)
    }
}
