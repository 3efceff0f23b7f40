package consent.ui

/** The language a consent layer is shown in (only held by [BrandHeader]). */
class Language
