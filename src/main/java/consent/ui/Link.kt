package consent.ui

/** A link shown on a consent layer: its label and the address it opens. */
class Link(val label: String, val url: String?)
