/*
 * A multiple-choice required field with its option list, reading title and name from a wrapped
 * RequiredInfo.
 */
package userinfo.form

import java.util.ArrayList

class MultipleChoiceInfo(private val requiredInfo: RequiredInfo, values: ArrayList<ChoiceValue>) : RequiredField {
    val values: List<ChoiceValue> = values
    override val title: String
        get() = requiredInfo.title
    override val name: String
        get() = requiredInfo.name
}
