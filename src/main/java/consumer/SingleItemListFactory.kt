package consumer

/**
 * Reads one field of the input and stores it. [length] is the field's fixed length (null: not
 * fixed); [whatThisExpects] names the field in messages.
 */
abstract class SingleItemListFactory(val length: Int?, val whatThisExpects: String) {

    /** Stores the field read from [input] in [any]; null when it was read, else why not. */
    abstract fun consume(any: Any?, input: String): FieldResult?
}
