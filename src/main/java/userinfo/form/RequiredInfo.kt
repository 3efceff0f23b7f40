/*
 * The plain title and name pair that the other required-field types wrap.
 */
package userinfo.form

class RequiredInfo(override val title: String, override val name: String) : RequiredField
