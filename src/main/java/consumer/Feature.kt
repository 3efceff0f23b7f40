/*
 * Has a single method, so a lambda can serve as the setter.
 */
package consumer

/** Stores a field's value in the object being filled. */
fun interface Feature {
    fun set(target: Any?, value: Int)
}
