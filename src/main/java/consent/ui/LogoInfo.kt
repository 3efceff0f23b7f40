/*
 * Declares everything a consent layer's header needs. The logo URL, language and first-layer close
 * settings may be null.
 */
package consent.ui

import logo.LogoPosition

/** The header of a consent layer: its title, links and logo, as [BrandHeader] holds them. */
interface LogoInfo {
    val title: String
    val contentDescription: String
    val links: List<Link>
    val logoPosition: LogoPosition
    val logoURL: String?
    val language: Language?
    val firstLayerCloseLink: String?
    val firstLayerCloseIcon: Boolean?
}
