/*
 * One option of a multiple-choice question, as a label and value pair.
 */
package userinfo.form

class ChoiceValue(val label: String, val value: String)
