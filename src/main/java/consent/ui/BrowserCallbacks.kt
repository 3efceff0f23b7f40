package consent.ui

/** The base [PurposeCardContent] extends; it holds no state of its own. */
open class BrowserCallbacks
