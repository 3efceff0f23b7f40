/*
 * Holds a feature's type, allowed orientation and optional content as plain values.
 */
package userinfo.form

class AdContent(override val type: String, override val allowedOrientation: Orientation, override val content: String?) : Feature
