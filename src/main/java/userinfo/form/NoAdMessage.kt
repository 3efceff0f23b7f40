/*
 * Title text, size and color for the message used when no ad applies.
 */
package userinfo.form

class NoAdMessage(val title: String, val titleSize: Int, val titleColor: String)
