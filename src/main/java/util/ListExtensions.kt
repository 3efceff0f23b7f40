/*
 * A set-like add for lists, at linear cost because contains scans the list.
 */
package util

/** Adds [element] unless the list already holds it; true when it was added. */
fun <T> MutableList<T>.addIfAbsent(element: T): Boolean {
    if (contains(element)) {
        return false
    }
    return add(element)
}
