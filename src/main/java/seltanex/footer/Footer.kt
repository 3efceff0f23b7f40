/*
 * A mutable, serializable footer model that by default is white and inherits the header colour;
 * FooterParser builds it from JSON.
 */
package seltanex.footer

import java.io.Serializable

/**
 * The bar under a web-traffic page or a form. [bgColor] is a hex string without '#'; when
 * [inheritsBgColor] is set, the header's background colour is copied in after parsing.
 */
class Footer(var bgColor: String, val inheritsBgColor: Boolean) : Serializable {
    companion object {
        /** A new default footer on each read, since [bgColor] may be changed by the caller. */
        val DEFAULT: Footer
            get() = Footer("FFFFFF", true)
    }
}
