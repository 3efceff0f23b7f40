/*
 * Header values for a consent screen; each parameter overrides a LogoInfo property, and the last
 * four may be null.
 */
package consent.ui

import logo.LogoPosition

class BrandHeader(override val title: String, override val contentDescription: String, override val links: List<Link>, override val logoPosition: LogoPosition, override val logoURL: String?, override val language: Language?, override val firstLayerCloseLink: String?, override val firstLayerCloseIcon: Boolean?) : LogoInfo
