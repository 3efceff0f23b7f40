/*
 * Pairs an AdContent with a header and footer, reading type, orientation and content straight from
 * the wrapped ad.
 */
package userinfo.form

import seltanex.footer.Footer
import seltanex.header.SeltaNexHeader

class AdWithTrafficHeader(private val ad: AdContent, val seltaNexHeader: SeltaNexHeader, val footer: Footer) :
    Feature {
    override val content: String?
        get() = ad.content
    override val allowedOrientation: Orientation
        get() = ad.allowedOrientation
    override val type: String
        get() = ad.type
}
