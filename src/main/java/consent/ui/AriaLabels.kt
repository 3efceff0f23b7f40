package consent.ui

/** Accessibility labels of a consent layer. */
class AriaLabels(val serviceInCategoryDetails: String?)
