/*
 * Turns one JSON string describing a required question into a text-entry, multiple-choice or
 * numeric field, chosen from the Type key through InputTypeParser. Each branch reads Title and
 * Name into a RequiredInfo, which the built field delegates to. A built field is returned inside
 * an ImageSuccess. Any exception raised while parsing is caught and returned as an ImageFailure
 * carrying that exception.
 */
package userinfo.form

import app.core.ImageFailure
import app.core.ImageResult
import app.core.ImageSuccess
import device.info.InputType
import java.util.ArrayList
import org.json.JSONObject

object RequiredInfoParser {
    fun parseRequiredInfo(jsonString: String): ImageResult {
        return try {
            val requiredField: RequiredField
            val jo = JSONObject(jsonString)
            // Type, Title and Name are read with getString, so a missing key throws and the whole
            // parse becomes a failure.
            val type = jo.getString("Type")
            val inputType: InputType = InputTypeParser.parseInputType(type)
            requiredField = when (inputType) {
                InputType.TEXTENTRY -> {
                    val title = jo.getString("Title")
                    val name = jo.getString("Name")
                    val requiredInfo = RequiredInfo(title, name)
                    RequiredInfoWrapper(requiredInfo)
                }
                InputType.MULTIPLECHOICE -> {
                    val title = jo.getString("Title")
                    val name = jo.getString("Name")
                    val values = ArrayList<ChoiceValue>()
                    // optJSONArray yields null when Values is absent or not an array, which leaves
                    // the option list empty rather than failing.
                    val multipleChoiceValues = jo.optJSONArray("Values")
                    if (multipleChoiceValues != null) {
                        var i = 0
                        val len = multipleChoiceValues.length()
                        while (i < len) {
                            val value = multipleChoiceValues.get(i)
                            val strValue = value.toString()
                            // Each element is turned back into text and parsed again, so it must
                            // be an object with Label and Value; one bad element fails the whole
                            // field.
                            val valueJo = JSONObject(strValue)
                            val valueLabel = valueJo.getString("Label")
                            val valueValue = valueJo.getString("Value")
                            values.add(ChoiceValue(valueLabel, valueValue))
                            i++
                        }
                    }
                    val requiredInfo = RequiredInfo(title, name)
                    MultipleChoiceInfo(requiredInfo, values)
                }
                InputType.NUMERIC -> {
                    val title = jo.getString("Title")
                    val name = jo.getString("Name")
                    val hint = jo.optString("hint", "-")
                    val minValue = jo.optInt("min", 0)
                    val maxValue = jo.optInt("max", 199)
                    // With no keys given, the message reads "between 0 and 199"; a min of 5 alone
                    // gives "between 5 and 199", since the defaults are filled in first.
                    val invalidAnswerMessage = jo.optString("invalid_answer_message", "Please enter a number between $minValue and $maxValue.")
                    val requiredInfo = RequiredInfo(title, name)
                    NumericQuestion(requiredInfo, hint, minValue, maxValue, invalidAnswerMessage)
                }
            }
            ImageSuccess(requiredField)
        } catch (e: Exception) {
            ImageFailure("Exception parsing required information.", 0, e)
        }
    }
}
