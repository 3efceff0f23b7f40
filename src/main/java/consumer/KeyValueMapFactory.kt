/*
 * Stores a value through its setter and always reports success.
 */
package consumer

object KeyValueMapFactory {

    /** Stores [value] in [target] through [setter]; null: the field was read. */
    fun create(setter: Feature, target: Any?, value: Int): FieldResult? {
        setter.set(target, value)
        return null
    }
}
