/*
 * Wraps a RequiredInfo as the text-entry field, passing its title and name through.
 */
package userinfo.form

class RequiredInfoWrapper(private val requiredInfo: RequiredInfo) : RequiredField {
    override val title: String
        get() = requiredInfo.title
    override val name: String
        get() = requiredInfo.name
}
