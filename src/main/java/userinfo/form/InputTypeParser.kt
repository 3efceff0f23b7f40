/*
 * Turns a field type string into an InputType constant.
 */
package userinfo.form

import device.info.InputType

object InputTypeParser {
    /**
     * The "Type" of a required field, case ignored; an unknown type throws
     * IllegalArgumentException.
     */
    fun parseInputType(type: String): InputType {
        // The first constant whose name matches without regard to case wins; no match reaches the
        // throw.
        return InputType.values().firstOrNull { it.name.equals(type, ignoreCase = true) }
            ?: throw IllegalArgumentException("Unknown input type: $type")
    }
}
