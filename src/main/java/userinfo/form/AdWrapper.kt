/*
 * Exposes an AdContent as a Feature, passing its type, orientation and content through unchanged.
 */
package userinfo.form

class AdWrapper(private val ad: AdContent) : Feature {
    override val content: String?
        get() = ad.content
    override val allowedOrientation: Orientation
        get() = ad.allowedOrientation
    override val type: String
        get() = ad.type
}
