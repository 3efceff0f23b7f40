/*
 * Two read-only strings per form question, supplied by implementations.
 */
package userinfo.form

/** A question of the required-information form: the text shown and the answer's key. */
interface RequiredField {
    val title: String
    val name: String
}
