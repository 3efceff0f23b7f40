/*
 * A numeric required field with a hint, min and max bounds and error text, reading title and name
 * from RequiredInfo.
 */
package userinfo.form

class NumericQuestion(private val requiredInfo: RequiredInfo, val hint: String, val minValue: Int, val maxValue: Int, val invalidAnswerMsg: String) : RequiredField {
    override val title: String
        get() = requiredInfo.title
    override val name: String
        get() = requiredInfo.name
}
